/*
 * Holds one trip map: user and topic identifiers, a summary, statistics, a figure, and a flat list
 * of paths whose elements may be spots that own further child paths. The top-level path order
 * lives in childrenPathIDList, while a spot element keeps its own child path IDs, so deletion
 * cascades: delPath unlinks a path from its parent, then delElement removes each element, and
 * deleting a spot deletes its child paths in turn. Path IDs come from the currentPathID counter in
 * appendPath. Only the two-argument constructor creates the lists; the no-argument one leaves them
 * null until setters are called.
 */
package com.braravik.entity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class TripMap {
	private String topicType;
	private String userID;
	private String tripMapID;
	private UserInfo userInfo;
	private ExtendInfo extendInfo;
	/**
	 * IDs of paths with no parent spot, in display order; insertPathID and delPathID maintain it,
	 * and appendPath does not touch it.
	 */
	public ArrayList<Integer> childrenPathIDList;
	private Summary summary;
	private Statistics statistics;
	private Figure figure;
	/**
	 * Every path of the map, top-level and spot children alike, searched linearly by ID.
	 */
	public ArrayList<Path> pathList;
	private String topicID;
	/**
	 * Last path ID handed out by appendPath; it starts at 0, so the first path gets 1.
	 */
	private int currentPathID;
	private int currentElementID;
	private int lastElementID;
		
	public ArrayList<Integer> getChildrenPathIDList() {
		return childrenPathIDList;
	}
	public void setChildrenPathIDList(ArrayList<Integer> childrenPathIDList) {
		this.childrenPathIDList = childrenPathIDList;
	}
	public int getCurrentElementID() {
		return currentElementID;
	}
	public void setCurrentElementID(int currentElementID) {
		this.currentElementID = currentElementID;
	}
	public int getCurrentPathID() {
		return currentPathID;
	}
	public void setCurrentPathID(int currentPathID) {
		this.currentPathID = currentPathID;
	}
	public String getTopicID() {
		return topicID;
	}
	public void setTopicID(String topicID) {
		this.topicID = topicID;
	}
	public String getTripMapID() {
		return tripMapID;
	}
	public void setTripMapID(String tripMapID) {
		this.tripMapID = tripMapID;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getTopicType() {
		return topicType;
	}
	public void setTopicType(String topicType) {
		this.topicType = topicType;
	}
	public int getLastElementID() {
		return lastElementID;
	}
	public void setLastElementID(int lastElementID) {
		this.lastElementID = lastElementID;
	}
	
	public ExtendInfo getExtendInfo() {
		return extendInfo;
	}
	public void setExtendInfo(ExtendInfo extendInfo) {
		this.extendInfo = extendInfo;
	}
	public Summary getSummary() {
		return summary;
	}
	public void setSummary(Summary summary) {
		this.summary = summary;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public Statistics getStatistics() {
		return statistics;
	}
	public void setStatistics(Statistics statistics) {
		this.statistics = statistics;
	}
	public Figure getFigure() {
		return figure;
	}
	public void setFigure(Figure figure) {
		this.figure = figure;
	}
	public ArrayList<Path> getPathList() {
		return pathList;
	}
	public void setPathList(ArrayList<Path> pathList) {
		this.pathList = pathList;
	}
	public TripMap(){}
	/**
	 * Seeds a new map with empty path lists, a summary with default equipment entries, start and
	 * end dates both set to today as yyyy-MM-dd, zero sight and content counts, and empty
	 * statistics.
	 */
	public TripMap(String userID,Figure figure) {
		pathList = new ArrayList<Path>();
    	childrenPathIDList = new ArrayList<Integer>();
    	this.userID = userID;
    	this.figure = figure;
    	summary = new Summary();
		Equiptments equiptments = new Equiptments();
		summary.setEquiptments(equiptments);
		summary.getEquiptments().getEletrics().add("camera");
		summary.getEquiptments().getEletrics().add("charger");
		summary.getEquiptments().getCards().add("creditCard");
		summary.getEquiptments().getLives().add("toiletRequisites");
		summary.getEquiptments().getOutdoors().add("backpag");
		TrivalDataTime dataTime = new TrivalDataTime();
		dataTime.setStartTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		dataTime.setEndTime(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		summary.setTime(dataTime);
		summary.setSightNum(0);
		summary.setContentNum(0);
		
		statistics = new Statistics();
		
    }
    /**
     * Linear search of pathList; an ID of 0 or below is never looked up and returns null, as does
     * an ID not in the list.
     */
    public Path getPath(int pathID){
    	ArrayList<Path> pathList = getPathList();
    	if(pathID > 0){
    		int l = pathList.size();
    		for(int i = 0;i < l;i++){
    			Path path = pathList.get(i);
    			if(path.getPathID() == pathID){
    				return path;	
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * With a matching pathID the lookup is delegated to that path; otherwise every path's elements
     * are scanned for elementID. If elementID is 0 with no matching path, or the scan finds
     * nothing, the map itself is returned, so callers must check the type before casting.
     */
    public Object getElement(int elementID, int pathID){
    	Object returnObj = this;
    	Path path = getPath(pathID);
    	ArrayList<Path> pathList = getPathList();
    	if (path != null){
    		returnObj = path.getElement(elementID);
    	}
    	else if(elementID != 0){
    		int pl = pathList.size();
    		for(int i=0;i<pl;i++){
    			path = pathList.get(i);
    			ArrayList<Element> elementList = path.getElementList();
    			int el = elementList.size();    		
			for(int j=0;j< el;j++){
				Element element = elementList.get(j);
				if(element.getElementID() == elementID){
					return element;
				}
			}
    		}
    	}
    	return returnObj;	
    }
    /**
     * Gives the path the next ID and appends it to pathList; on a fresh map two calls return 1 and
     * 2. A null path returns 0 and leaves the counter unchanged.
     */
    public int appendPath(Path path){
		int pathID = 0;
		if (path != null){
			setCurrentPathID(currentPathID + 1);
			pathID = getCurrentPathID();
			path.setPathID(pathID);
			getPathList().add(path);
		}
		return pathID;
	}
    /**
     * Deletes a path and everything under it. A path whose parent spot is 0 is removed from the
     * top-level order; otherwise its ID is removed from the parent spot found through
     * getElement(spotID, 0). Its elements are then deleted one by one, which recurses into the
     * child paths of spots, and finally the path leaves pathList.
     */
    public void delPath(int pathID){
		if (pathID > 0){
			ArrayList<Path> pathList = getPathList();
			int l = pathList.size();
			for(int i = 0;i < l;i++){
				Path path = pathList.get(i);
				if(pathID == path.getPathID()){
					int spotID = path.getParentSpotID();
					if(spotID == 0)
						delPathID(path.getPathID());
				else{
						Element spot = (Element)getElement(spotID,0);
						spot.delPathID(pathID);
					}
				ArrayList<Element> elementList = path.getElementList();
				int k = 0;
				// delElement removes each element from this list, so the list shrinks until empty
				while(k < elementList.size()){
					Element element = elementList.get(k);
					delElement(element.getElementID(),pathID);
				}
				pathList.remove(i);
				i--;
				// Leaves after the first match, because the loop bound l no longer fits the list
				// once an entry is removed.
				break;
				}
			}
		}
	}
    /**
     * Removes the first occurrence of pathID from the top-level order; the break right after
     * remove keeps the for-each from calling next on the modified list, which would throw
     * ConcurrentModificationException.
     */
    public void delPathID(int pathID){
		if (pathID > 0){
			for (Integer thepathId : getChildrenPathIDList()){
				if(thepathId == pathID){
					getChildrenPathIDList().remove(thepathId);
					break;
				}
			}
		}
	}
    /**
     * Places pathID right after prePathID in the top-level order, or at the front when prePathID
     * is 0; with [3, 5] and prePathID 3, pathID 7 gives [3, 7, 5]. If prePathID is positive but
     * absent, or negative, nothing is inserted.
     */
    public void insertPathID(int prePathID,int pathID){
		if (pathID > 0){
			if (prePathID > 0){
				for (int i=0; i<getChildrenPathIDList().size(); i++){
					if (prePathID == getChildrenPathIDList().get(i)){
						childrenPathIDList.add(i + 1, pathID);	
						break;
					}
				}
			}
			else if(prePathID == 0){
				childrenPathIDList.add(0, pathID);
			}
		}
	}
    /**
     * Returns 1 when an element was removed, else -1. A positive pathID searches only that path;
     * pathID 0 scans all paths and stops at the first match.
     */
    public int delElement(int elementID,int pathID){
		int returnValue = -1;
		if (elementID != 0){
			if (pathID > 0){
				Path path = getPath(pathID);
				ArrayList<Element> elementList = path.getElementList();
				int l = elementList.size();
				for (int i=0;i < l;i++){
					Element element = elementList.get(i);
					if (element.getElementID() == elementID){		
						// A SPOT first has each child path deleted through delPath, and its ID is
						// removed from the spot's list, so this while loop, which never advances
						// k, runs until that list is empty.
						if (element.getElementType().equals("SPOT")){
							ArrayList<Integer> childrenPathIDList = element.getChildrenPathIDList();
							int k = 0;
							while(k < childrenPathIDList.size()){
								int tmpPathID = childrenPathIDList.get(k);
								delPath(tmpPathID);
								childrenPathIDList.remove(Integer.valueOf(tmpPathID));
							}
						}
						elementList.remove(i);
						i--;
						returnValue = 1;
						break;
					}
				}			
			}
			else if(pathID == 0){
				pathList = getPathList();
				for(Path tempPath: pathList){
					ArrayList<Element> elementList = tempPath.getElementList();
					int l = elementList.size();
					for (int i=0;i < l;i++){
						Element element = elementList.get(i);
						if (element.getElementID() == elementID){		
							if (element.getElementType().equals("SPOT")){
								ArrayList<Integer> childrenPathIDList = element.getChildrenPathIDList();
								int k = 0;
								while(k < childrenPathIDList.size()){
									int tmpPathID = childrenPathIDList.get(k);
									delPath(tmpPathID);
									childrenPathIDList.remove(Integer.valueOf(tmpPathID));
								}
							}
							elementList.remove(i);
							i--;
							returnValue = 1;
							return returnValue;
						}
					}
				}
				
			}
		}
		return returnValue;
	}

}
