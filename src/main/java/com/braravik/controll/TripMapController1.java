/*
 * Builds and edits a tree-shaped trip map in which paths hold spots joined by traces and each spot
 * can own child paths, and places each new spot under the location hierarchy carried in its
 * LocInfo group. addSpot is the entry point. It reads the selected element from the shared
 * TripMap1 and compares the new spot's group with that of the selected spot, and of the spot after
 * it, through getMiniCommonInfo. From that it chooses to nest the spot under an existing one,
 * build a chain of level spots with recursionAddSpot, or join two chains with creatLink. Every
 * helper resolves paths and elements by ID through tripMap and walks upward through each element's
 * parent path ID and each path's parent spot ID, so those links must stay consistent between
 * calls.
 */
package com.braravik.controll;

import com.braravik.entity.Element1;
import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.entity.Path1;
import com.braravik.entity.Spot;
import com.braravik.entity.Trace;
import com.braravik.entity.TripMap;
import com.braravik.entity.TripMap1;
import com.braravik.model.BigSightRule;
import com.braravik.model.LayerRlue;
import com.braravik.util.UTil;

import java.util.ArrayList;

public class TripMapController1 {

	/**
	 * Converts LocInfo records or level names into integer level values; the code treats ancestors
	 * as having smaller values, since every upward walk climbs while the target value is greater.
	 */
	private LayerRlue layerRule;
	public  LayerRlue getLayerRule() {
		return layerRule;
	}

	public void setLayerRule(LayerRlue layerRule) {
		this.layerRule = layerRule;
	}

	/**
	 * Shared store of all paths and elements; every method looks things up here by ID and changes
	 * it in place, so a new map set through the setter replaces the tree that later calls work on.
	 */
	private TripMap1 tripMap ;

	public TripMap1 getTripMap() {
		return tripMap;
	}

	public void setTripMap(TripMap1 tripMap) {
		this.tripMap = tripMap;
	}
	
	public TripMapController1 (){
		layerRule=new LayerRlue(new BigSightRule());
		tripMap=new TripMap1();
	}
	
	/**
	 * Appends an empty path and registers its ID with its owner, placed relative to prePathID: the
	 * map's top-level list when parentSpotID is 0, otherwise that spot's child path list. The new
	 * path is returned so callers can read its ID.
	 */
	public Path1 createPath(int parentSpotID, int prePathID) {
		Path1 path = new Path1();
		int pathID = tripMap.appendPath(path);
		if (parentSpotID == 0) {
			tripMap.insertPathID(prePathID, pathID);
		} else {
			// The cast assumes any non-zero parent ID names a Spot.
			Spot spot = (Spot) tripMap.getElement(parentSpotID, 0);
			spot.insertPathID(prePathID, pathID);
		}
		path.setParentSpotID(parentSpotID);
		return path;
	}

	public Spot createSpot(LocInfo locInfo){
		Spot spot = new Spot(locInfo);
		return spot;
	}
	
	/**
	 * Places spot relative to the currently selected element and returns the spot's ID, the ID of
	 * an existing equal spot, or 0 when linking failed. With nothing selected, a spot whose level
	 * equals the "COUNTRY" level goes straight into the top level, and any other spot gets a chain
	 * of level spots. With a selection, the branch depends on whose location the smallest shared
	 * fused entry is.
	 */
	public int addSpot(Spot spot){
		LocInfo locInfo=spot.getLocInfo();
		int elementLevelValue=layerRule.calLevelValue(locInfo);
		int slectElementID=tripMap.getSelectedElementID();
		int recurElementID;
		if ( slectElementID== 0) {
			// The elementLevelValue != 0 test keeps a spot with level 0 from being taken as
			// matching when "COUNTRY" also yields 0.
			if (elementLevelValue!=0&&elementLevelValue==layerRule.calLevelValue("COUNTRY")) {
				recurElementID = tripMap.insertElement(0, -1, spot);
			}else{
				// The chain depth is the next fused level after "COUNTRY" found in the spot's
				// group; when there is none the spot's own level is used.
				int linkLevelValue=layerRule.getNextFuseLevelValue(layerRule.calLevelValue("COUNTRY"),locInfo.getLocGroup());
				if (linkLevelValue == 0) {
					linkLevelValue=elementLevelValue;
				}
				recurElementID = recursionAddSpot(linkLevelValue, spot);
			}
		} else {
			Spot linkSpot = (Spot) tripMap.getElement(slectElementID, 0);
			Loc linkLoc=new Loc(linkSpot.getX(),linkSpot.getY());
			Loc loc=new Loc(spot.getX(),spot.getY());
			// A spot at the same position and level as the selected one counts as a duplicate:
			// nothing is inserted and the existing ID is returned.
			if(UTil.positionEquals(linkLoc,loc)&&elementLevelValue==layerRule.calLevelValue(linkSpot.getLocInfo())){
				recurElementID=linkSpot.getElementID();
                return recurElementID;
			}
			// If the smallest common fused entry is the selected spot's location, the new spot
			// nests beneath it; if it is the new spot's location, the selected spot is a
			// descendant; otherwise they share only a coarser ancestor. The null checks cover a
			// common info without an ID.
			LocInfo miniLocInfo = getMiniCommonInfo(linkSpot, spot);
			String miniLocID = miniLocInfo.getLocID();
			if (miniLocID != null && miniLocID.equals(linkSpot.getLocID())) {
				// if the input spot keeps the same parent level value as the selected spot
				recurElementID = addSpotToSpot(linkSpot, spot, "first");
			} else if (miniLocID != null && miniLocID.equals(spot.getLocID())) {
				// if the selected spot is a child of the input spot
				recurElementID = spotIsParent(spot, linkSpot);
				// 0 means no ancestor of the selected spot carries the new spot's location ID, so
				// a fresh chain is built for the new spot and the selected spot is then attached
				// beneath it.
				if (recurElementID == 0) {
					int linkLevelValue=layerRule.getNextFuseLevelValue(layerRule.calLevelValue("COUNTRY"),locInfo.getLocGroup());
					if (linkLevelValue == 0) {
						linkLevelValue=elementLevelValue;
					}
					recurElementID = recursionAddSpot(linkLevelValue, spot);
					addSpotToSpot(spot, linkSpot, "first");
				}
			}else{
				    // Looks for the spot after the selected one, moving to ancestors' paths when
				    // the selected spot ends its own path.
				    Spot nextLinkElement = returnNextLinkSpot(linkSpot);
					int miniLevelValue = layerRule.calLevelValue(miniLocInfo);
					// linkLevelValue is the level at which the selected spot's chain and the new
					// spot's chain will be joined.
					int linkLevelValue=returnLinkLevelValue(miniLevelValue, linkSpot, spot);
				    int parentSpotID=returnParentSpotID(linkSpot);
				    // Keeps climbing while there is still no next spot and the join level is
				    // deeper than the selected spot's level, checking for a following spot in each
				    // ancestor's path.
				    while(nextLinkElement==null&&parentSpotID>0&&linkLevelValue>layerRule.calLevelValue(linkSpot.getLocInfo())){
				    	Spot parentSpot=(Spot) tripMap.getElement(parentSpotID, 0);
				    	Path1 path=tripMap.getPath(parentSpot.getParentPathID());
				    	nextLinkElement=path.returnNextSpot(parentSpot);
						parentSpotID=returnParentSpotID(parentSpot);
				    }
					// Nothing follows the selected spot, so the new spot gets its own chain and is
					// joined behind the selected spot's ancestor at the join level. A failed
					// creatLink falls through to the 0 result.
					if(nextLinkElement==null){
							recurElementID = recursionAddSpot(linkLevelValue, spot);
							int recurLinkElementID = recursionLinkSpot(linkLevelValue, linkSpot);
							boolean isCreatLink = creatLink(recurLinkElementID, recurElementID,linkLevelValue);
							if (isCreatLink) {
								return recurElementID;
							}
					}else{
						Loc nextLinkLoc=new Loc(nextLinkElement.getX(), nextLinkElement.getY());
						// Same duplicate test as above, against the next spot.
						if(UTil.positionEquals(nextLinkLoc,loc)&&elementLevelValue==layerRule.calLevelValue(nextLinkElement.getLocInfo())){
							recurElementID=nextLinkElement.getElementID();
							return recurElementID;
						}
						LocInfo nextMiniLocInfo=getMiniCommonInfo(nextLinkElement, spot);
						String nextMiniLocID=nextMiniLocInfo.getLocID();
						if (nextMiniLocID != null && nextMiniLocID.equals(nextLinkElement.getLocID())) {
							// if the input spot keeps the same parent level value as the next spot
							recurElementID = addSpotToSpot(nextLinkElement, spot, "first");
							return recurElementID;
						}else if(nextMiniLocID != null && nextMiniLocID.equals(spot.getLocID())){
							// if the next spot is a child of the input spot
							recurElementID = spotIsParent(spot, nextLinkElement);
							if (recurElementID == 0) {
								linkLevelValue=layerRule.getNextFuseLevelValue(layerRule.calLevelValue("COUNTRY"),locInfo.getLocGroup());
								if (linkLevelValue == 0) {
									linkLevelValue=elementLevelValue;
								}
								recurElementID = recursionAddSpot(linkLevelValue, spot);
								addSpotToSpot(spot, nextLinkElement, "last");
							}
							return recurElementID;
						}else if(linkLevelValue==layerRule.calLevelValue(linkSpot.getLocInfo())){
							recurElementID = recursionAddSpot(linkLevelValue, spot);
							int recurLinkElementID = recursionLinkSpot(linkLevelValue, linkSpot);
							boolean isCreatLink = creatLink(recurLinkElementID, recurElementID,linkLevelValue);
							if (isCreatLink) {
								return recurElementID;
							}
						}
						// Otherwise the new spot goes between the selected spot and the next one.
						// splitPath first cuts the next spot and what follows it into a separate
						// chain. The new spot is then joined after the selected spot, and the cut
						// chain is joined after the new spot.
						splitPath(nextLinkElement, linkLevelValue);
						miniLevelValue=layerRule.calLevelValue(miniLocInfo);
						linkLevelValue=returnLinkLevelValue(miniLevelValue, linkSpot, spot);
						recurElementID = recursionAddSpot(linkLevelValue, spot);
						int recurLinkElementID = recursionLinkSpot(linkLevelValue, linkSpot);
						boolean isCreatLink = creatLink(recurLinkElementID, recurElementID,linkLevelValue);
						if (isCreatLink) {
							 // The second join uses the level shared by the next spot and the new
							 // spot rather than the one used for the first join.
							 miniLevelValue=layerRule.calLevelValue(nextMiniLocInfo);
							linkLevelValue=returnLinkLevelValue(miniLevelValue, nextLinkElement, spot);
							recurLinkElementID = recursionLinkSpot(linkLevelValue, nextLinkElement);
							isCreatLink = creatLink(recurElementID, recurLinkElementID,linkLevelValue);
                            if(isCreatLink){
                            	return recurElementID;
                            }
						}
					}
					// Reached only after a creatLink call returned false, so 0 tells the caller
					// the spot was not joined.
					recurElementID=0;
				
			}
		}
		return recurElementID;
	}
	
	/**
	 * Creates a new top-level path holding a chain of level spots, one for each fused group entry
	 * whose level does not exceed levelValue, each inside a new child path of the one before. The
	 * spot is then placed at the bottom. For example, group [A fused level 1, B unfused level 2, C
	 * fused level 3] with levelValue 3 gives top path, A, its child path, C, its child path, then
	 * spot. Returns the spot's ID, or the deepest level spot's ID (0 if none) when the move fails.
	 */
	public int recursionAddSpot(int levelValue,Spot spot){
		int tempSpotID = 0;
		Path1 currentPath = createPath(0, 0);
		int tempPathID = currentPath.getPathID();
		LocInfo locInfo=spot.getLocInfo();
		ArrayList<LocInfo> locGroup = locInfo.getLocGroup();
		if (currentPath != null) {
		for (int i = 0; i < locGroup.size(); i++) {		
			LocInfo currentLocInfo = locGroup.get(i);
			int currentLevelValue=layerRule.calLevelValue(currentLocInfo);
			if (levelValue >= currentLevelValue&&currentLocInfo.isFuse()) {
				Spot tempSpot = createLevelSpot(spot, currentLevelValue);
			tempSpotID = tripMap.insertElement(tempPathID, -1, tempSpot);
			tempPathID = createPath(tempSpotID, 0).getPathID();
			}
		}
		if (spot.getElementID() > 0) {
			// A spot that already has an ID is moved rather than reinserted, so the same Spot
			// object, with its child path list, ends up in the new path.
			boolean isMove = moveElement(tempPathID, 0, spot.getElementID());
			if (isMove) {
				tempSpotID = spot.getElementID();
			} 
		} else {
			tempSpotID = tripMap.insertElement(tempPathID, -1, spot);
		}
	  }
		return tempSpotID;
	}

	/**
	 * Returns the ID of spot or of its ancestor whose level equals levelValue, climbing parent
	 * spots while levelValue is greater. If no spot sits exactly at that level, a chain of level
	 * spots up to levelValue is built from the topmost spot reached, and that spot's whole path is
	 * re-hung under the chain's last spot. In that case spot's own ID is returned, or 0 if the
	 * move fails.
	 */
	public int recursionLinkSpot(int levelValue, Spot spot) {
		Spot needToInsertSpot = spot;
		int elementLevelValue = layerRule.calLevelValue(needToInsertSpot.getLocInfo());
		if (levelValue == elementLevelValue) {
		    return spot.getElementID();
		}else{
		while (returnParentSpotID(needToInsertSpot)>0&&levelValue > elementLevelValue) {
			int tempElementID = returnParentSpotID(needToInsertSpot);
			if (tempElementID <= 0) {
				break;
			}
			needToInsertSpot = (Spot) tripMap.getElement(tempElementID, 0);
			elementLevelValue = layerRule.calLevelValue(needToInsertSpot.getLocInfo());
		}
		if (levelValue == elementLevelValue) {
			return needToInsertSpot.getElementID();
		} else {
			int tempElementID = 0;
			Path1 currentPath = createPath(0, 0);
			int tempPathID = currentPath.getPathID();			
			LocInfo locInfo = needToInsertSpot.getLocInfo();
			ArrayList<LocInfo> locGroup = locInfo.getLocGroup();			
			if (currentPath != null) {
				for (int i = 0; i < locGroup.size(); i++) {
					LocInfo currentLocInfo = locGroup.get(i);
					int currentLevelValue=layerRule.calLevelValue(currentLocInfo);
					if (levelValue >= currentLevelValue&&currentLocInfo.isFuse()) {
						Spot tempSpot = createLevelSpot(needToInsertSpot, currentLevelValue);
						tempElementID = tripMap.insertElement(tempPathID, -1, tempSpot);
						tempPathID = createPath(tempElementID, 0).getPathID();
					}
				}
				Path1 oldPath = tripMap.getPath(needToInsertSpot.getParentPathID());
				// When no group entry qualifies, tempElementID stays 0 and movePath targets the
				// map's top-level list instead of a spot.
				boolean isMove = movePath(tempElementID, tempPathID, oldPath.getPathID());
				if (isMove) {
					// The last createPath left an empty child path under the deepest level spot;
					// once the old path sits beside it, that placeholder path is removed.
					if(tripMap.getPath(tempPathID).getElementList().size()==0){
						tripMap.delPath(tempPathID);
					}
					return spot.getElementID();
				} else {
					return 0;
				}
			} else {
				return 0;
			} 
		}
	}

	}
	
	/**
	 * Nests spot under destSpot and returns the inserted or moved ID, or 0 when spot already lies
	 * in a path and destSpot has children. Level spots for the fused group entries after
	 * destSpot's location ID are created or reused on the way down, so spot ends up at its proper
	 * depth. position chooses the first child path or the last one.
	 */
	public int addSpotToSpot(Spot destSpot, Spot spot, String position){
        int elementID = 0;
        String destLocID=destSpot.getLocID();
        // Replaces spot with its topmost Spot ancestor, stopping when a parent lookup yields
        // something that is not a Spot.
        while(spot.getElementID()>0){
        	Object tempObject=tripMap.getElement(returnParentSpotID(spot), 0);
        	if(tempObject instanceof  Spot){
        		spot=(Spot) tempObject;
        	}else{
        		break;
        	}
        }
        LocInfo locInfo = spot.getLocInfo();
        ArrayList<LocInfo> locGroup = locInfo.getLocGroup();       	
        int l=locGroup.size();
       if(destLocID!=null&&l!=0){
        String tmpLocID;
        for(int i=0;i<l;i++){
        LocInfo tmpLocInfo=locGroup.get(i);
        tmpLocID=tmpLocInfo.getLocID();
           if(destLocID.equals(tmpLocID)){
        	  for(int j=i+1;j<l;j++) {
        		  LocInfo levelLocInfo=locGroup.get(j);
        		  if(levelLocInfo.isFuse()){
        			  Spot levelSpot=createSpot(levelLocInfo); 
        			  int m;
        			  ArrayList<Integer>  childrenPathIDList=destSpot.getChildrenPathIDList();
                      m=childrenPathIDList.size();
        			  if (m == 0) {
        				  Path1 levelPath= createPath(destSpot.getElementID(), 0);
        			      elementID = tripMap.insertElement(levelPath.getPathID(),-1, levelSpot);
        			      destSpot=levelSpot;
        			  } else {
        				  // An existing child with the same location ID is reused so that a level
        				  // is not duplicated.
        				  destSpot=returnElmentInParent(destSpot, levelSpot);
        				  Path1 levelPath;
        				  if(destSpot==null){
        					  destSpot=levelSpot;
                        	  // "first" inserts into the first child path with index -1; "last"
                        	  // inserts into the last child path at its final index.
                        	  if (position.equals("first")) {
          					  levelPath=tripMap.getPath(childrenPathIDList.get(0));
          					  elementID= tripMap.insertElement(levelPath.getPathID(),-1, levelSpot);
                        	  }else if(position.equals("last")){
          					  levelPath=tripMap.getPath(childrenPathIDList.get(m-1));
          					  elementID = tripMap.insertElement(levelPath.getPathID(), levelPath.getElementList().size()-1, levelSpot);
                        	  }
        				  }else{
        					  levelPath=tripMap.getPath(destSpot.getParentPathID());
                			  if (position.equals("first")) {
                					  if(levelPath.spotIndexInPath(destSpot.getElementID())>0){
                					  elementID= tripMap.insertElement(levelPath.getPathID(),-1, levelSpot);
                					  }
                			  }else if(position.equals("last")){
                				  int tmpCounter=levelPath.getElementList().size()-1;
                				  if(levelPath.spotIndexInPath(destSpot.getElementID())<tmpCounter){
                					  elementID =  tripMap.insertElement(levelPath.getPathID(),tmpCounter, levelSpot);
                				  }
                			  }
        				  }
        			  }
        		  }
        	  }
           break;
          }
         }
       // Checks destSpot's children for a match by location ID or element ID so that spot is not
       // added twice under the same parent.
       Spot similarSpot=returnElmentInParent(destSpot, spot);
       if(similarSpot==null){
			int m;
			ArrayList<Integer>  childrenPathIDList=destSpot.getChildrenPathIDList();
    	    Path1 path=tripMap.getPath(spot.getParentPathID());
            m=childrenPathIDList.size();
    	    String destSpotLocID=destSpot.getLocID();
            // destSpot has no child paths yet. If spot already lies in a path, that whole path is
            // re-hung under destSpot; otherwise a new child path is made for it.
            if (m == 0) {
            	if(path!=null){
            		movePath(destSpot.getElementID(), 0, path.getPathID());
            	}else{
            	int pathID=createPath(destSpot.getElementID(), 0).getPathID();
			    elementID = tripMap.insertElement(pathID,-1, spot);
            	}
			} else {
				if(path!=null){
					return 0;
				}
				Path1 levelPath;
                if (position.equals("first")) {
					  levelPath=tripMap.getPath(childrenPathIDList.get(0));
					  elementID=spot.getElementID();
					  if(elementID>0){
						  moveElement(levelPath.getPathID(), 0, elementID);
					  }else{
					  elementID= tripMap.insertElement(levelPath.getPathID(),-1, spot);
					  }
        	  }else if(position.equals("last")){
					  levelPath=tripMap.getPath(childrenPathIDList.get(m-1));
					  elementID=spot.getElementID();
					  if(elementID>0){
						  moveElement(levelPath.getPathID(), levelPath.getElementList().size()-1, elementID);
					  }else{
					  elementID = tripMap.insertElement(levelPath.getPathID(), levelPath.getElementList().size()-1, spot);
					  }                			 
        	  }
            }
       }else{
    	   Path1 levelPath=tripMap.getPath(similarSpot.getParentPathID());
		   Path1 path=tripMap.getPath(spot.getParentPathID());
    	   if(path!=null){
    		   return 0;
    	   }
    	   // With a matching child, "first" acts only when spotIndexInPath puts the match after
    	   // index 0, and "last" only when it is before the final index.
    	   if (position.equals("first")) {
           if(levelPath.spotIndexInPath(similarSpot.getElementID())>0){
        	  elementID=spot.getElementID();
        	 if(elementID>0){
				moveElement(levelPath.getPathID(), 0, elementID);
				}else{
		        elementID= tripMap.insertElement(levelPath.getPathID(),-1, spot);
				}
           }
    	   }
        else if(position.equals("last")) {
        	int tmpCounter=levelPath.getElementList().size()-1;
        	if(levelPath.spotIndexInPath(similarSpot.getElementID())<tmpCounter){
         	  elementID=spot.getElementID();
         	 if(elementID>0){
 				moveElement(levelPath.getPathID(), tmpCounter, elementID);
 				}else{
 		        elementID= tripMap.insertElement(levelPath.getPathID(),tmpCounter, spot);
 				}
            }
         }
       }
      }
    return elementID;
}
		
	/**
	 * Searches each child path of element, reading every second entry as a spot. The first pass
	 * matches sonElement's location ID and runs only when that ID is not null; the second matches
	 * its element ID and runs only when that ID is positive. Returns the first match, or null.
	 */
	public Spot returnElmentInParent(Spot element,Spot sonElement ){
		Spot returnElement = null;   
		String locID=sonElement.getLocID();
		int elementID=sonElement.getElementID(); 
		if (locID != null) {
			ArrayList<Integer> childrenPathIDList = element.getChildrenPathIDList();
			for (int i = 0; i < childrenPathIDList.size(); i++) {
				Path1 path = getTripMap().getPath(childrenPathIDList.get(i));
				ArrayList<Element1> elementList = path.getElementList();
				for (int j = 0; j < elementList.size(); j += 2) {
					if (locID.equals(((Spot) elementList.get(j)).getLocID())) {
						returnElement = (Spot) elementList.get(j);
						return returnElement;
					}					
				}			
			}
		}
		if(elementID>0){
			ArrayList<Integer> childrenPathIDList = element.getChildrenPathIDList();
			for (int i = 0; i < childrenPathIDList.size(); i++) {
				Path1 path = getTripMap().getPath(childrenPathIDList.get(i));
				ArrayList<Element1> elementList = path.getElementList();
				for (int j = 0; j < elementList.size(); j += 2) {
					if (elementID==(elementList.get(j)).getElementID()) {
						returnElement = (Spot) elementList.get(j);
						return returnElement;
					}					
				}			
			}
	      }
		return returnElement;
	}
	
	/**
	 * Removes the element spotID from its path, repairs the traces around it and selects the
	 * element that takes its place, returning that element or null. The selection is cleared
	 * first, so it stays 0 when nothing is reselected. A middle spot loses both of its traces and
	 * a new trace joins its neighbours; a last spot loses its incoming trace; a first spot loses
	 * its outgoing trace; a lone spot is removed together with its path.
	 */
	public Element1 deleSpot(int spotID) {
		Element1 returnElement = null;
		Object objElement = tripMap.getElement(spotID, 0);
		tripMap.setSelectedElementID(0);		
		if (spotID != 0) {
			// A lookup can return the map itself, which this method does not delete.
			if(objElement!=null&&!(objElement instanceof TripMap)){
					if (objElement instanceof Element1) {
					Element1 needToDeleSpot = (Element1) objElement;					 
					int parentPathID = needToDeleSpot.getParentPathID();
					Path1 currentPath = tripMap.getPath(parentPathID);
					Element1 preTrace = currentPath.returnPreTrace(needToDeleSpot);											
					if (preTrace != null) {
						Element1 preSpot=currentPath.returnPreSpot(needToDeleSpot);
						returnElement = preSpot;
						Element1 nextTrace= currentPath.returnNextTrace(needToDeleSpot);
						if(nextTrace==null){
							tripMap.delElement(preTrace.getElementID(), parentPathID);
							tripMap.delElement(spotID, parentPathID);
							tripMap.setSelectedElementID(returnElement.getElementID());
						}else{
						   Element1	nextSpot = currentPath.returnNextSpot(needToDeleSpot);
						   tripMap.delElement(nextTrace.getElementID(), parentPathID);
						   tripMap.delElement(preTrace.getElementID(), parentPathID);
						   tripMap.delElement(spotID, parentPathID);
						   // The replacement trace runs from the previous spot to the next one, so
						   // the path stays connected after the removal.
						   tripMap.creatTrace(preSpot.getElementID(), nextSpot.getElementID(), parentPathID);
						   tripMap.setSelectedElementID(returnElement.getElementID());  	
						}
	                } else {
	                	Element1 nextTrace=currentPath.returnNextTrace(needToDeleSpot);
	                	if (nextTrace != null) {
		                	Element1 nextSpot= currentPath.returnNextSpot(needToDeleSpot);
		                	returnElement = nextSpot;
		                	tripMap.delElement(nextTrace.getElementID(), parentPathID);
		                	tripMap.delElement(spotID, parentPathID);
		                	tripMap.setSelectedElementID(returnElement.getElementID());
			            }else{
			            	// A lone spot's parent spot, if there is one, becomes the selection;
			            	// at the top level nothing is selected.
			            	int parentSpotID = currentPath.getParentSpotID();
							if (parentSpotID == 0) {
								returnElement = null;
								tripMap.delElement(spotID, parentPathID);
								tripMap.delPath(parentPathID);
							} else {
								Object objParentSpot = tripMap.getElement(parentSpotID, 0);
								if (objParentSpot instanceof Element1) {
									Element1 parentSpot = (Element1) objParentSpot;
									returnElement = parentSpot;
									tripMap.delElement(spotID, parentPathID);
									tripMap.delPath(parentPathID);
									tripMap.setSelectedElementID(returnElement.getElementID());
								} else {
									tripMap.delElement(spotID, parentPathID);
								}
							}
			            }
					}	
				}
			}
		}
		return returnElement;
	}

	
	/**
	 * Moves element elementID from its current path into path pathID, just after the position
	 * spotIndexInPath reports for preElementID, and updates its parent path ID. Returns true once
	 * it has been removed from its old list. Moving a spot into one of its own child paths is
	 * refused.
	 */
	public boolean moveElement(int pathID ,int preElementID ,int elementID ){
		boolean isComplete=false;
		Path1 path =tripMap.getPath(pathID);
		Element1 element=(Element1) tripMap.getElement(elementID, 0);
		// The old path's list is read before setParentPathID changes the element's parent; looking
		// it up afterwards would return the destination path.
		Path1 parentPath=tripMap.getPath(element.getParentPathID());
		ArrayList<Element1> elementList=parentPath.getElementList();
		if(path.getParentSpotID()==elementID){
			isComplete=false;
		}else{
		if (path != null) {
			int preElementIndex = path.spotIndexInPath(preElementID);
			element.setParentPathID(pathID);
			path.getElementList().add(preElementIndex + 1, element);
			for (int i = 0; i < elementList.size(); i++) {
				if (elementID == elementList.get(i).getElementID()) {
					elementList.remove(i);
					isComplete = true;
					break;
				}
			}
		}
		}
		return isComplete;	
	}
	
	/**
	 * Re-hangs path pathID, with its contents, under destSpotID, or under the top-level list when
	 * destSpotID is 0, placed relative to prePathID. It is then removed from its previous owner's
	 * list. Returns true when the path already hangs there or was moved. pathID 0, a trace as
	 * destination, or a destination lying directly in the moved path gives false.
	 */
	public boolean movePath(int destSpotID, int prePathID, int pathID) {
		boolean isComplete=false;
		if(pathID!=0){
		 Path1 path=tripMap.getPath(pathID);
		 if(destSpotID==path.getParentSpotID()){
			isComplete=true; 
		}else{
        int parentSpotID=path.getParentSpotID();
		Spot element=null;
		Spot spot = null;
		Element1  destSpot=null;
		if(destSpotID>0){
			destSpot=(Element1) tripMap.getElement(destSpotID, 0);
		}
		
		if (parentSpotID > 0) {
			element = (Spot)tripMap.getElement(parentSpotID, 0);
		}
		if (parentSpotID > 0) {
			spot = (Spot) tripMap.getElement(parentSpotID, 0);
		}
		if (parentSpotID > 0) {
			Spot parentSpot = spot;
			if (destSpotID > 0) {
				if (destSpot.getParentPathID() != pathID&&destSpot.getElementType()!="TRACE") {
					path.setParentSpotID(destSpotID);
					((Spot) destSpot).insertPathID(prePathID, pathID);
					parentSpot.delPathID(pathID);
					isComplete = true;
				}
			} else if (destSpotID == 0) {
				path.setParentSpotID(0);
				tripMap.insertPathID(prePathID, pathID);
				parentSpot.delPathID(pathID);
				isComplete = true;
			}
		} else if (parentSpotID == 0) {
			// For example, a top-level path moved to spot 7 gets parent ID 7, is added to spot 7's
			// child list and is deleted from the map's top-level list.
			if (destSpotID > 0) {
				if (destSpot.getParentPathID() != pathID&&destSpot.getElementType()!="TRACE") {
					path.setParentSpotID(destSpotID);
					((Spot) destSpot).insertPathID(prePathID, pathID);
					tripMap.delPathID(pathID);
					isComplete = true;
				}
			}
		}
	  }
	}
		return isComplete;	
	}

	/**
	 * Cuts the path holding nextLinkSpot just before it. A new top-level chain of level spots up
	 * to linkLevelValue is built from nextLinkSpot's group, and nextLinkSpot is inserted at its
	 * bottom. Then, one level at a time moving upward, everything after the previous spot in the
	 * old path is moved into the matching new path.
	 */
	public void splitPath(Spot nextLinkSpot,int linkLevelValue){
	Path1 parentPath=	tripMap.getPath(nextLinkSpot.getParentPathID());
	Spot linkSpot=(Spot) parentPath.returnPreSpot(nextLinkSpot);
	Element1 originElement=nextLinkSpot;
	Path1 currentPath = createPath(0, 0);
	int tempPathID = currentPath.getPathID();
	LocInfo locInfo =nextLinkSpot.getLocInfo();
	ArrayList<LocInfo> locGroup = locInfo.getLocGroup();
	int tempElementID;	
	if (currentPath != null) {
		for (int i = 0; i < locGroup.size(); i++) {
			LocInfo currentLocInfo = locGroup.get(i);
			int currentLevelValue = layerRule.calLevelValue(currentLocInfo);
			if (linkLevelValue >= currentLevelValue && currentLocInfo.isFuse()) {
				Spot tempSpot = createLevelSpot(nextLinkSpot, currentLevelValue);
				tempElementID = tripMap.insertElement(tempPathID, -1, tempSpot);
				tempPathID = createPath(tempElementID, 0).getPathID();
			}
		}
	 }
	tempElementID = tripMap.insertElement(tempPathID, -1, nextLinkSpot);
	int linkElementID=linkSpot.getElementID();
	int nextLinkElementID=tempElementID;
	// Both cursors climb one parent per step, and the loop stops when either reaches the top or
	// linkLevelValue falls below the current nextLinkSpot's level.
	while(linkElementID>0&&nextLinkElementID>0&&linkLevelValue>=layerRule.calLevelValue(nextLinkSpot.getLocInfo())){
		 linkSpot=(Spot) tripMap.getElement(linkElementID, 0);
		 nextLinkSpot=(Spot) tripMap.getElement(nextLinkElementID, 0);
		 Path1 linkPath=tripMap.getPath(linkSpot.getParentPathID());
		 Path1 newPath=tripMap.getPath(nextLinkSpot.getParentPathID());
		 ArrayList<Element1> elementList=linkPath.getElementList();
		 int l=elementList.size();
		 for(int i=0; i< l; i++){
			 if(elementList.get(i).getElementID()==linkSpot.getElementID()){
		         if(i+2<l){
		        	 // At the deepest level the entry two places on is nextLinkSpot itself, which
		        	 // is already inserted into the new path, so it and the trace before it are
		        	 // dropped from the old list instead of moved. At higher levels the following
		        	 // trace is re-pointed at the new level spot instead.
		        	 if(elementList.get(i+2).equals(originElement)){
		        		 elementList.remove(elementList.get(i+1));
		        		 elementList.remove(originElement);
		        	 }else{
		        		 ((Trace)elementList.get(i+1)).setInSpotID(nextLinkSpot.getElementID());
		        	 }
		         }
		         int j=i+1;
		         // Each removal shifts the rest down, so j stays fixed and the loop ends when the
		         // old list has been cut back to index i.
		         while (j<elementList.size()) {
		        	 Element1 tmpElement=elementList.get(j);
		        	 tmpElement.setParentPathID(newPath.getPathID());
		        	 newPath.getElementList().add(tmpElement);
		        	 elementList.remove(tmpElement);
		         }
		        break; 
		 }
		 }
		linkElementID = returnParentSpotID(linkSpot);
		nextLinkElementID=returnParentSpotID(nextLinkSpot);
	}
	}
		
	/**
	 * Falls back to an empty LocInfo so callers can read its ID without testing for null.
	 */
	private LocInfo getMiniCommonInfo(Spot spotA, Spot spotB) {
		ArrayList<LocInfo> commonLevelGroup = getCommonGroup(spotA, spotB);
		LocInfo miniCommonLocInfo = getMinGroup(commonLevelGroup);
		if (miniCommonLocInfo == null) {
			miniCommonLocInfo = new LocInfo();
		}
		return miniCommonLocInfo;
	}

	/**
	 * Collects fused entries that both spots' groups contain, in spotA's order. It then adds
	 * spotB's own info if spotA's group holds it as a fused entry, and spotA's info if spotB's
	 * group holds it. Example: A is Y with group [X], B is Z with group [X, Y], all fused; the
	 * result is [X, Y], so the smallest common entry is A's own location.
	 */
	private ArrayList<LocInfo> getCommonGroup(Spot spotA, Spot spotB) {
		ArrayList<LocInfo> group=new ArrayList<LocInfo>();
		LocInfo locInfoA = spotA.getLocInfo();
		LocInfo locInfoB = spotB.getLocInfo();
		ArrayList<LocInfo> LocGroupA = locInfoA.getLocGroup();
		ArrayList<LocInfo> LocGroupB = locInfoB.getLocGroup();
		String locID;
		for (int i = 0, l = LocGroupA.size(); i < l; i++) {
			locID = LocGroupA.get(i).getLocID();
			for (int j = 0, m = LocGroupB.size(); j < m; j++) {
				if (locID.equals(LocGroupB.get(j).getLocID())) {
					if (LocGroupA.get(i).isFuse() && LocGroupB.get(j).isFuse()) {
						group.add(LocGroupB.get(j));
						break;
					}
				}
			}
		}
		
		for (int i = 0, l = LocGroupA.size(); i < l; i++) {
			locID = LocGroupA.get(i).getLocID();
			if (locID != null && locID.equals(locInfoB.getLocID())) {
				if (LocGroupA.get(i).isFuse()) {
					group.add(locInfoB);
					break;
				}
			}
		}
		for (int i = 0, l = LocGroupB.size(); i < l; i++) {
			locID = LocGroupB.get(i).getLocID();
			if (locID != null && locID.equals(locInfoA.getLocID())) {
				if (LocGroupB.get(i).isFuse()) {
					group.add(locInfoA);
					break;
				}
			}
		}
		return group;
		
	}

	/**
	 * Scans from the end and returns the last fused entry, or null for an empty list or one with
	 * no fused entry.
	 */
	private LocInfo getMinGroup(ArrayList<LocInfo> groups) {
		LocInfo info = null;
		int l = groups.size();
		if (l > 0) {
			for (int i = l; i > 0; i--) {
				LocInfo locInfo = groups.get(i - 1);
				if (locInfo.isFuse()) {
					info = locInfo;
					break;
				}
			}
		}
		return info;
	}

	/**
	 * Picks the join level. With no shared level (0) it uses the "COUNTRY" level. Otherwise it
	 * takes the next fused level after the shared one, first from element's group and then from
	 * linkElement's group. Failing both, it uses the larger of the two spots' own levels, so
	 * levels 5 and 3 give 5.
	 */
	private int returnLinkLevelValue(int miniLevelValue, Spot linkElement,Spot element) {
		LocInfo locInfo = element.getLocInfo();
		int elementLevelValue = layerRule.calLevelValue(locInfo);
		int linkElementLevelValue = layerRule.calLevelValue(linkElement.getLocInfo());
		int linkLevelValue;
		if (miniLevelValue == 0) {

			linkLevelValue = layerRule.calLevelValue("COUNTRY");

		} else {
			linkLevelValue = layerRule.getNextFuseLevelValue(miniLevelValue, locInfo.getLocGroup());
			
			if (linkLevelValue == 0) {

				linkLevelValue = layerRule.getNextFuseLevelValue(miniLevelValue, linkElement.getLocInfo().getLocGroup());
			}
			if (linkLevelValue == 0) {

				if (linkElementLevelValue > elementLevelValue) {
					linkLevelValue = linkElementLevelValue;
				} else {
					linkLevelValue = elementLevelValue;
				}

			}

		}
		return linkLevelValue;
	}

	/**
	 * Builds a detached spot for the group entry at levelValue. Its info is a deep copy of that
	 * entry whose own group holds copies of the entries before it. If several entries have that
	 * level the last one wins; if none has it, null is returned. The copies keep the level spot
	 * from sharing LocInfo objects with leafElement.
	 */
	private Spot createLevelSpot(Spot leafElement, int levelValue) {
		Spot tempSpot = null;
		LocInfo leafElementLocInfo = (LocInfo) UTil.depthClone(leafElement.getLocInfo());
		ArrayList<LocInfo> locGroup = leafElementLocInfo.getLocGroup();
		for (int i = 0; i < locGroup.size(); i++) {
			LocInfo currentLocInfo = locGroup.get(i);
		if (layerRule.calLevelValue(currentLocInfo)==levelValue) {
			ArrayList<LocInfo> tempLocGroup = new ArrayList<LocInfo>();
			for (int j = 0; j < i; j++) {
				tempLocGroup.add((LocInfo) UTil.depthClone(locGroup.get(j)));
			}
			LocInfo tempLocInfo = (LocInfo) UTil.depthClone(currentLocInfo);
			tempLocInfo.setLocGroup(tempLocGroup);
			tempSpot = createSpot(tempLocInfo);
		 }
		}
		return tempSpot;
    }

 	/**
 	 * Joins two chains with a trace. Each spot is first raised to its ancestor at levelValue,
 	 * stopping at the top. A trace from A to B is inserted into A's path at the index
 	 * spotIndexInPath gives for A. B and every element left in B's old path are then moved in
 	 * order behind the trace, and the emptied path is deleted. Returns false when either lookup
 	 * yields the map itself or the first move fails.
 	 */
 	private boolean creatLink(int spotA_ID, int spotB_ID, int levelValue) {
		boolean isComplete = false;
		Object linkLevelObjectA = tripMap.getElement(spotA_ID, 0);
		Object linkLevelObjectB = tripMap.getElement(spotB_ID, 0);
		if (linkLevelObjectA instanceof TripMap || linkLevelObjectB instanceof TripMap) {
		} else {
			Spot linkLevelElementA = (Spot) linkLevelObjectA;
			Spot linkLevelElementB = (Spot) linkLevelObjectB;
			if (levelValue != 0) {
				// The climb ends at a non-Spot lookup, which is what a top-level spot's parent ID
				// 0 yields here.
				while (levelValue > layerRule.calLevelValue(linkLevelElementA.getLocInfo())&&linkLevelElementA.getElementID()>0) {
					int parentSpotIDA = returnParentSpotID(linkLevelElementA);
					Object tempObject=tripMap.getElement(parentSpotIDA,0);
					 if(tempObject instanceof  Spot){
						 linkLevelElementA = (Spot) tempObject;
					 }else{
					    	break;
					 }
				}
				while (levelValue > layerRule.calLevelValue(linkLevelElementB.getLocInfo())&&linkLevelElementB.getElementID()>0) {
					int parentSpotIDB = returnParentSpotID(linkLevelElementB);
					Object tempObject=tripMap.getElement(parentSpotIDB,0);
					 if(tempObject instanceof  Spot){
						 linkLevelElementB = (Spot) tempObject;
					 }else{
					    	break;
					 }
				}
			}

			int parentPathID = linkLevelElementB.getParentPathID();
			Path1 needToDeletePath = tripMap.getPath(parentPathID);
			Trace preTrace_ = new Trace();
			preTrace_.setInSpotID(linkLevelElementA.getElementID()); 
			preTrace_.setOutSpotID(linkLevelElementB.getElementID()); 
			Path1 linkPath=tripMap.getPath(linkLevelElementA.getParentPathID());	
			int elementIndex=linkPath.spotIndexInPath(linkLevelElementA.getElementID());
			int linkTraceID =tripMap.insertElement(linkLevelElementA.getParentPathID(),elementIndex,preTrace_);
			//move elementB and its successors behind the new trace
			boolean isMove = moveElement(linkPath.getPathID(), linkTraceID,linkLevelElementB.getElementID());  
			if (isMove) {
				int preElementID = linkLevelElementB.getElementID(); 
				int elementID;
				ArrayList<Element1> elementList = needToDeletePath.getElementList();
				int i = 0;
				// moveElement removes each moved element from this list, so index i stays at the next one
				while (i < elementList.size()) {
					elementID=(elementList.get(i)).getElementID();	
					moveElement(linkPath.getPathID(), preElementID,elementID);
					preElementID=elementID;
				}
				tripMap.delPath(needToDeletePath.getPathID());
               	isComplete = true;
		    } 	
		}
		return isComplete;
	}
	
	
	public String toJSON_(){
        return null;
	}
	
	public Element1 formatTripMapData(){
		return null;
	}
	
	/**
	 * Gives 0 for an element in a top-level path; every upward walk in this class uses that as its
	 * stop value.
	 */
	public int returnParentSpotID(Element1 element){
		int parentPathID=element.getParentPathID();
		Path1 parentPath=tripMap.getPath(parentPathID);
		return parentPath.getParentSpotID(); 
	}
	
	/**
	 * Walks up from sonSpot's parent comparing location IDs and returns the ID of the first
	 * ancestor whose ID equals parentSpot's, or 0 at the top; sonSpot itself is not compared.
	 */
	public int spotIsParent(Spot parentSpot, Spot sonSpot) {
		int parentElementID=0;
		int parentSpotID = returnParentSpotID(sonSpot);
		while(parentSpotID > 0){
			Spot parentElement = (Spot) tripMap.getElement(parentSpotID, 0);
			String parentLocID = parentElement.getLocID();
			if (parentLocID.equals(parentSpot.getLocID())) {
				parentElementID = parentElement.getElementID();
				break;
			}
			parentSpotID = returnParentSpotID(parentElement);
		}
			return parentElementID;
	}
	
	/**
	 * Returns the spot after element in its path. At the end of a path it retries from the parent
	 * spot's place in its own path, climbing until a next spot turns up or a top-level path ends
	 * with null.
	 */
	public Spot returnNextLinkSpot(Element1 element) {
		Path1 parentPath=tripMap.getPath(element.getParentPathID());
		Spot nextSpot=parentPath.returnNextSpot(element);  
		while(nextSpot==null) {
				int parentSpotID = parentPath.getParentSpotID();
				if(parentSpotID<=0){
					break;
				}
				Element1 parentSpot = (Element1)tripMap.getElement(parentSpotID, 0);
				parentPath=tripMap.getPath(parentSpot.getParentPathID());
				nextSpot=parentPath.returnNextSpot(parentSpot);  
		}
		return nextSpot;
	}
	
}
