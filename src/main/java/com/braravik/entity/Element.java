/*
 * Models one node of a trip path: a spot with coordinates, names, times, costs, tips, photos and
 * the IDs of child paths that branch from it. The LocInfo constructors copy the name, address,
 * locID and coordinates out of the argument. They store the result of TCUtil.depthClone in place
 * of the caller's object. They do this only for a non-null argument; with null, every field keeps
 * its Java default, so elementID is 0 and both lists are null. Otherwise every constructor sets
 * elementID to -1 and distance to 0. insertPathID and delPathID edit the child path list in place.
 */
package com.braravik.entity;

import com.braravik.util.TCUtil;

import java.util.ArrayList;

public class Element {

    /**
     * Holds -1 after construction, or 0 after a LocInfo constructor given null, until setElementID
     * assigns a value.
     */
    private int elementID;
    private String elementType;
    private String name;
    /**
     * x is filled from Loc.getLng and y from Loc.getLat in the LocInfo constructors.
     */
    private double x;// 经度
    private double y;// 纬度
    private double z;// 海拔（暂时无）
    private int parentPathID;
    /**
     * Order in this list matters, because insertPathID places new IDs relative to existing ones.
     */
    private ArrayList<Integer> childrenPathIDList;// 子路线id列表
    private String address;// 地址
    private String spotInPath;
    private int locType;
    private String detailTrace;// 短途交通方式
    private String traceType;// 短途方式时间
    private int inSpotID;
    private int outSpotID;
    private String manner;
    private int distance;
    private ArrayList<Tip> tipList;
    private ArrayList<Cost> costList;
    private String spotType;
    private TextInfo textInfo;
    private ArrayList<Photo> photoList;
    private Time time;
    private String albumID;

    private String locID;// POI,ROAD车，POST邮筒，STAT车站
    private LocInfo locInfo;
    private ArrayList<Track> track;
    private String StartTime;// 到达时间
    private String EndTime;// 离开时间
    private int daynum;// 第几天的

    public int getDaynum() {
        return daynum;
    }

    public void setDaynum(int daynum) {
        this.daynum = daynum;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public Time getTime() {
        return time;
    }

    public void setTime(Time time) {
        this.time = time;
    }

    public ArrayList<Cost> getCostList() {
        return costList;
    }

    public void setCostList(ArrayList<Cost> costList) {
        this.costList = costList;
    }

    public ArrayList<Tip> getTipList() {
        return tipList;
    }

    public void setTipList(ArrayList<Tip> tipList) {
        this.tipList = tipList;
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    public ArrayList<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(ArrayList<Photo> photoList) {
        this.photoList = photoList;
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

    public int getParentPathID() {
        return parentPathID;
    }

    public void setParentPathID(int parentPathID) {
        this.parentPathID = parentPathID;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    /**
     * Does the same as the one-argument constructor and also stores the start and end times. Only
     * the first entry of the name list is read, so an empty name list fails at get(0). A null
     * first entry leaves name unset.
     */
    public Element(LocInfo locInfo, String startTime, String endTime) {
        if (locInfo != null) {
            if (locInfo.getExtend() != null) {
                this.setAddress(locInfo.getExtend().getAddress());
            }
            if (locInfo.getNameList() != null) {
                if (locInfo.getNameList().get(0) != null) {
                    this.setName(locInfo.getNameList().get(0).getName());
                }
            }
            this.setElementType("SPOT");
            this.childrenPathIDList = new ArrayList<Integer>();
            this.photoList = new ArrayList<Photo>();
            this.setLocID(locInfo.getLocID());
            // Without a Loc, x and y stay 0.0.
            if (locInfo.getLoc() != null) {
                this.setX(locInfo.getLoc().getLng());
                this.setY(locInfo.getLoc().getLat());
            }
            this.setStartTime(startTime);
            this.setEndTime(endTime);
            // The element keeps the object returned by depthClone, not the caller's LocInfo, and
            // the cast needs that object to be a LocInfo.
            LocInfo clonelocInfo = (LocInfo) TCUtil.depthClone(locInfo);
            this.setLocInfo(clonelocInfo);
            // Set explicitly so that an element built from a LocInfo starts with the same ID and
            // distance as one built with the no-argument constructor.
            this.distance = 0;
            this.elementID = -1;
        }
    }

    /**
     * Same steps as the three-argument constructor, minus the start and end times, which stay
     * null.
     */
    public Element(LocInfo locInfo) {
        if (locInfo != null) {
            if (locInfo.getExtend() != null) {
                this.setAddress(locInfo.getExtend().getAddress());
            }
            if (locInfo.getNameList() != null) {
                if (locInfo.getNameList().get(0) != null) {
                    this.setName(locInfo.getNameList().get(0).getName());
                }
            }
            this.setElementType("SPOT");
            this.childrenPathIDList = new ArrayList<Integer>();
            this.photoList = new ArrayList<Photo>();
            this.setLocID(locInfo.getLocID());
            if (locInfo.getLoc() != null) {
                this.setX(locInfo.getLoc().getLng());
                this.setY(locInfo.getLoc().getLat());
            }
            LocInfo clonelocInfo = (LocInfo) TCUtil.depthClone(locInfo);
            this.setLocInfo(clonelocInfo);
            this.distance = 0;
            this.elementID = -1;
        }
    }

    /**
     * Used when fields are filled later through setters. Both lists start empty rather than null,
     * so insertPathID and callers that call size() can use them at once.
     */
    public Element() {
        this.childrenPathIDList = new ArrayList<Integer>();
        this.photoList = new ArrayList<Photo>();
        this.distance = 0;
        this.elementID = -1;
    }

    public ArrayList<Integer> getChildrenPathIDList() {
        return childrenPathIDList;
    }

    public void setChildrenPathIDList(ArrayList<Integer> childrenPathIDList) {
        this.childrenPathIDList = childrenPathIDList;
    }

    public String getLocID() {
        return this.locID;
    }

    public void setLocID(String locID) {
        this.locID = locID;
    }

    public void setTrack(ArrayList<Track> track) {
        this.track = track;
    }

    public ArrayList<Track> getTrack() {
        return this.track;
    }

    public int getElementID() {
        return elementID;
    }

    public void setElementID(int elementID) {
        this.elementID = elementID;
    }

    public String getElementType() {
        return this.elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSpotInPath() {
        return spotInPath;
    }

    public void setSpotInPath(String spotInPath) {
        this.spotInPath = spotInPath;
    }

    public String getDetailTrace() {
        return detailTrace;
    }

    public void setDetailTrace(String detailTrace) {
        this.detailTrace = detailTrace;
    }

    public String getTraceType() {
        return traceType;
    }

    public void setTraceType(String traceType) {
        this.traceType = traceType;
    }

    public int getInSpotID() {
        return inSpotID;
    }

    public void setInSpotID(int inSpotID) {
        this.inSpotID = inSpotID;
    }

    public int getOutSpotID() {
        return outSpotID;
    }

    /**
     * Whatever the parameter is called, the value is stored in outSpotID.
     */
    public void setOutSpotID(int insertElementID) {
        this.outSpotID = insertElementID;
    }

    public String getManner() {
        return manner;
    }

    public void setManner(String manner) {
        this.manner = manner;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * pathID is an Integer, so List.remove(Object) is chosen over remove(int index). That removes
     * only the first equal ID and ignores an ID that is not present. Path ID 0 is never removed,
     * and a null argument throws NullPointerException when it is unboxed for the == 0 test.
     */
    public void delPathID(Integer pathID) {
        if (pathID == 0) {
            return;
        }
        if (getChildrenPathIDList() == null || getChildrenPathIDList().size() <= 0) {
            return;
        } else {
            this.getChildrenPathIDList().remove(pathID);
        }
    }

    /**
     * Inserts pathID right after the first occurrence of prePathID, or at the front when prePathID
     * is 0. A pathID of 0 or less, a negative prePathID, or a positive one not in the list inserts
     * nothing. Example: [3, 7] with prePathID 3 and pathID 5 gives [3, 5, 7]; with prePathID 0 it
     * gives [5, 3, 7].
     */
    public void insertPathID(int prePathID, int pathID) {
        if (pathID <= 0 || this.getChildrenPathIDList() == null) {
            return;
        } else {
            if (prePathID > 0) {
                for (int i = 0; i < this.getChildrenPathIDList().size(); i++) {
                    if (prePathID == this.getChildrenPathIDList().get(i)) {
                        this.getChildrenPathIDList().add(i + 1, pathID);
                        // Stops at the first match, so a prePathID listed twice still gets pathID
                        // only once.
                        break;
                    }
                }
            } else if (prePathID == 0) {
                this.getChildrenPathIDList().add(0, pathID);
            }
        }
    }

}
