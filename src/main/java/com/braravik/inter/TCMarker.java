/*
 * Abstract map marker with an ID, a type string, drag and image settings, and a list of attached
 * labels. Subclasses implement drawing, positioning, info windows, z-order, visibility, locking
 * and a string-keyed extension store read and written through getExt and setExt.
 */
package com.braravik.inter;

import android.view.View;

import com.braravik.entity.Loc;

import java.util.ArrayList;

public abstract class TCMarker {
	protected boolean draggable;
	protected String image;
	protected String hoverImage;
	protected String markerType;
	/**
	 * Labels attached through addLabel, kept in insertion order; looking one up by ID through
	 * getLabel is left to subclasses.
	 */
	protected ArrayList<TCLabel> Labels = new ArrayList<TCLabel>();
	protected String ID; 
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getMarkerType() {
		return markerType;
	}
	public void setMarkerType(String markerType) {
		this.markerType = markerType;
	}
	/**
	 * Appends without checking for duplicates, so the same label can be attached twice.
	 */
	public void addLabel(TCLabel tcLabel){
		Labels.add(tcLabel);
	}
	public abstract void delMarker();
	public abstract Object getMarker();
	public abstract void setPosition(Loc position,String msg);
	public abstract boolean isLock();
	public abstract Object getExt(String attr);
	public abstract void setExt(String attr, Object str);
	public abstract Loc getPosition();
	public abstract void showInfoWindow();
	public abstract void hiddenInfoWindow();
	public abstract TCLabel getLabel(String ID);
	public abstract void setObject(Object obj);
	public abstract void setTop();
	public abstract void setZIndex(float zIndex);
	public abstract void setMarkerIcon(View view);
	public abstract boolean isShowWindow();
	public abstract void setinfowindow(boolean isBool);
	public abstract void unlockMe(String name);
	public abstract void hidden();
	public abstract void show();

}
