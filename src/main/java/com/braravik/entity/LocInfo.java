/*
 * Describes one location: an ID, a list of names, several Loc coordinates, nested LocInfo entries
 * in locGroup, an Extend, a fuse flag and string classifiers such as type, topType and levelType.
 * Most members only store and return values. The few with logic classify the entry from its type
 * strings: myLevel picks which classifier to report, and the This* checks test for country,
 * locality or big-sight entries. Because the class is Serializable, any non-null Loc, Name or
 * Extend it holds must also be serializable, or serializing it fails at runtime.
 */
package com.braravik.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class LocInfo  implements Serializable{
	
	private String locID;
	private ArrayList<Name> nameList;
	private Loc loc;
	private Loc aLoc;
	private Loc gLoc;
	private Loc bLoc;
	private ArrayList<LocInfo> locGroup;
	private Extend extend;
	private boolean fuse;
	private String type;  // 点的类型，如 COUNTRY，LOCALITY，SUBLOCALITY
    
    private String showLevel;
	private String topType;	       // 顶层类型，如 SIGHT，ADDRESS，MAP
	private String levelType;

	private String _id; // 地点ID
	private int locType;// 地点属性
    private String starRate;
	
	public String getStarRate() {
		return starRate;
	}

	public void setStarRate(String starRate) {
		this.starRate = starRate;
	}
    
	public Loc getALoc() {
		return aLoc;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setALoc(Loc aLoc) {
		this.aLoc = aLoc;
	}

	public Loc getGLoc() {
		return gLoc;
	}

	public void setGLoc(Loc gLoc) {
		this.gLoc = gLoc;
	}

	public String getLocID() {
		return locID;
	}

	public void setLocID(String locID) {
		this.locID = locID;
	}
	
	public Loc getLoc() {
		return loc;
	}
	
	public void setLoc(Loc loc) {
		this.loc = loc;
	}

	public ArrayList<LocInfo> getLocGroup() {
		return locGroup;
	}

	public void setLocGroup(ArrayList<LocInfo> locGroup) {
		this.locGroup = locGroup;
	}
	
	public Extend getExtend() {
		return extend;
	}

	public void setExtend(Extend extend) {
		this.extend = extend;
	}
	
	public boolean isFuse() {
		return fuse;
	}

	public void setFuse(boolean fuse) {
		this.fuse = fuse;
	}
	
	public ArrayList<Name> getNameList() {
		return nameList;
	}

	public void setNameList(ArrayList<Name> nameList) {
		this.nameList = nameList;
	}
	
	public String getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(String showLevel) {
		this.showLevel = showLevel;
	}
	
	public String getTopType() {
		return topType;
	}

	public void setTopType(String topType) {
		this.topType = topType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLevelType() {
		return levelType;
	}

	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}

	// 两点经纬度保留两位小数后相同即视为相等
	@Override
	public boolean equals(Object obj) {
		// Both entries need a non-null loc. Each coordinate is turned into text with two decimals
		// in the default locale and then compared, so latitudes 31.231 and 31.228 match (both
		// "31.23") but 31.224 does not ("31.22").
		if(obj != null && obj instanceof LocInfo)
		{
			LocInfo otherLocInfo = (LocInfo)obj;
			return String.format("%.2f", getLoc().getLat()).equals(String.format("%.2f", otherLocInfo.getLoc().getLat())) && String.format("%.2f", getLoc().getLng()).equals(String.format("%.2f", otherLocInfo.getLoc().getLng()));
		}
		return false;
	}
	
	/**
	 * Returns topType, except that an ADDRESS entry reports its finer type instead. For example,
	 * SIGHT gives "SIGHT", ADDRESS with type LOCALITY gives "LOCALITY", and a null topType gives
	 * null.
	 */
	public String myLevel()
	{
		String level = getTopType();
		if(level != null && level.equals("ADDRESS"))
		{
			level = getType();
		}
		return level;
	}

	/**
	 * Returns true only when topType is SIGHT or MAP and some member of locGroup is a LOCALITY or
	 * SUBLOCALITY with fuse false. For those top types, topType, locGroup and every member's type
	 * must be non-null.
	 */
	public boolean ThisBigSight()
	{
	   
		if(getTopType().equals("SIGHT") || getTopType().equals("MAP"))
		{
			for(LocInfo locinfo : locGroup)
			{
		       if((locinfo.getType().equals("LOCALITY") || locinfo.getType().equals("SUBLOCALITY")) && locinfo.isFuse() == false)
		       {
		    	   return true;
		       }
			}
		}
		return false;
	}
	
	/**
	 * Because && binds tighter than ||, this is true for type COUNTRY, or for topType MAP with a
	 * null or empty locGroup. When type is not COUNTRY, topType must be non-null.
	 */
	public boolean ThisCounty()
	{	
		if(getType() != null && getType().equals("COUNTRY") || (getTopType().equals("MAP") && (getLocGroup() == null || getLocGroup().size() == 0)))
		{
			return true;
		}
		return false;
	}

	/**
	 * Requires a LOCALITY or SUBLOCALITY type together with topType ADDRESS. topType is read only
	 * after the type matches.
	 */
	public boolean ThisLocality()
	{
	  if(getType() != null && (getType().equals("LOCALITY") || type.equals("SUBLOCALITY")) && getTopType().equals("ADDRESS"))
	  {
		  return true;
	  }
	  return false;
	}

	public Loc getBLoc() {
		return bLoc;
	}

	public void setBLoc(Loc bLoc) {
		this.bLoc = bLoc;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}
	
}
