/*
 * Wraps an ITCMapUtil delegate for map work and adds two GPS helpers. Spot search, elevation and
 * directions go unchanged to the delegate, which must be set through the constructor or setter
 * before any of them is called. Their results come back through the delegate and the
 * Functionhandle callbacks, not as return values. The GPS helpers use only the Context passed in.
 */
package com.braravik.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.braravik.entity.Loc;
import com.braravik.entity.Track;
import com.braravik.inter.Functionhandle;
import com.braravik.inter.ITCMapUtil;

import java.util.ArrayList;

public class  TCMapUtil {
    private ITCMapUtil iTCMapUtil;
	
	public ITCMapUtil getiTCMapUtil() {
		return iTCMapUtil;
	}

	public void setiTCMapUtil(ITCMapUtil iTCMapUtil) {
		this.iTCMapUtil = iTCMapUtil;
	}

	public TCMapUtil(){}
	
	public TCMapUtil(ITCMapUtil iTCMapUtil){
		this.iTCMapUtil = iTCMapUtil;
	}
		
	
	public void searchSpotsByName(String strName,int currentPage,int pageSize){
		iTCMapUtil.searchSpotsByName(strName, currentPage, pageSize);
	}
	
	public void getElevation(Loc loc,Functionhandle callback){
		iTCMapUtil.getElevation(loc,callback);
	}
	
	public void getDirections(Loc start,Loc end,ArrayList<Track> tracks,String type,Functionhandle callBack){
		iTCMapUtil.getDirections(start,end,tracks,type,callBack);
	}
	
	public void formatDirections(){
		
	}
	
	public boolean isGPSEnable(Context context) {
		// Reports only the GPS provider's setting, so network-based location being on does not
		// make this true.
		LocationManager locationManager = ((LocationManager) (context.getSystemService(Context.LOCATION_SERVICE)));
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
	
	 public void openGPSSetting(Context context) {
         Intent intent = new Intent();
         intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
         // NEW_TASK lets the start work when context is not an Activity, such as an application or
         // service context.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try{
                context.startActivity(intent);
            }catch (ActivityNotFoundException ex){
                    // A device without the location-settings screen gets the general settings
                    // screen from the same intent, and a failure there is swallowed.
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try{
                        context.startActivity(intent);
                    }catch (Exception e){ }
            }
	    } 
}
