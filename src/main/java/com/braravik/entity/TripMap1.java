/*
 * Holds a whole trip as a list of Path1 routes, together with the ID counters and selection state
 * used while editing it. Top-level paths are listed in childrenPathIDList, and branch paths are
 * listed in their parent spot's list; delPath and delElement keep those lists in step when paths
 * are removed. insertElement and appendPath hand out IDs from the two counters and then leave
 * placement to Path1.insertElement. pathList and childrenPathIDList start out null, so both must
 * be set before any paths are added or removed.
 */
package com.braravik.entity;

import java.util.ArrayList;
import java.util.Iterator;

public class TripMap1 {

	/**
	 * Last path ID handed out. appendPath increments it before use, so on a fresh map the first
	 * path gets ID 1.
	 */
	private int currentPathID=0;
	/**
	 * Last element ID handed out. It is a single counter across all paths, not one per path.
	 */
	private int currentElementID=0;
	/**
	 * Selection state, where 0 means none: the selected* fields hold the current choice and the
	 * last* fields hold the one before it. The changeElementsState* methods update them.
	 */
	private int selectedSpotID=0;
	private int selectedElementID=0;
	private int selectedTraceID=0;
	private int lastSpotID=0;
	private int lastTraceID=0;
	private int lastElementID=0;

	private String tripMapID;
	private String topicID;

	private String topicType;
	private String userID;
	private ExtendInfo extendInfo;
	private Summary summary;
	private UserInfo userInfo;
	private Statistics statistics;
	
	private Figure figure;
	public ArrayList<Path1> pathList;

	public ArrayList<Integer> childrenPathIDList;





	public TripMap1() {

	}
	public TripMap1(String userID, Figure figure) {



	}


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

	public int getLastSpotID() {
		return lastSpotID;
	}

	public void setLastSpotID(int lastSpotID) {
		this.lastSpotID = lastSpotID;
	}

	public int getLastTraceID() {
		return lastTraceID;
	}

	public void setLastTraceID(int lastTraceID) {
		this.lastTraceID = lastTraceID;
	}

	public int getSelectedElementID() {
		return selectedElementID;
	}

	public void setSelectedElementID(int selectedElementID) {
		this.selectedElementID = selectedElementID;
	}

	public int getSelectedSpotID() {
		return selectedSpotID;
	}

	public void setSelectedSpotID(int selectedSpotID) {
		this.selectedSpotID = selectedSpotID;
	}




	public int getSelectedTraceID() {
		return selectedTraceID;
	}

	public void setSelectedTraceID(int selectedTraceID) {
		this.selectedTraceID = selectedTraceID;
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

	public void setTripMapID(String tripmapID) {
		this.tripMapID = tripmapID;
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

	public ArrayList<Path1> getPathList() {
		return pathList;
	}
	public void setPathList(ArrayList<Path1> pathList) {
		this.pathList = pathList;
	}

	/**
	 * Returns the first path with that ID, or null when the ID is not positive or nothing matches.
	 */
	public Path1 getPath(int pathID) {

		ArrayList<Path1> list1 = this.getPathList();

		if (pathID > 0) {

			int l = pathList.size();
            for (int i = 0; i < l; i++) {
				Path1 iPath = list1.get(i);
                if (iPath.getPathID() == pathID) {
					return iPath;
				}
			}
		}
		return null;

	}

	/**
	 * The result can be one of three things. When pathID names a path, the result is that path's
	 * element, or null if the element is not there. Otherwise the result is the map itself for
	 * elementID 0, the first element with that ID across all paths, or again the map itself when
	 * nothing matches. Passing 0 or -1 as pathID forces the search across all paths.
	 */
	public Object getElement(int elementID,int pathID) {
		Object obj=this;
		Path1 path=this.getPath(pathID);
		ArrayList<Path1> pathList=this.getPathList();
		if(path!=null){
			obj=path.getElement(elementID);
		}else{
			if(elementID==0){
				return obj;
			}
			int l=pathList.size();
			for(int i=0;i<l;i++){
				Path1 path1=pathList.get(i);
				ArrayList<Element1> elementList=path1.getElementList();
				int n=elementList.size();
				for(int j=0;j<n;j++){
					if(elementList.get(j).getElementID()==elementID){
						return (Element1)elementList.get(j);
					}
				}
			}

		}

		return obj;
	}

	/**
	 * Looks up the selected spot anywhere in the map, and returns null when nothing is selected.
	 */
	public Element1 returnSelectedSpot() {

		Element1 spot = null;

		if (this.getSelectedSpotID() != 0) {
			spot = (Element1) this.getElement(this.getSelectedSpotID(),-1);

		}

		return spot;

	}


	/**
	 * Assigns the next path ID and appends the path; e.g. with currentPathID 2 the path gets 3. A
	 * null path returns 0 and leaves the counter unchanged. This method does not register the ID
	 * in any childrenPathIDList; insertElement does that for new top-level paths.
	 */
	public int appendPath(Path1 path) {
		int ID = 0;

		if (!(path == null)) {

			this.setCurrentPathID(this.currentPathID + 1);

			ID = this.getCurrentPathID();
			path.setPathID(ID);

			this.getPathList().add(path);

		}

		return ID;
	}
	public void delPath(int pathID) {
		if (pathID > 0) {
			ArrayList<Path1> list = this.getPathList();
			Iterator<Path1> iterator = list.iterator();

			while (iterator.hasNext()) {
				Path1 thePath = iterator.next();
				if (pathID == thePath.getPathID()) {
					// Unlinks the path's ID from whichever list holds it: the map's own list for a
					// top-level path, otherwise the parent spot's list.
					int spotID = thePath.getParentSpotID();
					if (spotID == 0) {
						this.delPathID(thePath.getPathID());
					} else {
						Spot spot = (Spot) this.getElement(spotID,0);
						spot.delPathID(pathID);
					}
					// Removing through the list and then breaking at once stops the iterator from
					// running on after the list has changed.
					list.remove(thePath);
					break;
				}
			}
		}
	}
	public void delPathID(int pathID) {
		if (pathID > 0) {
			Iterator<Integer>iter=this.getChildrenPathIDList().iterator();
			while(iter.hasNext()){
				Integer thepathId=iter.next();
				// The Integer is unboxed here, so values are compared, and remove(Object) then
				// drops that value rather than the entry at an index.
				if(thepathId==pathID){
					this.getChildrenPathIDList().remove(thepathId);
					break;
				}
			}
		}
	}


	/**
	 * pathID 0 creates a new path and registers it at the front of the top-level list. Each
	 * accepted element gets the next element ID, which is returned, and 0 means nothing was
	 * inserted. E.g. on a fresh map, insertElement(0, -1, spot) creates path 1 and places the spot
	 * at index 0 with ID 1. The traces that Path1 adds around a spot do not take IDs from this
	 * counter.
	 */
	public int insertElement(int pathID, int preElementIndex, Element1 element) {
		int elementID=0;
		Path1 path;

		if(pathID==0){
			path=new Path1();
			pathID=appendPath(path);
			insertPathID(0, pathID);
			path.setParentSpotID(0);
		}else{
			path=getPath(pathID);
		}
		if(path!=null&&element!=null){
			element.setParentPathID(pathID);
			this.setCurrentElementID(this.getCurrentElementID()+1);
			elementID=this.getCurrentElementID();
			element.setElementID(elementID);
			path.insertElement(preElementIndex, element);
		}else{
			return elementID;
		}
		return elementID;
	}


	/**
	 * Uses the same placement rule as Spot.insertPathID, applied to the top-level list: after
	 * prePathID if it is found, at the front when prePathID is 0, otherwise no change.
	 */
	public void insertPathID(int prePathID, int pathID) {

		if (pathID > 0) {
			if (prePathID > 0) {

				for (int i = 0; i < this.getChildrenPathIDList().size(); i++) {
					if (prePathID == this.getChildrenPathIDList().get(i)) {
						this.childrenPathIDList.add(i + 1, pathID);
						break;
					}
				}
			} else if (prePathID == 0) {
				this.childrenPathIDList.add(0, pathID);
			}

		}

	}
	/**
	 * Returns 1 if the element was removed, otherwise -1. A positive pathID searches only that
	 * path, 0 searches all paths, and a negative value does nothing.
	 */
	public int delElement(int elementID,int pathID) {
		int flag=-1;
		if(elementID!=0){
			if(pathID>0){
				Path1 path1;
				path1=this.getPath(pathID);
				ArrayList<Element1> elementList=path1.getElementList();
				Iterator<Element1> iterator=elementList.iterator();

				while(iterator.hasNext()){
					Element1 thisElement=iterator.next();
					if(thisElement.getElementID()==elementID){
						if(thisElement.getElementType().equals("SPOT")){
							ArrayList<Integer> pathIDList=((Spot) thisElement).getChildrenPathIDList();
							// k stays at 0 and each pass takes the head ID. The explicit remove
							// makes the list shrink even when delPath found no such path, so the
							// loop ends; if delPath already unlinked the ID, the list has shrunk
							// anyway.
							for(int k=0;k<pathIDList.size();){
								Integer childPathID=pathIDList.get(k);
								this.delPath(childPathID);
								pathIDList.remove(childPathID);
							}
						}
						elementList.remove(thisElement);
						flag=1;
						break;
					}
				}
			}else if(pathID==0){
				ArrayList<Path1>pathList1=this.getPathList();
				for(Path1 tempPath:pathList1){
					ArrayList<Element1> elementList=tempPath.getElementList();
					Iterator<Element1> iterator=elementList.iterator();

					while(iterator.hasNext()){
						Element1 thisElement=iterator.next();
						if(thisElement.getElementID()==elementID){
							if(thisElement.getElementType().equals("SPOT")){
								ArrayList<Integer> pathIDList=((Spot) thisElement).getChildrenPathIDList();
								for(int k=0;k<pathIDList.size();){
									Integer childPathID=pathIDList.get(k);
									this.delPath(childPathID);
									pathIDList.remove(childPathID);
								}
							}
							elementList.remove(thisElement);
							return 1;
						}
					}
				}
			}
		}
		return flag;
	}


	/**
	 * Moves the current selection into the last* fields, treating it as a spot or a trace
	 * according to which selected ID it matches, and then selects spotID. E.g. selected spot 4 and
	 * spotID 9 give lastSpotID 4, lastElementID 4 and selected spot 9. A spotID of 0 still updates
	 * the last* fields but keeps the current selection.
	 */
	public void changeElementsStateByInsertSpot(int spotID) {
		if (this.getSelectedElementID() != 0) {
			if (this.getSelectedElementID() == this.getSelectedSpotID()) {
				this.setLastSpotID(this.getSelectedElementID());
			} else if (this.getSelectedElementID() == this.getSelectedTraceID()) {
				this.setLastTraceID(this.getSelectedElementID());
			}

			this.setLastElementID(this.getSelectedElementID());
		}
		if (spotID != 0) {

			this.setSelectedElementID(spotID);
			this.setSelectedSpotID(spotID);
		}

	}
	/**
	 * Must be called while the spot is still in its path, because it looks the spot up and finds
	 * its neighbours by position. The new selection is the previous spot in the path, or else the
	 * spot the path branches from, or else the next spot. If none of these exists, every selection
	 * and last* field is reset to 0.
	 */
	public void changeElementsStateByDeleteSpot(int delSpotID, int pathID) {

		Spot delSpot = (Spot) this.getElement(delSpotID,pathID);

		if (pathID == 0) {
			// pathID 0 makes getElement search every path, so the path is then taken from the spot
			// itself.
			pathID = delSpot.getParentPathID();
		}
		Path1 path = this.getPath(pathID);

		Element1 preSpot = path.returnPreSpot(delSpot);
		if (preSpot == null) {
			int parentSpotID = path.getParentSpotID();
			if (parentSpotID > 0) {
				preSpot = (Element1) this.getElement(parentSpotID,0);
			}
			if (preSpot == null) {
				preSpot = path.returnNextSpot(delSpot);
			}
		}

		if (preSpot != null) {

			this.setSelectedElementID(preSpot.getElementID());
			this.setSelectedSpotID(preSpot.getElementID());
		} else {
			this.setSelectedElementID(0);
			this.setSelectedSpotID(0);
			this.setSelectedTraceID(0);
			this.setLastElementID(0);
			this.setLastSpotID(0);
			this.setLastTraceID(0);
		}

	}

	/**
	 * Requires all three IDs to be non-zero and parentPathID to name an existing path. Does
	 * nothing when preSpotID is not in that path.
	 */
	public void creatTrace(int preSpotID, int nextSpotID,int parentPathID) {
		if (preSpotID !=0 && nextSpotID !=0 && parentPathID !=0) {
			Trace trace = new Trace();
			Path1 path = this.getPath(parentPathID);
			ArrayList<Element1> list = path.getElementList();

			Element1 preSpot = (Element1) path.getElement(preSpotID);

			if (preSpot != null) {
				int index = list.indexOf(preSpot);

				// Because it is a trace, it is placed directly after preSpot and gets a fresh
				// element ID; its two spot IDs are then set on the same object.
				this.insertElement(parentPathID, index, trace);
				trace.setInSpotID(preSpotID);
				trace.setOutSpotID(nextSpotID);
			}

		}

	}

}
