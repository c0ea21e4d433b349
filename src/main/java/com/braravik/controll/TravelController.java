/*
 * Stores the current trip's state in a SharedPreferences file named by UTil.getUserId. That state
 * is the start time, middle time, last key point id, start key point id, map id, zoom, last
 * position and a traveling flag. One shared instance is created lazily; restore drops it, so the
 * next getInstance reopens preferences for the current user id. Every setter commits at once.
 * Getters fall back to defaults, and the two time getters default to the current time from
 * UTil.ChangeDate2Long.
 */
package com.braravik.controll;

import android.content.Context;
import android.content.SharedPreferences;

import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.model.TCKML;
import com.braravik.util.UTil;

import java.util.Date;

public class TravelController {

    SharedPreferences preferences;
    private Context context;

	public static TravelController instance;

    /**
     * The first caller's context decides which preferences file is used until restore is called.
     */
    public static TravelController getInstance(Context context) {
        if (instance == null) {
            synchronized (context) {
                if (instance == null) {
                    instance = new TravelController(context);
                }
            }
        }
        return instance;
    }

    private TravelController(Context context) {
        preferences = context.getSharedPreferences(UTil.getUserId(context), Context.MODE_PRIVATE);
        this.context = context;
    }

    public void restore() {
        instance = null;
    }

    public long getMiddleTime() {
        Date nowdate = new Date() ;
        Long nowdateLong = UTil.ChangeDate2Long(nowdate) ;
        // While the key is missing, each call returns the current time, so the value changes from
        // call to call.
        return preferences.getLong("MiddleTimeLong",nowdateLong);
    }
    public String getTripMapId()
    {
        return preferences.getString("tripMapID", "");
    }
    
    /*
     * 得到最后一个关键点id
     * */
    public int getKeyPointId()
    {
        return preferences.getInt("keyPointId", 0);
    }

    //获得旅程开始时间，默认为当前时间
    public long getTravelStartTime()
    {
        Date nowdate = new Date() ;
        Long nowdateLong = UTil.ChangeDate2Long(nowdate) ;
        return preferences.getLong("travelStartTime",nowdateLong);
    }
    public float getZoom()
    {
        return preferences.getFloat("zoom", 0f);
    }
    //保存zoom
    public void setZoom(float zoom)
    {
         preferences.edit().putFloat("zoom", zoom).commit();
    }
    /*
     * 保存地图项目ID
     */
    public void setTripMapID(String tripMapID)
    {
        preferences.edit().putString("tripMapID", tripMapID).commit();

    }
    
    /*
     * 保存开始保存点ID
     */
    public void setStartKeyPointID(int startKeyPointID)
    {
         preferences.edit().putInt("startKeyPointID", startKeyPointID).commit();
    }
    /*
     * 得到开始保存点ID
     */
    public int getStartKeyPointID()
    {
        return preferences.getInt("startKeyPointID", 0);
    }
    public void clearTravelstatus()
    {
        // Removes every key in this file, including zoom and tripMapID, so all getters return
        // their defaults afterwards.
        preferences.edit().clear().commit();
    }
    public void saveKML(TCKML tckml)
    {
    }
    //保存当前位置
    public void setCurrentPosition(Loc currentPositon)
    {

        // Coordinates are stored as floats in two separate commits, so precision beyond float
        // range is lost.
        preferences.edit().putFloat("lng", (float)currentPositon.getLng()).commit();
        preferences.edit().putFloat("lat", (float)currentPositon.getLat()).commit();
    }
    public void setStatus(boolean isTraveling) {
        System.out.println("\u8bbe\u7f6e\u4e3a"+isTraveling);
        // The key is spelled "traveing"; getIsTraveling reads the same spelling, and the two must
        // stay identical.
        preferences.edit().putBoolean("traveing", isTraveling).commit();
    }
    public boolean getIsTraveling() {
        System.out.println("traveling:"+preferences.getBoolean("traveing", false));
        return preferences.getBoolean("traveing", false);
    }
    public void setTravelTime(Date date)
    {
        // Writes the travelStartTime key that getTravelStartTime reads.
        Long dateLong = UTil.ChangeDate2Long(date) ;
        preferences.edit().putLong("travelStartTime", dateLong).commit();
    }

    /**
     * keyPointId is always stored, while MiddleTimeLong is refreshed only when ischangeDate is
     * true; a null key point throws after the time has already been committed.
     */
    public void setMiddleKeyPoint(KeyPoint middlekeypoint, boolean ischangeDate) {
        if(ischangeDate){
            Date  nowdate = new Date() ;
            Long MiddleTimeLong = UTil.ChangeDate2Long(nowdate) ;
            preferences.edit().putLong("MiddleTimeLong", MiddleTimeLong).commit();
        }
        preferences.edit().putInt("keyPointId", middlekeypoint.getId()).commit();
    }



}
