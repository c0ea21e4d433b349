/*
 * Abstract map utility for paged place search by name, distance between two points, directions
 * with waypoints and a mode, and elevation lookup. Directions and elevation report through a
 * Functionhandle passed with each call, while search outcomes belong to the stored OnTCSearched
 * listener, which gets the found locations or an int reason.
 */
package com.braravik.inter;

import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.entity.Track;

import java.util.ArrayList;

public abstract class ITCMapUtil {
	private OnTCSearched onTCSearched;
	public abstract void searchSpotsByName(String name,int pageIndex,int pageSize);
	public abstract float calculateLineDistance(Loc startPoint, Loc endPoint);
	public abstract void getDirections(Loc startPoint,Loc endPoint,ArrayList<Track> waypoints,String mode,Functionhandle Result);
	public abstract void getElevation(Loc locationList, Functionhandle resultList); 
	public OnTCSearched getOnTCSearched() {
		return onTCSearched;
	}
	public void setOnTCSearched(OnTCSearched onTCSearched) {
		this.onTCSearched = onTCSearched;
	}
	public interface OnTCSearched{
		public void successOfSearch(ArrayList<LocInfo> locInfos);
		public void failOfSearch(int reason);
	}
}
