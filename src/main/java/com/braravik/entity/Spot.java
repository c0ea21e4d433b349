/*
 * Models a place on a route: an Element1 tagged SPOT that carries address and location data and a
 * list of IDs of the paths that branch from it. This class edits that list but never creates it,
 * so it must be set before insertPathID or delPathID can have any effect.
 */
package com.braravik.entity;

import com.braravik.util.UTil;

import java.util.ArrayList;

public class Spot extends Element1 {
	
	private String address;

	private String  spotInPath;
    private String locID;
	private String spotType;
	private LocInfo locInfo ; // SPOT 的详细信息

	/**
	 * Ordered IDs of the child paths. TripMap1.delElement deletes each of these paths when this
	 * spot is removed.
	 */
	private ArrayList<Integer> childrenPathIDList;
	
	private String detailTrace;

	
	public Spot(){
		this.setElementType("SPOT");
	}
	
	/**
	 * Requires a LocInfo with non-null extend and loc and at least one name. Longitude goes to x
	 * and latitude goes to y. The object returned by UTil.depthClone is what gets stored as
	 * locInfo.
	 */
	public Spot(LocInfo locInfo){
		this.setAddress(locInfo.getExtend().getAddress());
		this.setName(((Name) locInfo.getNameList().get(0)).getName());
		this.setElementType("SPOT");
		this.setLocID(locInfo.getLocID());
		this.setX(locInfo.getLoc().getLng());
		this.setY(locInfo.getLoc().getLat());
		LocInfo clonelocInfo = (LocInfo) UTil.depthClone(locInfo);
		this.setLocInfo(clonelocInfo);

	}
	
	
	/**
	 * Inserts pathID after the first occurrence of prePathID, or at the front when prePathID is 0;
	 * e.g. [3, 5] with (3, 7) becomes [3, 7, 5]. Nothing changes when pathID is not positive, when
	 * prePathID is missing or negative, or when prePathID equals pathID.
	 */
	public void insertPathID(int prePathID, int pathID) {

		if (pathID > 0) {
			
			if(this.getChildrenPathIDList() ==null){
				return;
			}

			if (prePathID > 0 && prePathID != pathID) {
                for (int i = 0; i < this.getChildrenPathIDList().size(); i++) {
					if (prePathID == this.getChildrenPathIDList().get(i)) {
						this.getChildrenPathIDList().add(i+1, pathID);
						break;
					}
				}
			} else if (prePathID == 0) {
				this.getChildrenPathIDList().add(0, pathID);
			}
		}
	}
	
	
	public void delPathID(int pathID) {
		
		if (pathID != 0) {
            if(this.getChildrenPathIDList() ==null||this.getChildrenPathIDList().size()<=0){
                return;
            }

            // Integer.valueOf makes this remove the value itself rather than the element at index
            // pathID, and only the first occurrence is removed.
            this.getChildrenPathIDList().remove(Integer.valueOf(pathID));

		}
	}
	
	
	
	public  String getAddress() {
		return address;
	}

	public  void setAddress(String address) {
		this.address = address;
	}

	public void setSpotInPath(String spotInPath) {
		this.spotInPath = spotInPath;
	}

	public String getSpotInPath() {
		return spotInPath;
	}

	
	public String getDetailTrace() {
		return detailTrace;
	}

	public void setDetailTrace(String detailTrace) {
		this.detailTrace = detailTrace;
	}

	public void setLocID(String locID) {
		this.locID = locID;
	}

	public String getLocID() {
		return locID;
	}

	

	public String getSpotType() {
		return spotType;
	}

	public void setSpotType(String spotType) {
		this.spotType = spotType;
	}

	public LocInfo getLocInfo() {
		return locInfo;
	}

	public void setLocInfo(LocInfo locInfo) {
		this.locInfo = locInfo;
	}

	public ArrayList<Integer> getChildrenPathIDList() {
		return childrenPathIDList;
	}

	public void setChildrenPathIDList(ArrayList<Integer> childrenPathIDList) {
		this.childrenPathIDList = childrenPathIDList;
	}

	
}
