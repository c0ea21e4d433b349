/*
 * Adapts the AMap location client to TCLocation, passing each fix through a drift check before it
 * reaches the OnLocationChanged listener. Fixes arrive in onLocationChanged, and isOutPosition
 * compares the heading of each move with the headings in a short history of recent fixes. When a
 * move turns back within 65 degrees of a stored heading, or the history grows past 12 entries, the
 * listener gets a stored earlier fix with the flag true instead of the new one. A repeating
 * AlarmManager broadcast with action "LOCATION" reaches alarmReceiver, which calls startLoation,
 * so startAlarm triggers location starts on its own schedule. deactivate destroys the client and
 * unregisters the receiver, and activate rebuilds both.
 */
package com.braravik.mapadapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.braravik.entity.KeyPoint;
import com.braravik.inter.TCLocation;

import java.util.ArrayList;

public class ALocationAdapter extends TCLocation implements AMapLocationListener {
    private Context context;
    private OnLocationChanged onLocationChanged;
    @Override
    public OnLocationChanged getOnLocationChanged() {
        return onLocationChanged;
    }
    @Override
    public void setOnLocationChanged(OnLocationChanged onLocationChanged) {
        this.onLocationChanged = onLocationChanged;
    }

    private String provider;//位置提供者
    private AMapLocationClient locationClient = null;

    private ArrayList<KeyPoint> keyPointList;
    /**
     * Fixes with accuracy under 200 that were seen since the last reset, oldest first.
     */
    private ArrayList<AMapLocation> locationList;
    private KeyPoint beforeKeyPoint;
    private KeyPoint outKeyPoint;

    /**
     * Copy of the last fix that isOutPosition accepted; each new heading is measured from it.
     */
    private AMapLocation beforeAMapLocation;
    /**
     * Copy of the history entry that is reported in place of the current fix when isOutPosition
     * returns true.
     */
    private AMapLocation outAMapLocation;
    private AMapLocationClientOption locationOption = null;

    /**
     * Runs parallel to locationList: entry i is the heading in degrees, from getAngle, of the move
     * that ended at locationList entry i. The first fix ever seen gets 0.
     */
    private ArrayList <Float> angleArrayList;

    public ALocationAdapter(Context context){
        this.context = context;
        locationList = new ArrayList<>();
        angleArrayList = new ArrayList<>();
        initLocation();
    }

    private void initLocation(){
        //初始化client
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationOption = new AMapLocationClientOption();

        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Timeout in milliseconds.
        locationOption.setHttpTimeOut(5000);
        locationOption.setWifiActiveScan(true);

        // 设置定位监听
        locationClient.setLocationListener(this);

        // The action "LOCATION" ties the alarm PendingIntent to alarmReceiver, which is registered
        // below with a filter for the same string.
        alarmIntent = new Intent();
        alarmIntent.setAction("LOCATION");
        IntentFilter filter = new IntentFilter();
        alarmPi =  PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        alarm =  (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        filter.addAction("LOCATION");
        context.registerReceiver(alarmReceiver, filter);
        // Ten seconds in milliseconds; activate replaces it with its intervalTime.
        locationOption.setInterval(10*1000);
        locationOption.setGpsFirst(false);
        locationClient.setLocationOption(locationOption);
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        System.out.println("定位："+ JSON.toJSONString(loc));
        if (loc != null) {
            if (loc.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息

                if(isOutPosition(loc)) {
                    onLocationChanged.success(outAMapLocation.getLongitude(), outAMapLocation.getLatitude(),
                            outAMapLocation.getSpeed(), true, loc.getProvider());
                }else {
                    onLocationChanged.success(loc.getLongitude(), loc.getLatitude(),
                            loc.getSpeed(), false, loc.getProvider());
                }
            } else {
                onLocationChanged.failed();
            }
        } else {
            onLocationChanged.failed();
        }
    }

    @Override
    public void activate(int type, long intervalTime, float minDistance) {
        System.out.println("定位location");
        // After deactivate, a fresh client and option are built here. The timeout, Wi-Fi scan and
        // GPS-first settings from initLocation are not reapplied. The receiver is registered again
        // to balance the unregister in deactivate.
        if(locationClient==null){
            locationClient = new AMapLocationClient(context.getApplicationContext());
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            context.registerReceiver(alarmReceiver, new IntentFilter("LOCATION"));
        }

        // 0 is high accuracy, 1 battery saving and 2 device sensors only; any other value keeps
        // the option's current mode.
        switch (type){
            case 0:
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                break;
            case 1:
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                break;
            case 2:
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                break;
        }
        // Interval in milliseconds.
        locationOption.setInterval(intervalTime);
        locationClient.setLocationOption(locationOption);
        if(locationClient!=null)
            locationClient.startLocation();
    }

    @Override
    public void removeUpdates() {
    }

    @Override
    public void startLoation() {
        System.out.println("定位1location");
        if (locationClient != null)
            locationClient.startLocation();
    }

    @Override
    public void stopLoation() {
        if (locationClient != null)
            locationClient.stopLocation();
    }

    /**
     * After this, startLoation and stopLoation do nothing, and alarm fires are not received, until
     * activate builds a new client.
     */
    @Override
    public void deactivate() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
            // Kept inside the null check so that a second deactivate does not unregister a
            // receiver that is no longer registered.
            context.unregisterReceiver(alarmReceiver);
        }
    }

    private Intent alarmIntent = null;
    private PendingIntent alarmPi = null;
    private AlarmManager alarm = null;
    @Override
    public void startAlarm() {
        System.out.println("启动闹钟");
        if (alarm != null) {
            // First fire 2 seconds from now, then every 5 seconds. Elapsed realtime counts time
            // asleep, and the WAKEUP type wakes the device.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 2000, 5*1000, alarmPi);
        }
    }

    @Override
    public void removeAlarm() {
        if (alarm != null) {
            // Cancels only the repeating alarm; a client already started keeps running until
            // stopLoation or deactivate.
            alarm.cancel(alarmPi);
        }
    }

    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LOCATION")) {
                startLoation();
            }
        }
    };

    /**
     * Planar heading in degrees from lastPoint to newPoint, with lat/lng treated as y/x. North
     * is 0, south is 180, and angles grow counterclockwise. Example: dlat=1, dlng=1 gives slope 1,
     * atan 45°, angle -45. dlat=-1, dlng=-1 gives the same slope but k=180, so angle 135.
     */
    private double getAngle(LatLng lastPoint, LatLng newPoint){
        double angle = 0D;
        double slope = getSlope(lastPoint,newPoint);

        // Equal longitudes are handled without atan: the heading is 0 when moving north and 180
        // otherwise, including when both points are equal. With the atan branch, results stay
        // within -180 to 180.
        if(slope ==Double.MAX_VALUE){
            if(newPoint.latitude>lastPoint.latitude){
                angle = 0D;
            }else{
                angle = 180D;
            }
        }else {
            float k = 0;
            if(newPoint.longitude < lastPoint.longitude){
                k = 180;
            }
            double radians = Math.atan(slope);
            angle = k+180*(radians/Math.PI)-90;
        }

        return angle;
    }

    /**
     * Returns dlat/dlng, or Double.MAX_VALUE as a vertical marker that getAngle tests by equality.
     */
    private double getSlope(LatLng lastPoint, LatLng newPoint){
        double slope=0d;
        if(newPoint.longitude==lastPoint.longitude){
            slope = Double.MAX_VALUE;
        }else{
            slope = (newPoint.latitude - lastPoint.latitude)/(newPoint.longitude - lastPoint.longitude);
        }

        return slope;
    }

    //相同角度是否在误差内角度范围
    public boolean isSameAngle(float angle1,float angle2,float angleWidth)
    {
        boolean returnValue = false;
        float difference = 0;
        if(angle1>angle2)
            difference = angle1-angle2;
        else
            difference = angle2-angle1;

        if(difference>180)
        {
            difference = 360-difference;
        }
        if(difference<angleWidth)
        {
            returnValue = true;
        }

        return returnValue;
    }

    public boolean isPositionAccuracy(AMapLocation loc)
    {
        float accuracy = loc.getAccuracy();
        if( !loc.getProvider().equals("gps")||   accuracy >=200)
            return false;
        else
            return true;
    }

    public boolean isOutPosition(AMapLocation loc)//主要解决漂移问题，成功后同时记录
    {
        boolean returnValue=false;
        if(loc.getAccuracy()<200) {
            // The first accepted fix seeds the history with heading 0, which is north.
            if(locationList.size()<1) {
                locationList.add(loc);
                angleArrayList.add(0f);
            }
            else if(locationList.size()>12){
                LatLng pFrom  = new LatLng(beforeAMapLocation.getLatitude(), beforeAMapLocation.getLongitude());
                LatLng pTo = new LatLng(loc.getLatitude(), loc.getLongitude());
                returnValue = true;
                outAMapLocation = new AMapLocation(locationList.get(0));
                locationList.clear();
                angleArrayList.clear();
                locationList.add(loc);
                angleArrayList.add((float) getAngle(pFrom, pTo));
            }else {
                int angleSize = angleArrayList.size();
                LatLng pFrom  = new LatLng(beforeAMapLocation.getLatitude(), beforeAMapLocation.getLongitude());
                LatLng pTo = new LatLng(loc.getLatitude(), loc.getLongitude());
                // The first stored heading within 65 degrees of the new move wins. Example:
                // history [A with 0], move to B heading 30: the difference of 30 is below 65, so A
                // is reported and the history becomes [B with 30]. If B heads 120 instead, it is
                // appended.
                for (int i=0;i<angleSize;i++)
                {
                    if(isSameAngle((float) getAngle(pFrom, pTo),angleArrayList.get(i),65)){
                        returnValue=true;
                        outAMapLocation = new AMapLocation(locationList.get(i));
                        locationList.clear();
                        angleArrayList.clear();
                        locationList.add(loc);
                        angleArrayList.add((float) getAngle(pFrom, pTo));
                        break;
                    }
                }
                if(!returnValue) {
                    pFrom = new LatLng(beforeAMapLocation.getLatitude(), beforeAMapLocation.getLongitude());
                    pTo = new LatLng(loc.getLatitude(), loc.getLongitude());
                    locationList.add(loc);
                    angleArrayList.add((float) getAngle(pFrom,pTo));
                }
            }
            // Taken after the branches, so that every heading computed above used the previous
            // fix.
            beforeAMapLocation = new AMapLocation(loc);
        }
        return returnValue;
    }

}
