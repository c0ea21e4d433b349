/*
 * Builds and edits a nested trip map. The TripMap holds paths, and each path is an element list
 * that insertElement keeps as spot, trace, spot; a spot can own child paths. To add a spot, the
 * code compares its location group with the selected spot, that spot's successor, or the map's
 * first element. layerRule level values pick the level at which to connect them; the code then
 * builds chains of level spots, splits or moves paths, and joins spots with distance-carrying
 * traces. selectedElementID is shared state where 0 means no selection, and adds, deletes and the
 * import loop read or reset it.
 */
package com.braravik.controll;

import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.AlternativeSight;
import com.braravik.entity.Distance;
import com.braravik.entity.Element;
import com.braravik.entity.Figure;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.entity.Path;
import com.braravik.entity.Photo;
import com.braravik.entity.PointSet;
import com.braravik.entity.RefExtend;
import com.braravik.entity.Statistics;
import com.braravik.entity.Summary;
import com.braravik.entity.TripMap;
import com.braravik.entity.TrivalDataTime;
import com.braravik.model.BigSightRule;
import com.braravik.model.LayerRlue;
import com.braravik.util.TCUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * TripMap相关的操作类
 * */
public class TripMapController
{

	/**
	 * Element列表
	 * */
    ArrayList<Element> elements=new ArrayList<Element>();
    
    /**分层规则*/
    private LayerRlue layerRule;

    /**主题*/
    private TripMap tripMap;
    
    /**
     * ID of the element that new spots are attached after. 0 means none, and addSpotWithDistance
     * then works against the first element of the map. deleSpot, createTripMap and the undo/redo
     * helpers set it, and deleSpot clears it to 0 before deciding what to select.
     */
    private int selectedElementID;

    /**
     * 构造函数
     * */
    public TripMapController()
    {

    }

    /**
     * 构造函数
     * @param userID String 用户ID
     * @param figure Figure  Figure对象
     * */
    public TripMapController(String userID,Figure figure)
    {

        // Every level-value lookup and placement decision below goes through this rule. A
        // controller made with the no-argument constructor has neither a rule nor a map until the
        // setters supply them.
        layerRule = new LayerRlue(new BigSightRule());
        tripMap = new TripMap(userID,figure);
        // A fresh list that serializeTripMap clears and refills on each call.
        elements=new ArrayList<Element>();

    }

    /**
     * 构造函数,设置已有的TripMapID与TopicID
     * @param userID String 用户ID
     * @param figure Figure  Figure对象
     * @param tripMapID String 主题地图ID
     * @param topicID String 主题ID
     * */
    public TripMapController(String userID,Figure figure, String tripMapID, String topicID)
    {

        layerRule = new LayerRlue(new BigSightRule());
        tripMap = new TripMap(userID,figure);

        // Applied after construction, so the controller edits a map that keeps an already known
        // trip map and topic identity.
        tripMap.setTripMapID(tripMapID);
        tripMap.setTopicID(topicID);
        elements=new ArrayList<Element>();

    }

    /**
     * 获取Element列表
     * @return Element列表
     * */
    public ArrayList<Element> getElements() {
		// Returns the field itself, the same list serializeTripMap clears and fills, so its
		// contents change on the next serialization.
		return elements;
	}
    
    /**
     * 设置Element列表
     * @param elements Element列表
     * */
	public void setElements(ArrayList<Element> elements) {
		// The list passed here becomes the target that serializeTripMap clears and appends to.
		this.elements = elements;
	}
	
	/**
	 * 获取分层规则
	 * @return 返回分层规则
	 * */
	public LayerRlue getLayerRule() {
		return layerRule;
	}
	
	/**
	 * 设置分层规则
	 * @param layerRule LayerRlue 分层规则
	 * */
	public void setLayerRule(LayerRlue layerRule) {
		this.layerRule = layerRule;
	}
	
	/**
	 * 设置TripMap
	 * @param tripMap TripMap对象
	 * */
	public void setTripMap(TripMap tripMap) {
		// Replaces the whole map that every other method reads; selectedElementID is left as it
		// was.
		this.tripMap = tripMap;
	}
	
	/**
	 * 获取TripMap
	 * @return 返回TripMap对象
	 * */
	public TripMap getTripMap() {
		return this.tripMap;
	}
	
	/**
	 * 获取被选中的ElementID
	 * @return 返回被选中的ElementID
	 * */
	public int getSelectedElementID() {
		return selectedElementID;
	}
	
	/**
	 * 设置被选中的ElementID
	 * @param selectedElementID 被选中的ElementID
	 * */
	public void setSelectedElementID(int selectedElementID) {
		// No check is made here; addSpotWithDistance later fetches the element with this ID and
		// uses it as the spot to attach after.
		this.selectedElementID = selectedElementID;
	}
	
	
	//---------------------------创建主题地图-----------------------------------
	
    /**
     * 创建path
     * @param parentSpotID 所属SpotID
     * @param prePathID 上一PathID
     * @return 新增的Path对象
     * */
    private Path createPath(int parentSpotID, int prePathID)
    {
        // Appends a new path to the map to get its ID. It then registers that ID either among the
        // map's top-level child paths (parentSpotID 0) or among the given spot's child paths, next
        // to prePathID. Every caller in this class passes 0 for prePathID.
        Path path = new Path();
        int pathID = this.tripMap.appendPath(path);
        if (parentSpotID == 0)
        {
        	this.tripMap.insertPathID(prePathID,pathID);
        }
        else
        {
        	// Spots are fetched by ID with the same getElement(id, 0) form used throughout this
        	// class.
        	Element spot = (Element) this.tripMap.getElement(parentSpotID, 0);
	        spot.insertPathID(prePathID,pathID);
        }
        // The back-reference lets returnParentSpotID climb from the path to its owning spot; 0
        // marks a top-level path.
        path.setParentSpotID(parentSpotID);
        return path;
    }

    /**
     * 创建Spot
     * @param locInfo LocInfo对象
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 新建Element对象
     * */
    public Element createSpot(LocInfo locInfo,String startTime,String endTime)
    {

    	// The day number is measured from the deepest first descendant of the map's first element,
    	// which gotRealFirstElment reaches by following first child paths.
    	Element firstSpot = this.gotFirstElement();
    	Element realFirstSpot = this.gotRealFirstElment(firstSpot);
        int dayNum = 0;
        // Only the date part is parsed. DateFormat.parse reads from the start of the string and
        // ignores trailing text, so a full date-time string also parses, to midnight of its day.
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        Date date2 = null;

        try
        {
            if(realFirstSpot != null)
            {
                String lastSpotStartTime = realFirstSpot.getStartTime();
                if(lastSpotStartTime!=null)
                {
                    // The first 10 characters are the yyyy-MM-dd date, so the stored start time
                    // must be at least that long.
                    String shortLastSpotStartTime = lastSpotStartTime.substring(0, 10);
                    date1 = shortDateFormat.parse(shortLastSpotStartTime);
                }
            }
            if(startTime != null)
            {
                date2 = shortDateFormat.parse(startTime);
            }

        }
        catch (ParseException e)
        {
            // A parse failure only prints the stack trace; the date it was meant to fill stays
            // null, and dayNum follows the rules below.
            e.printStackTrace();
        }

        // With no earlier spot (or no readable start for it) but a readable start for the new
        // spot, the new spot counts as day 1. With no readable startTime, dayNum stays 0.
        if(date1 == null && date2 != null){dayNum = 1;}
        if(date1 != null && date2 != null)
        {
            // Whole days between the two midnights, plus one. A first spot on day D and a new spot
            // on day D+3 give (3 × 86,400,000 ms) / 86,400,000 + 1 = 4; the same day gives 1.
            dayNum = (int)((date2.getTime() -date1.getTime())/(24*3600*1000)+1);
        }

        Element spot = null;
        // A spot is built only when the location and both times are present and non-empty.
        // Otherwise null is returned, which addSpotWithDistance turns into 0.
        if (locInfo != null&&startTime!=null&&!startTime.equals("")&&endTime!=null&&!endTime.equals(""))
        {
            spot = new Element(locInfo,startTime,endTime);
        }

        if (spot != null) spot.setDaynum(dayNum);
        return spot;
    }

    /**
     * 创建Spot
     * @param locInfo LocInfo对象
     * @return 新建Element对象
     * */
    public Element createSpot(LocInfo locInfo)
    {

        // This overload carries no times and no day number; createLevelSpot and addSpotToSpot use
        // it for the region spots they make from a location group.
        Element spot = null;
        if (locInfo != null)
        {
            spot = new Element(locInfo);
        }

        return spot;
    }

    /**
     * 为TripMap增加Spot，附带有两点距离信息
     * @param spot Element对象
     * @return 返回增加Spot的ID
     * */
    public int addSpotWithDistance(Element spot)
    {
        // A null spot, such as createSpot returns for missing times, is rejected with 0, the same
        // value used for a failed add.
        if (spot == null)
        {
            return 0;
        }

        LocInfo locInfo = spot.getLocInfo();
        // elementLevelValue is compared with existing spots' level values to decide whether a
        // match is the same spot at the same level.
        int elementLevelValue = layerRule.calLevelValue(locInfo); // 增加 Spot 的层级
        int slectElementID=getSelectedElementID();
        // Without a selection, the new spot is placed before the map's first element and the trace
        // runs from the new spot to it. With a selection, it is placed after the selected spot
        // and, where one exists, before its successor.
        if(slectElementID==0)
        {
        	//没有选中
            if (tripMap.getPathList().size() <= 0)
            {
                // An empty map has nothing to link to, so the spot only needs its own chain of
                // level spots.
                int recurElementID = addSpotAsFirst(spot, layerRule, locInfo, elementLevelValue);
                return recurElementID;
            }
            Element nextLinkSpot= gotFirstElement();
            // Same place at the same level means the spot already exists as the first element, so
            // its ID is returned and nothing changes.
            if (TCUtil.spotEquals(nextLinkSpot, spot) == true && elementLevelValue == layerRule.calLevelValue(nextLinkSpot.getLocInfo()))
            {
                return nextLinkSpot.getElementID(); // 该元素已存在，无需再建
            }

            // getMiniCommonInfo yields the innermost fused region the two spots share, or a new
            // empty LocInfo, so the ID checks below only guard against null.
            LocInfo nextMiniLocInfo = getMiniCommonInfo(nextLinkSpot, spot);
            String nextMiniLocID = nextMiniLocInfo.getLocID();

            // The first element's own location is the shared region, so it contains the new spot,
            // and the new spot's chain is filed under it as its first child.
            if (nextMiniLocID != null && nextMiniLocID.equals(nextLinkSpot.getLocID()))
            {

                int recurElementID = addSpotToSpot(nextLinkSpot, spot, "first");
                return recurElementID;
            }

            // The new spot's location is the shared region, so it contains the first element. An
            // ancestor of the first element with the same location ID is reused if one exists.
            // Otherwise the new spot gets its own chain and the first element's top-level chain is
            // moved under it as the last child.
            if (nextMiniLocID != null && nextMiniLocID.equals(spot.getLocID()))
            {

                int elementID = spotIsParent(spot, nextLinkSpot);
                if (elementID == 0)
                {
                    // The chain is cut at the first fused level after the country level in the
                    // spot's group. If getNextFuseLevelValue finds none (0), the spot's own level
                    // is used.
                    int linkLevelValue = layerRule.getNextFuseLevelValue(layerRule.calLevelValue("COUNTRY"), locInfo.getLocGroup());
                    if (linkLevelValue == 0)
                    {
                        linkLevelValue = elementLevelValue;
                    }
                    elementID = recursionAddSpot(linkLevelValue, spot);
                    addSpotToSpot(spot, nextLinkSpot, "last");

                }
                return elementID;
            }

            // Neither contains the other, so they are joined by a trace at linkLevelValue, which
            // returnLinkLevelValue derives from the level of their shared region.
            LocInfo miniLocInfo = getMiniCommonInfo(spot, nextLinkSpot);
            int miniLevelValue = layerRule.calLevelValue(miniLocInfo);

            int linkLevelValue = returnLinkLevelValue(miniLevelValue, nextLinkSpot, spot);

            // When this test is false, or the link inside fails, control reaches the identical
            // sequence after this block, which runs the same four steps again.
            if (linkLevelValue == layerRule.calLevelValue(nextLinkSpot.getLocInfo())) // 判断 NextLinkSpot
            // 的层级值是否等于
            // LinkLevelValue 的层级值
            {
                // The distance is measured between the two leaf spots, even when the trace ends up
                // between their ancestors at linkLevelValue.
                int distance = gotDistanceBetween2Spot(spot, nextLinkSpot);
                // recursionAddSpot returns the new spot's own ID after hanging it below level
                // spots for each qualifying fused region in its group.
                int recurElementID = recursionAddSpot(linkLevelValue, spot);
                // recursionLinkSpot returns the ID of the first element or of its ancestor at
                // linkLevelValue, creating a level chain above it when no such ancestor exists.
                int recurLinkElementID = recursionLinkSpot(linkLevelValue, nextLinkSpot);
                // The new spot is passed as A, so createLinkWithDistance inserts the trace after
                // it and moves the first element's path behind that trace.
                boolean linkFlag = createLinkWithDistance(recurElementID, recurLinkElementID, linkLevelValue, distance,
                        "CAR");
                if (linkFlag == true) // 增加 Spot 成功
                {
                    return recurElementID;
                }
            }
            int distance = gotDistanceBetween2Spot(spot, nextLinkSpot);
            int recurElementID = recursionAddSpot(linkLevelValue, spot);
            int recurLinkElementID = recursionLinkSpot(linkLevelValue, nextLinkSpot);
            boolean linkFlag = createLinkWithDistance(recurElementID, recurLinkElementID, linkLevelValue, distance, "CAR");
            if (linkFlag == true) // 增加 Spot 成功
            {
                return recurElementID;
            }
        }
        else
        {
        	//当前有选中
            Element linkSpot = (Element) tripMap.getElement(slectElementID, 0);

            // Adding the selected spot again at the same level extends its stay: only the end time
            // is copied, and the existing ID becomes the result.
            if (TCUtil.spotEquals(linkSpot, spot) == true && elementLevelValue == layerRule.calLevelValue(linkSpot.getLocInfo()))
            {
                if(spot.getEndTime()!=null){
                	String endTime = spot.getEndTime();
                	linkSpot.setEndTime(endTime);
                }
                return linkSpot.getElementID(); // 该元素已存在，无需再建
            }

            LocInfo miniLocInfo = getMiniCommonInfo(linkSpot, spot);
            String miniLocID = miniLocInfo.getLocID();

            // The selected spot contains the new one, so the new spot is filed under the selected
            // spot as its first child.
            if (miniLocID != null && miniLocID.equals(linkSpot.getLocID()))
            {
                int recurElementID = addSpotToSpot(linkSpot, spot, "first");
                return recurElementID;
            }

            // The new spot contains the selected one. addSpotAsParent reuses a matching ancestor,
            // or builds the new spot's chain and files the selected spot's chain under it.
            if (miniLocID != null && miniLocID.equals(spot.getLocID()))
            {
                int recurElementID = addSpotAsParent(spot,layerRule, locInfo, elementLevelValue, linkSpot);
                return recurElementID;
            }

            int miniLevelValue = layerRule.calLevelValue(miniLocInfo);
            int linkLevelValue = returnLinkLevelValue(miniLevelValue, linkSpot, spot);

            // returnNextLinkSpot looks for the next spot in the selected spot's path. If that path
            // ends there, it looks after the nearest ancestor that has a successor.
            Element nextLinkSpot = returnNextLinkSpot(linkSpot);// 获取后继Spot

            // 获取父Path中下一Spot。Path的parentSpot不为null，循环获取
            Element preTrace=null;
            // This loop climbs the selected spot's ancestors while no successor is known and
            // linkLevelValue is greater than the selected spot's level value. It keeps the trace
            // after each ancestor in preTrace for the rewiring below.
            int parentSpotID = returnParentSpotID(linkSpot); // 获取父Spot
            while (nextLinkSpot == null && parentSpotID > 0
                    && linkLevelValue > layerRule.calLevelValue(linkSpot.getLocInfo()))
            {
                Element parentSpot = (Element) tripMap.getElement(parentSpotID, 0);
                
                Path path = tripMap.getPath(parentSpot.getParentPathID());
                nextLinkSpot = path.returnNextSpot(parentSpot);    //获取父Path中的后继Spot
                preTrace = path.returnNextTrace(parentSpot);
                parentSpotID = returnParentSpotID(parentSpot); // 获取父Spot
            }

            // Nothing follows the selected spot at any level, so the new spot is appended, with
            // the trace running from the selected spot to it.
            if (nextLinkSpot == null ) // 路径已到终点
            {
                int distance = gotDistanceBetween2Spot(spot, linkSpot);
                int recurElementID = recursionAddSpot(linkLevelValue, spot);
                int recurLinkElementID = recursionLinkSpot(linkLevelValue, linkSpot);
                boolean linkFlag = createLinkWithDistance(recurLinkElementID, recurElementID,
                                    linkLevelValue, distance, "CAR");

                if (linkFlag == true) // 增加 Spot 成功
                {
                    return recurElementID;
                }
            } else
            {
                // The successor is already this place at this level, so its ID is returned without
                // changes.
                if (TCUtil.spotEquals(nextLinkSpot, spot)
                        && elementLevelValue == layerRule.calLevelValue(nextLinkSpot.getLocInfo()))
                {
                    return nextLinkSpot.getElementID(); // 该元素已存在，无需再建
                }

                LocInfo nextMiniLocInfo = getMiniCommonInfo(nextLinkSpot, spot);
                String nextMiniLocID = nextMiniLocInfo.getLocID();

                // The successor contains the new spot, so the new spot is filed under the
                // successor as its first child.
                if (nextMiniLocID != null && nextMiniLocID.equals(nextLinkSpot.getLocID()))
                {
                    int recurElementID = addSpotToSpot(nextLinkSpot, spot, "first");
                    return recurElementID;
                }

                // The new spot contains the successor; it becomes the successor's ancestor and
                // takes the successor's chain as its last child.
                if (nextMiniLocID != null && nextMiniLocID.equals(spot.getLocID()))
                {
                    int recurElementID = addSpotAsNextParent(spot, layerRule, locInfo, elementLevelValue,
                            linkSpot, nextLinkSpot);
                    return recurElementID;
                }

                // Here the link level is the selected spot's own level. The new spot is linked
                // after the selected spot, and the trace that led to the successor is retargeted
                // to start at the new spot, with the new-spot-to-successor distance.
                if (linkLevelValue == layerRule.calLevelValue(linkSpot.getLocInfo())) // 判断LinkSpot的层级值是否等于LinkLevelValue的层级值
                {
                    int distance = gotDistanceBetween2Spot(spot, linkSpot);
                    int recurElementID = recursionAddSpot(linkLevelValue, spot);
                    int recurLinkElementID = recursionLinkSpot(linkLevelValue, linkSpot);
                    boolean linkFlag = createLinkWithDistance(recurLinkElementID, recurElementID,
                            linkLevelValue, distance, "CAR");
                    if (linkFlag == true) // 增加 Spot 成功
                    {   
                    	// If the ancestor climb above found no trace, the trace just before the
                    	// successor in its own path is used.
                    	if(preTrace == null){
                        	Path path = tripMap.getPath(nextLinkSpot.getParentPathID());
                        	preTrace = path.returnPreTrace(nextLinkSpot);
                        	
                        }
                        
                        if(preTrace != null){
                        	distance = gotDistanceBetween2Spot(spot, nextLinkSpot);
                        	preTrace.setInSpotID(recurElementID);
                        	preTrace.setDistance(distance);
                        }
                        
                        
                        return recurElementID;
                    }
                }
                // Otherwise, the successor's path is first cut at the level that joins the
                // successor and the new spot, so both links below can be made at their own levels.
                miniLevelValue = layerRule.calLevelValue(nextMiniLocInfo);
                //取需要更新的两点间的距离层级
                linkLevelValue = returnLinkLevelValue(miniLevelValue, nextLinkSpot, spot);
                splitPath(nextLinkSpot,linkLevelValue); //将路径进行分割
                // linkLevelValue was overwritten for the successor pair, so it is computed again
                // for the selected-spot pair before the first link.
                miniLevelValue = layerRule.calLevelValue(miniLocInfo);
                //取需要更新的两点间的距离层级          
                linkLevelValue = returnLinkLevelValue(miniLevelValue, linkSpot, spot); 
                int distance = gotDistanceBetween2Spot(spot, linkSpot);
                int recurElementID = recursionAddSpot(linkLevelValue, spot);
                int recurLinkElementID = recursionLinkSpot(linkLevelValue, linkSpot);
                boolean linkFlag = createLinkWithDistance(recurLinkElementID, recurElementID, linkLevelValue,
                        distance, "CAR");
                if (linkFlag == true) // 增加 Spot 成功
                {
                	// Second link: from the new spot to the successor, at the level of their
                	// shared region, with the new spot as A so the trace lies between them.
                	miniLevelValue = layerRule.calLevelValue(nextMiniLocInfo);
                	//取需要更新的两点间的距离层级
                	linkLevelValue = returnLinkLevelValue(miniLevelValue, nextLinkSpot, spot);
                	recurLinkElementID = recursionLinkSpot(linkLevelValue, nextLinkSpot);
                	distance = gotDistanceBetween2Spot(spot, nextLinkSpot);
                	linkFlag = createLinkWithDistance(recurElementID,recurLinkElementID,linkLevelValue,distance,"CAR");
                	if(linkFlag){
                		return recurElementID;
                	}
                }
            }

        }
        // Reached only when a link fails. The summary and statistics are refreshed before 0 is
        // returned, whereas the successful returns above leave that to the caller.
        updataSummandStatis();
        return 0; // 增加 Spot 失败
    }

    /**
     * 为TripMap增加Spot，附带由外部传入的距离信息
     * @param spot Spot对象
     * @param pointsDistance 两点间距离
     * @param manner 交通方式
     * */
    public int addSpotWithDistance(Element spot, int pointsDistance, String manner)
    {
        // Follows the one-argument overload branch for branch. The supplied distance and manner
        // are used only when the new spot is appended after the last spot; every other link gets
        // the computed distance and CAR.
        if (spot == null)
        {
            return 0;
        }

        LocInfo locInfo = spot.getLocInfo();
        int elementLevelValue = layerRule.calLevelValue(locInfo); // 增加 Spot 的层级
        int slectElementID=getSelectedElementID();
        if(slectElementID==0)
        {
            if (tripMap.getPathList().size() <= 0)
            {
                int recurElementID = addSpotAsFirst(spot, layerRule, locInfo, elementLevelValue);
                return recurElementID;
            }
            Element nextLinkSpot= gotFirstElement();
            if (TCUtil.spotEquals(nextLinkSpot, spot) == true && elementLevelValue == layerRule.calLevelValue(nextLinkSpot.getLocInfo()))
            {
                return nextLinkSpot.getElementID(); // 该元素已存在，无需再建
            }

            LocInfo nextMiniLocInfo = getMiniCommonInfo(nextLinkSpot, spot);
            String nextMiniLocID = nextMiniLocInfo.getLocID();

            if (nextMiniLocID != null && nextMiniLocID.equals(nextLinkSpot.getLocID()))
            {
                int recurElementID = addSpotToSpot(nextLinkSpot, spot, "first");
                return recurElementID;
            }

            if (nextMiniLocID != null && nextMiniLocID.equals(spot.getLocID()))
            {
                int elementID = spotIsParent(spot, nextLinkSpot);
                if (elementID == 0)
                {
                    int linkLevelValue = layerRule.getNextFuseLevelValue(layerRule.calLevelValue("COUNTRY"), locInfo.getLocGroup());
                    if (linkLevelValue == 0)
                    {
                        linkLevelValue = elementLevelValue;
                    }
                    elementID = recursionAddSpot(linkLevelValue, spot);
                    addSpotToSpot(spot, nextLinkSpot, "last");

                }
                return elementID;
            }

            // The argument order here is (spot, first element), the reverse of the call above;
            // getCommonGroup collects matches in the order of its first argument's group.
            LocInfo miniLocInfo = getMiniCommonInfo(spot, nextLinkSpot);
            int miniLevelValue = layerRule.calLevelValue(miniLocInfo);

            int linkLevelValue = returnLinkLevelValue(miniLevelValue, nextLinkSpot, spot);
            if (linkLevelValue == layerRule.calLevelValue(nextLinkSpot.getLocInfo())) // 判断 NextLinkSpot
            // 的层级值是否等于
            // LinkLevelValue 的层级值
            {
                int distance = gotDistanceBetween2Spot(spot, nextLinkSpot);
                int recurElementID = recursionAddSpot(linkLevelValue, spot);
                int recurLinkElementID = recursionLinkSpot(linkLevelValue, nextLinkSpot);
                boolean linkFlag = createLinkWithDistance(recurElementID, recurLinkElementID, linkLevelValue, distance, "CAR");

                if (linkFlag == true) // 增加 Spot 成功
                {
                    return recurElementID;
                }
            }
            int distance = gotDistanceBetween2Spot(spot, nextLinkSpot);
            int recurElementID = recursionAddSpot(linkLevelValue, spot);
            int recurLinkElementID = recursionLinkSpot(linkLevelValue, nextLinkSpot);
            boolean linkFlag = createLinkWithDistance(recurElementID, recurLinkElementID, linkLevelValue, distance, "CAR");
            if (linkFlag == true) // 增加 Spot 成功
            {
                return recurElementID;
            }

        }
        else
        {
        	//当前有选中
            Element linkSpot = (Element) tripMap.getElement(slectElementID, 0);

            if (TCUtil.spotEquals(linkSpot, spot) == true && elementLevelValue == layerRule.calLevelValue(linkSpot.getLocInfo()))
            {
            	// Only a non-null end time is copied, so an incoming spot without one leaves the
            	// stored end time unchanged.
            	if(spot.getEndTime()!=null){
            		String endTime = spot.getEndTime();
            		linkSpot.setEndTime(endTime);
            	}
                
                
                return linkSpot.getElementID(); // 该元素已存在，无需再建
            }

            LocInfo miniLocInfo = getMiniCommonInfo(linkSpot, spot);
            String miniLocID = miniLocInfo.getLocID();

            //当两点最小集合是选中Spot本身时
            if (miniLocID != null && miniLocID.equals(linkSpot.getLocID()))
            {
                int recurElementID = addSpotToSpot(linkSpot, spot, "first");
                return recurElementID;
            }

            //当两点最小集合是父级本身时
            if (miniLocID != null && miniLocID.equals(spot.getLocID()))
            {
                int recurElementID = addSpotAsParent(spot,layerRule, locInfo, elementLevelValue, linkSpot);
                return recurElementID;
            }

            int miniLevelValue = layerRule.calLevelValue(miniLocInfo);
            int linkLevelValue = returnLinkLevelValue(miniLevelValue, linkSpot, spot);

            Element nextLinkSpot = returnNextLinkSpot(linkSpot);// 获取后继Spot
            Element preTrace=null;//前一条轨迹
            // 获取父Path中下一Spot。Path的parentSpot不为null，循环获取
            int parentSpotID = returnParentSpotID(linkSpot); // 获取父Spot
            
            // The same ancestor climb as in the one-argument overload; preTrace stays null when
            // the loop runs zero times.
            while (nextLinkSpot == null && parentSpotID > 0
                    && linkLevelValue > layerRule.calLevelValue(linkSpot.getLocInfo()))
            {
                Element parentSpot = (Element) tripMap.getElement(parentSpotID, 0);
                
                Path path = tripMap.getPath(parentSpot.getParentPathID());
                nextLinkSpot = path.returnNextSpot(parentSpot);    //获取父Path中的后继Spot
                preTrace = path.returnNextTrace(parentSpot);
                parentSpotID = returnParentSpotID(parentSpot); // 获取父Spot
            }

            if (nextLinkSpot == null) // 路径已到终点
            {
                int distance = gotDistanceBetween2Spot(spot, linkSpot);
                int recurElementID = recursionAddSpot(linkLevelValue, spot);
                int recurLinkElementID = recursionLinkSpot(linkLevelValue, linkSpot);
                // A pointsDistance of 0 means none was supplied, so the straight-line distance is
                // used. createTripMap passes the summed track distance and its chosen manner here;
                // for example, 4200 is stored as is, while 0 falls back to
                // gotDistanceBetween2Spot.
                boolean linkFlag = createLinkWithDistance(recurLinkElementID, recurElementID, linkLevelValue, (pointsDistance==0?distance:pointsDistance), manner);
                if (linkFlag == true) // 增加 Spot 成功
                {
                    return recurElementID;
                }
            } else
            {
                if (TCUtil.spotEquals(nextLinkSpot, spot)
                        && elementLevelValue == layerRule.calLevelValue(nextLinkSpot.getLocInfo()))
                {
                    return nextLinkSpot.getElementID(); // 该元素已存在，无需再建
                }

                LocInfo nextMiniLocInfo = getMiniCommonInfo(nextLinkSpot, spot);
                String nextMiniLocID = nextMiniLocInfo.getLocID();

                if (nextMiniLocID != null && nextMiniLocID.equals(nextLinkSpot.getLocID()))
                {
                    int recurElementID = addSpotToSpot(nextLinkSpot, spot, "first");
                    return recurElementID;
                }

                if (nextMiniLocID != null && nextMiniLocID.equals(spot.getLocID()))
                {
                    int recurElementID = addSpotAsNextParent(spot,layerRule, locInfo, elementLevelValue,
                            linkSpot, nextLinkSpot);  
                    
                    return recurElementID;
                }

                if (linkLevelValue == layerRule.calLevelValue(linkSpot.getLocInfo())) // 判断LinkSpot的层级值是否等于LinkLevelValue的层级值
                {
                    int distance = gotDistanceBetween2Spot(spot, linkSpot);
                    int recurElementID = recursionAddSpot(linkLevelValue, spot);
                    int recurLinkElementID = recursionLinkSpot(linkLevelValue, linkSpot);
                    boolean linkFlag = createLinkWithDistance(recurLinkElementID, recurElementID, linkLevelValue, distance, "CAR");
                    if (linkFlag == true) // 增加 Spot 成功
                    {   
                    	// A preTrace found by the climb above is preferred over the trace before
                    	// the successor in its own path.
                    	if(preTrace == null){
                        	Path path = tripMap.getPath(nextLinkSpot.getParentPathID());
                        	preTrace = path.returnPreTrace(nextLinkSpot);
                        	
                        }
                        
                        if(preTrace != null){
                        	distance = gotDistanceBetween2Spot(spot, nextLinkSpot);
                        	preTrace.setInSpotID(recurElementID);
                        	preTrace.setDistance(distance);
                        }

                        return recurElementID;
                    }
                }


                // 重新定义 miniLevelValue 为 nextMiniLevelValue
                miniLevelValue = layerRule.calLevelValue(nextMiniLocInfo);
                //取需要更新的两点间的距离层级
                linkLevelValue = returnLinkLevelValue(miniLevelValue, nextLinkSpot, spot);
                // splitPath runs before the links are made, because it moves the elements after
                // the spot preceding the successor into the successor's new chain.
                splitPath(nextLinkSpot,linkLevelValue); //将路径进行分割
                miniLevelValue = layerRule.calLevelValue(miniLocInfo);
                //取需要更新的两点间的距离层级          
                linkLevelValue = returnLinkLevelValue(miniLevelValue, linkSpot, spot); 
                int distance = gotDistanceBetween2Spot(spot, linkSpot);
                int recurElementID = recursionAddSpot(linkLevelValue, spot);
                int recurLinkElementID = recursionLinkSpot(linkLevelValue, linkSpot);
                boolean linkFlag = createLinkWithDistance(recurLinkElementID, recurElementID, linkLevelValue,distance, "CAR");
                if (linkFlag == true) // 增加 Spot 成功
                {
                	// The second link uses the computed distance and CAR, not pointsDistance or
                	// manner.
                	miniLevelValue = layerRule.calLevelValue(nextMiniLocInfo);
                	//取需要更新的两点间的距离层级
                	linkLevelValue = returnLinkLevelValue(miniLevelValue, nextLinkSpot, spot);
                	recurLinkElementID = recursionLinkSpot(linkLevelValue,nextLinkSpot);
                	distance = gotDistanceBetween2Spot(spot,nextLinkSpot);
                	linkFlag = createLinkWithDistance(recurElementID,recurLinkElementID, linkLevelValue, distance, "CAR");
                	if(linkFlag){
                		return recurElementID;
                	}
                }
            }

        }
        updataSummandStatis();
        return 0; // 增加 Spot 失败
    }

    /**
     * 递归增加Spot
     * @param levelValue 层级信息
     * @param spot 增加Spot对象
     * @return 新增Spot对象的ID
     * */
    private int recursionAddSpot(int levelValue, Element spot)
    {
        int tempSpotID = 0;
        int tempPathID = 0;
        // Each call starts a new top-level path, and the chain of level spots is built down from
        // it; tempPathID names the innermost path built so far.
        Path currentPath = createPath(0, 0);
        tempPathID = currentPath.getPathID(); //最顶层的

        LocInfo locInfo = spot.getLocInfo();
        ArrayList<LocInfo> locGroup = locInfo.getLocGroup();

        if (currentPath != null)
        {
            // Entries of the spot's own group qualify when they are fused and levelValue is at
            // least their level value. Example: fused entries with level values 1, 2 and 4 and a
            // levelValue of 3 produce level spots for 1 and 2, the second inside a child path of
            // the first. The spot then goes into the child path of the second.
            for (int i = 0; i < locGroup.size(); i++)
            {
                LocInfo currentLocInfo = locGroup.get(i);
                int currentLevelValue = layerRule.calLevelValue(currentLocInfo);
                if (levelValue >= currentLevelValue && currentLocInfo.isFuse() == true)
                {
                	// Each level spot gets an ID from insertElement at the head of the current
                	// path, and a new child path is opened under it for the next level.
                	Element tempSpot = createLevelSpot(spot, currentLevelValue);
                    tempSpotID = insertElement(tempPathID, -1, tempSpot);

                    tempPathID = createPath(tempSpotID, 0).getPathID();
                }
            }
            // A spot already in the map is moved into the innermost path, so its existing ID and
            // children are kept; a new one is inserted there and given an ID.
            if (spot.getElementID() > 0)
            {
                if (moveElement(tempPathID, 0, spot.getElementID()) == true)
                {
                    tempSpotID = spot.getElementID();
                    return tempSpotID;
                }
            } else
            {
                tempSpotID = insertElement(tempPathID, -1, spot);
                return tempSpotID;
            }
          
            
        }
        // 0 comes back when moveElement refuses the move.
        return tempSpotID;
    }

    /**
     * 递归关联Spot
     * @param levelValue 层级信息
     * @param spot 被关联Spot对象
     * @return 关联后，Id
     * */
    private int recursionLinkSpot(int levelValue, Element spot) // 此处的spot为需要重新关联Spot
    {
    	Element needToInsertSpot = spot;
        int tempElementID = 0;
        int elementLevelValue = layerRule.calLevelValue(needToInsertSpot.getLocInfo());

        // No climbing is needed when the spot already sits at the requested level.
        if (levelValue == elementLevelValue)
        {
            return spot.getElementID();
        } else
        {
            // 获取spot父Spot中层级信息等于LevelValue层级信息的Spot
            while (returnParentSpotID(needToInsertSpot) > 0 && levelValue > elementLevelValue)
            {
                // Climbs through parent spots while an ancestor exists and levelValue is still
                // greater than the current level value.
                tempElementID = returnParentSpotID(needToInsertSpot);
                if (tempElementID <= 0)
                    break;
                needToInsertSpot =  (Element) tripMap.getElement(tempElementID, 0);
                elementLevelValue = layerRule.calLevelValue(needToInsertSpot.getLocInfo());
            }

            // An ancestor at exactly the requested level is used as the link end.
            if (levelValue == elementLevelValue)
            {
                return needToInsertSpot.getElementID();
            } else
            {
                int levelElementID = 0;
                int tempPathID = 0;
                ArrayList<LocInfo> locGroup = null;
                LocInfo locInfo = null;
                // No ancestor at that level exists. A new top-level chain is built from the group
                // of the highest ancestor reached, and that ancestor's path is moved under the
                // last level spot made.
                Path currentPath = createPath(0, 0);
                tempPathID = currentPath.getPathID();

                locInfo = needToInsertSpot.getLocInfo();
                locGroup = locInfo.getLocGroup();

                if (currentPath != null)
                {
                    for (int i = 0; i < locGroup.size(); i++)
                    {
                        LocInfo currentLocInfo = locGroup.get(i);
                        int currentLevelValue = layerRule.calLevelValue(currentLocInfo);
                        if (levelValue >= currentLevelValue && currentLocInfo.isFuse() == true)
                        {
	                        Element tempSpot = createLevelSpot(needToInsertSpot, currentLevelValue);
	                        levelElementID = insertElement(tempPathID, -1, tempSpot);
	
	                        tempPathID = createPath(levelElementID, 0).getPathID();
                        }
                    }
                    Path oldPath = tripMap.getPath(needToInsertSpot.getParentPathID());
                    // movePath places the old path after the placeholder child path opened under
                    // the last level spot. With no qualifying group entry, levelElementID stays 0
                    // and the path becomes a top-level path.
                    if (movePath(levelElementID, tempPathID, oldPath.getPathID()) == true)
                    {
		                // The placeholder path was needed only as the insertion point, so it is
		                // removed when nothing was put into it.
		                if (tripMap.getPath(tempPathID).getElementList().size() == 0) // 如果未尾
		                // Path中未有Element则
		                // delete
		                tripMap.delPath(tempPathID);
                        // The original spot's own ID is returned here, not the ID of the level
                        // spot it now hangs under.
                        return spot.getElementID();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Files spot under destSpot. First, the fused regions that follow destSpot's location in
     * spot's group are created or reused as nested children of destSpot. Then spot's topmost
     * ancestor is placed inside the innermost one, at the front for "first" or the end for "last".
     * Returns the ID of the last element inserted or moved, or 0 when nothing was placed.
     */
    private int addSpotToSpot(Element destSpot, Element spot, String position)
    {

        String destLocID = destSpot.getLocID();
        // Climbs to spot's topmost ancestor so its whole chain moves as a unit. The loop ends when
        // the parent lookup no longer yields an Element, as at the top level; a spot not yet in
        // the map (ID 0 or less) is used as it is.
        while (spot.getElementID() > 0)
        {
            Object tempObject = tripMap.getElement(returnParentSpotID(spot), 0);
            if (tempObject instanceof Element)
            {
                spot = (Element) tempObject;
            } else
            {
                break;
            }
        }

        LocInfo locInfo = null;
        ArrayList<LocInfo> locGroup = null;
        LocInfo levelLocInfo = null;
        Element levelSpot = null;
        Element similarSpot = null;

        int elementID = 0;
        int pathID = 0;
        int prePathID = 0;
        int tmpCounter = 0;
        locInfo = spot.getLocInfo();
        locGroup = locInfo.getLocGroup();
        int l = locGroup.size();

        // Without destSpot's location ID or any group entries nothing can be matched, and 0 is
        // returned.
        if (destLocID == null || l == 0)
        {
            return elementID;
        }

        // 将destSpot下后续地点插入中
        for (int i = 0; i < l; i++)
        {
            // Finds destSpot's location in spot's group and walks the fused entries after it, so
            // each missing intermediate region becomes a child spot of the previous one. The break
            // after the first match ends the scan.
            LocInfo tmpLocInfo = locGroup.get(i);
            if (destLocID.equals(tmpLocInfo.getLocID()) == false)
            {
                continue;
            }
            for (int j = i + 1; j < l; j++)
            {
                levelLocInfo = locGroup.get(j);
                if (levelLocInfo.isFuse() == false)
                { // 不融合
                    continue;
                }

                // 将后继地点设置为DestSpot的子地点

                ArrayList<Integer> childrenPathIDList = destSpot.getChildrenPathIDList();
                levelSpot = createSpot(levelLocInfo);
                int m = childrenPathIDList.size();
                // destSpot has no children yet, so a child path is opened for the level spot, and
                // the level spot becomes the next destSpot.
                if (m == 0) // destSpot下无Path
                {

                    prePathID = 0;
                    pathID = createPath(destSpot.getElementID(), prePathID).getPathID();
                    elementID = insertElement(pathID, -1, levelSpot);

                    destSpot = levelSpot;
                }
                else
                {
                    // A child of destSpot for the same place is reused, so repeated adds don't
                    // duplicate region spots.
                    destSpot = returnElmentInParent(destSpot, levelSpot); // 在destSpot子级中与levelSpot相同的Element
                    Path levelPath = null;
                    if (destSpot == null) // 没有重复则new一个Spot
                    {
                        destSpot = levelSpot;
                        if (position.equals("first")) // 作为追加的第一个Spot
                        {
                            pathID = tripMap.getPath(childrenPathIDList.get(0)).getPathID();
                            elementID = insertElement(pathID, -1, levelSpot);

                        } else if (position.equals("last")) // 作为追加的最后一个Spot
                        {
                            prePathID = childrenPathIDList.get(m - 1);
                            levelPath = tripMap.getPath(prePathID);
                            // Index size - 1 is the last element, so insertElement appends the
                            // level spot after it with a linking trace.
                            elementID = insertElement(levelPath.getPathID(),
                                    levelPath.getElementList().size() - 1, levelSpot);
                        }
                    } else
                    // 有相似的地点则取该Spot
                    {
                        levelPath = tripMap.getPath(destSpot.getParentPathID());
                        if (position.equals("first")) // 作为追加的第一个Spot
                        {
                            // With an existing match, a fresh level spot is added to the match's
                            // path only when the match is not at the head (for "first") or not at
                            // the tail (for "last"); destSpot stays the match.
                            if (levelPath.spotIndexInPath(destSpot.getElementID()) > 0)
                            {
                            pathID=levelPath.getPathID();
                            elementID = insertElement(pathID, -1, levelSpot);
                            }
                        } else if (position.equals("last")) // 作为追加的最后一个Spot
                        {
                            tmpCounter = levelPath.getElementList().size() - 1;
                            if (levelPath.spotIndexInPath(destSpot.getElementID()) < tmpCounter)
                            {
                            pathID=levelPath.getPathID();
                            prePathID = tmpCounter;
                            elementID = insertElement(pathID, prePathID, levelSpot);
                            }
                        }
                    }

                }
            }
            break; // 仅仅将同一地点后补齐多层
        }

        // 将新的路径合并到旧的路径中
        similarSpot = returnElmentInParent(destSpot, spot);
        // Checks whether spot's chain, by location ID or element ID, already sits directly in one
        // of destSpot's child paths.
        if (similarSpot == null)
        {
            ArrayList<Integer> childrenPathIDList = destSpot.getChildrenPathIDList();
            Path path = tripMap.getPath(spot.getParentPathID());
            int m = childrenPathIDList.size();
            destSpot.getLocID();

            // With no child paths, spot's whole path is moved under destSpot. When spot has no
            // path yet, a new child path is made and spot is inserted into it.
            if (m == 0) { // destSpot下无Path
                prePathID = 0;
                if (path != null) {
                    movePath(destSpot.getElementID(), prePathID, path.getPathID());
                } else {
                    pathID = createPath(destSpot.getElementID(), prePathID).getPathID();
                    elementID = insertElement(pathID, -1, spot);
                }
            } else
            {
                // destSpot already has children and spot still belongs to a path, so nothing is
                // moved and 0 is returned.
                if (path != null) // Add spot's Path is not null,this Path will result in recycle when added to elementList.(Add a son Path to the parent Path)
                {
                    return 0;
                }
                Path levelPath = null;
                if (position.equals("first")) // 作为追加的第一个Spot
                {
                    prePathID = 0;
                    // prePathID is 0 here, so get(0) is destSpot's first child path.
                    levelPath = tripMap.getPath(childrenPathIDList.get(prePathID));
                    elementID = spot.getElementID();
                    if (elementID > 0) {
                        moveElement(levelPath.getPathID(), prePathID, elementID);
                    } else {
                        elementID = insertElement(levelPath.getPathID(), -1, spot);
                    }
                } else if (position.equals("last")) // 作为追加的最后一个Spot
                {
                    tmpCounter = childrenPathIDList.get(m - 1);
                    levelPath = tripMap.getPath(tmpCounter);
                    // The last element of the last child path is the insertion point for "last".
                    prePathID = levelPath.getElementList().size() - 1;
                    elementID = spot.getElementID();
                    if (elementID > 0) {
                        moveElement(levelPath.getPathID(), prePathID, elementID);
                    } else {
                        elementID = insertElement(levelPath.getPathID(), prePathID, spot);
                    }
                }
            }
        }
        else
        {
            // A matching child exists. The spot is placed in the match's path before or after it,
            // under the same head and tail tests used for level spots above.
            Path levelPath = tripMap.getPath(similarSpot.getParentPathID());
            Path path = tripMap.getPath(spot.getParentPathID());
            if (path != null) // Add spot's Path is not null,this Path will result
            // in recycle when added to elementList.(Add a son Path
            // to the parent Path)
            {
                return 0;
            }
            if (position.equals("first")) // 作为追加的第一个Spot
            {
                if (levelPath.spotIndexInPath(similarSpot.getElementID()) > 0)
                {
                    prePathID = 0;
                    elementID = spot.getElementID();
                    if (elementID > 0) {
                        moveElement(levelPath.getPathID(), prePathID, elementID);
                    } else {
                        elementID = insertElement(levelPath.getPathID(), -1, spot);
                    }
                }
            }
            else if (position.equals("last")) // 作为追加的最后一个Spot
            {
                tmpCounter = levelPath.getElementList().size() - 1;
                if (levelPath.spotIndexInPath(similarSpot.getElementID()) < tmpCounter)
                {
                    prePathID = tmpCounter;
                    elementID = spot.getElementID();
                   if (elementID>0)
                   {
                       moveElement(levelPath.getPathID(),prePathID,elementID);
                   }
                   else
                   {
                       elementID = insertElement(levelPath.getPathID(), prePathID, spot);
                   }
                }
            }
        }

        return elementID;
    }

    // 如果在element的子Element中有和sonElement相似的Element则将其返回
    private Element returnElmentInParent(Element element, Element sonElement)
    {
        int pathID = 0;
        int elementID = 0;
        int j = 0;
        ArrayList<Element> elementList = null;
        Element returnElement = null;
        int i = 0;
        Path path = null;
        // Matches by location ID first, then by element ID, over every child path of element; null
        // means neither is among element's direct children.
        String locID = sonElement.getLocID();
        elementID = sonElement.getElementID();
        ArrayList<Integer> childrenPathIDList = null;

        if (locID != null)
        {
            childrenPathIDList = element.getChildrenPathIDList();
            for (i = 0; i < childrenPathIDList.size(); i++)
            {
                pathID = childrenPathIDList.get(i);
                path = getTripMap().getPath(pathID);
                elementList = path.getElementList();
                // Steps by 2 because insertElement keeps each path as spot, trace, spot; in [spot,
                // trace, spot] only indices 0 and 2 are visited.
                for (j = 0; j < elementList.size(); j = j + 2) // 同一Path中Element跳转
                {
                    if (locID.equals(elementList.get(j).getLocID())) // 同一Path中Element不会相同,找到则返回
                    {
                        returnElement = elementList.get(j);
                        return returnElement;
                    }
                }
            }
        }
        if (elementID > 0)
        {
            childrenPathIDList = element.getChildrenPathIDList();
            for (i = 0; i < childrenPathIDList.size(); i++)
            {
                pathID = childrenPathIDList.get(i);
                path = getTripMap().getPath(pathID);
                elementList = path.getElementList();
                for (j = 0; j < elementList.size(); j = j + 2)
                {
                    if (elementID == elementList.get(j).getElementID())
                    {
                        returnElement = elementList.get(j);
                        return returnElement;
                    }
                }
            }
        }

        return returnElement; // Element 不在 parent 的子结点中
    }
    
    /**
     * 删除Spot
     * @param spotID Spot的ID
     * */
    public Element deleSpot(int spotID)
    {
    	// returnElement is the spot selected afterwards and returned to the caller: the previous
    	// spot, the next spot, the parent spot, or null.
    	Element returnElement = null;
        if (spotID > 0)
        {
            // Selection is cleared first, so any early return leaves nothing selected.
            setSelectedElementID(0);
            
            Element needToDeleSpot = (Element) tripMap.getElement(spotID, 0);    //需要删除的Element
          
            int parentPathID = needToDeleSpot.getParentPathID();  // 所属Path的ID
            Path currentPath = tripMap.getPath(parentPathID);   //所属Path
            
            // A trace before the spot means it is not first in its path, which decides between the
            // two halves below.
            Element preTrace = currentPath.returnPreTrace(needToDeleSpot);  //上一条轨迹
            Element nextTrace =null;
            if(preTrace != null)   //不为第一个Element
            {
                Element preSpot = currentPath.returnPreSpot(needToDeleSpot);  //前一Spot
                returnElement = preSpot;
                nextTrace = currentPath.returnNextTrace(needToDeleSpot);   //下一条轨迹
                
                // Last in its path: the spot and the trace leading to it are removed, and the
                // previous spot becomes selected.
                if(nextTrace == null){   //为此Path的最后一个Element
                    //删除需要删除的Spot与前轨迹
                    tripMap.delElement(preTrace.getElementID(),parentPathID);
                    tripMap.delElement(spotID,parentPathID);
                    setSelectedElementID(returnElement.getElementID());
                    
                }else {  
                	Element nextSpot = currentPath.returnNextSpot(needToDeleSpot);   //后Spot
                	
                	ArrayList<Photo> preSpotPhotoList = preSpot.getPhotoList();
                	if(preSpotPhotoList == null){
                		preSpotPhotoList = new ArrayList<Photo>();
                	}
                	
                	// Neighbours that are the same place are merged into the previous spot instead
                	// of being joined by a trace.
                	if(TCUtil.spotEquals(preSpot,nextSpot)==true){	//前Spot和后Spot相同时
                		//合并前后Spot的内容
                		String nextSpotEndTime = nextSpot.getEndTime();
                		if(nextSpotEndTime != null){
                			preSpot.setEndTime(nextSpotEndTime);
                		}
                		//前轨迹
                		ArrayList<Photo> preTracePhotoList = preTrace.getPhotoList();
                		if(preTracePhotoList != null){
                			// Photos are copied until the previous spot holds 12. With 10 already
                			// there and 5 on the trace, 2 are copied.
                			for(int i = 0; i < preTracePhotoList.size()&&preSpotPhotoList.size()<12; i++){
                    			preSpotPhotoList.add(preTracePhotoList.get(i));
                    		}
                		}
                		//后轨迹
                		ArrayList<Photo> nextTracePhotoList = nextTrace.getPhotoList();
                		if(nextTracePhotoList != null){
                			for(int i = 0; i < nextTracePhotoList.size()&&preSpotPhotoList.size()<12; i++){
                    			preSpotPhotoList.add(nextTracePhotoList.get(i));
                    		}
                		}
                	
                		//下下条轨迹
                		Element next2Trace = currentPath.returnNextTrace(nextSpot);
                		if(next2Trace != null){
                			next2Trace.setInSpotID(preSpot.getElementID());
                		}
                		
                		
                    	
                    	//合并后Spot的子级（Photo，Spot，Note等）至前Spot;
                		int merge = merge2Spots(preSpot.getElementID(),nextSpot.getElementID());
                		// 删除中间轨迹
                		if(merge == -1){
                			// merge2Spots, called just above, moves the next spot's child paths
                			// into the previous spot and deletes the next spot. On failure, null
                			// is returned with nothing selected, although the end time and the
                			// following trace's in-spot have already been changed.
                			return null;
                		}
                		tripMap.delElement(preTrace.getElementID(), parentPathID);
                		
                	}else{
                		//生成一条轨迹
                		int distance = gotDistanceBetween2Spot(preSpot,nextSpot);
                		preTrace.setManner("CAR");
                		preTrace.setDistance(distance);
                		preTrace.setOutSpotID(nextSpot.getElementID());
                		
                		String nextTraceEndTime = nextTrace.getEndTime();
                		if(nextTraceEndTime != null){
                			preTrace.setEndTime(nextTraceEndTime);
                		}
                		ArrayList<Photo> nextTracePhotoList = nextTrace.getPhotoList();
                		if(nextTracePhotoList != null){
                			for(int i = 0; i < nextTracePhotoList.size()&&preSpotPhotoList.size()<12; i++){
                    			preSpotPhotoList.add(nextTracePhotoList.get(i));
                    		}
                		}
                	
                	}
                	// Stores the list, which is a new one when the previous spot had none.
                	preSpot.setPhotoList(preSpotPhotoList);
                	
                	// The trace after the deleted spot is removed in both cases, then the spot
                	// itself.
                	tripMap.delElement(nextTrace.getElementID(),parentPathID);
                	tripMap.delElement(spotID,parentPathID);
                	setSelectedElementID(returnElement.getElementID());
                 
                }
            }else{  //为第一个Element
            	// First element of its path: if a trace follows, that trace and the spot are
            	// removed and the next spot becomes selected.
            	nextTrace = currentPath.returnNextTrace(needToDeleSpot);
            	if(nextTrace != null){
            		Element nextSpot = currentPath.returnNextSpot(needToDeleSpot);
            		returnElement = nextSpot;
            		
            		tripMap.delElement(nextTrace.getElementID(),parentPathID);
                	tripMap.delElement(spotID,parentPathID);
                	setSelectedElementID(returnElement.getElementID());
            	}else{
            		// Only element in its path: the spot and its now empty path are removed. The
            		// parent spot becomes selected, or nothing at top level.
            		int parentSpotID = currentPath.getParentSpotID();   //上级Spot地点
                    if(parentSpotID == 0)   //没有上级地点
                    {  
                    	returnElement = null;
                    	tripMap.delElement(spotID, parentPathID);
                    	tripMap.delPath(parentPathID);
                    }else{   //有上级地点
                       Element parentSpot = (Element)tripMap.getElement(parentSpotID,0); 
                       returnElement = parentSpot;
                       tripMap.delElement(spotID, parentPathID);
                       tripMap.delPath(parentPathID);
                       setSelectedElementID(returnElement.getElementID());
                       
                    }
            	}
                
            }
            
        }
        return returnElement;
    }

    /**
     * Moves an existing element into path pathID, right after the element preElementID. It updates
     * the element's parent path and removes it from its old path's list. Returns false when the
     * target path belongs to the element itself.
     */
    private boolean moveElement(int pathID, int preElementID, int elementID)
    {
        Path path = tripMap.getPath(pathID); // 获取对象Path
        Element element = (Element) tripMap.getElement(elementID, 0); // 获取对象Element
        Path parentPath = tripMap.getPath(element.getParentPathID()); // 获取Element的所属Path
        // The old list is captured before the parent path ID changes, since the removal below must
        // search where the element was.
        ArrayList<Element> elementList = parentPath.getElementList();

        // Putting an element inside its own child path would make a loop in the tree, so that move
        // is refused.
        if (path.getParentSpotID() == elementID) //将Path移动到Path的子结点，形成内循环
        {
            return false;
        }
        if (path != null)
        {
            int preElementIndex = path.spotIndexInPath(preElementID);
            element.setParentPathID(pathID);
            // Insertion comes before removal; the loop then takes the element out of its former
            // list by ID.
            path.getElementList().add(preElementIndex + 1, element);
            for (int i = 0; i < elementList.size(); i++)
            {
                if (elementID == elementList.get(i).getElementID())
                {
                    elementList.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Re-parents path pathID under spot destSpotID (or to top level for 0), registers it after
     * prePathID, and unregisters it from its old parent. Returns true when done, or when the path
     * already has that parent.
     */
    private boolean movePath(int destSpotID, int prePathID, int pathID)
    {
        boolean result = false;

        Path path = null;
        Element destSpot = null;
        Element parentSpot = null;
        int parentSpotID = 0;

        // A pathID of 0 names no path, so false is returned.
        if (pathID != 0) // Old Path is not null
        {
            path = tripMap.getPath(pathID);// 原有的路径
            if (destSpotID == path.getParentSpotID())
            {
                result = true;
            } else
            {
                parentSpotID = path.getParentSpotID();
                if (destSpotID > 0)
                {
                    destSpot = (Element) tripMap.getElement(destSpotID, 0);
                }
                if (parentSpotID > 0) // Parent Path is not null,delete new Path
                // from parent Path' s childrenPathIDList
                {
                    parentSpot = (Element) tripMap.getElement(parentSpotID, 0);

                    if (destSpotID > 0)
                    {
                        // Refuses to move a path under a spot that lives in that same path, or
                        // under a trace.
                        if (destSpot.getParentPathID() == pathID
                                || "TRACE".equals(destSpot.getElementType()))
                        {
                            return result;
                        }
                        path.setParentSpotID(destSpotID);
                        destSpot.insertPathID(prePathID,pathID);
                        parentSpot.delPathID(pathID);
                        result = true;
                    } else if (destSpotID == 0)
                    {
                        path.setParentSpotID(0);
                        tripMap.insertPathID(prePathID,pathID);
                        parentSpot.delPathID(pathID);
                        result = true;
                    }
                } else if (parentSpotID == 0)
                {
                    // A top-level path can only move under a spot; with destSpotID 0 nothing
                    // changes and false is returned.
                    if (destSpotID > 0)
                    {
                        if (destSpot.getParentPathID() == pathID
                                || "TRACE".equals(destSpot.getElementType()))
                        {
                            return result;
                        }
                        path.setParentSpotID(destSpotID);
                        destSpot.insertPathID(prePathID,pathID);
                        tripMap.delPathID(pathID);
                        result = true;
                    }
                }
            }
        }
        return result;
    }
    
    
    /**
     * Cuts the path holding nextLinkSpot so that nextLinkSpot starts its own chain. A new
     * top-level chain of level spots up to linkLevelValue is built from nextLinkSpot's group. At
     * each level, the elements after the preceding spot's chain are moved into the new chain's
     * path.
     */
    private void splitPath(Element nextLinkSpot, int linkLevelValue)
    {
        Path parentPath = tripMap.getPath(nextLinkSpot.getParentPathID()); // Element所属的Path
        // linkSpot is the spot just before nextLinkSpot in its path; the split happens after it.
        Element linkSpot = parentPath.returnPreSpot(nextLinkSpot);
        Element originElement = nextLinkSpot;

        int elementID=0;
        int tempElementID=0;
        int tempPathID=0;
        Path path = null;
        Path currentPath=null;

        ArrayList<LocInfo> locGroup=null;

        currentPath=createPath(0,0);
        
        tempPathID=currentPath.getPathID();

        LocInfo locInfo= nextLinkSpot.getLocInfo();
        locGroup = locInfo.getLocGroup();
        if (currentPath != null)
        {
            for (int i = 0; i < locGroup.size(); i++)
            {
                LocInfo currentLocInfo = locGroup.get(i);
                int currentLevelValue = layerRule.calLevelValue(currentLocInfo);
                if (linkLevelValue >= currentLevelValue&&currentLocInfo.isFuse()==true)
                {
                	Element tempSpot = createLevelSpot(nextLinkSpot, currentLevelValue);
                    tempElementID = insertElement(tempPathID,-1,tempSpot);
                    tempPathID = createPath(tempElementID,0).getPathID();
                }
            }
        }

        // nextLinkSpot keeps its ID and is now also placed in the innermost new path; the loop
        // below removes it from the old path.
        tempElementID = insertElement(tempPathID, -1, nextLinkSpot);

        elementID = linkSpot.getElementID();
        int nextLinkElementID = tempElementID;

        // Walks up both chains in step, the old one from linkSpot and the new one from
        // nextLinkSpot, until either runs out or the level test fails.
        while (elementID > 0 && nextLinkElementID > 0 &&
                linkLevelValue >= layerRule.calLevelValue(nextLinkSpot.getLocInfo()))
        {
            linkSpot = (Element) tripMap.getElement(elementID, 0);
            nextLinkSpot = (Element) tripMap.getElement(nextLinkElementID, 0);

            path = tripMap.getPath(linkSpot.getParentPathID());

            Path newPath = tripMap.getPath(nextLinkSpot.getParentPathID());

            ArrayList<Element> elementList = path.getElementList();
            int l = elementList.size();

            for (int i = 0; i < l; i++)
            {
                if (elementList.get(i).getElementID() != linkSpot.getElementID())
                {
                    continue;
                }
                
                // When the original element sits two places after linkSpot, that trace and element
                // are dropped. Otherwise, the trace after linkSpot gets the new chain's spot as
                // its in-spot.
                if(i+2 < l){
                	if(elementList.get(i+2).equals(originElement)){
                		elementList.remove(elementList.get(i+1));
                		elementList.remove(originElement);
                	}else{
                		elementList.get(i+1).setInSpotID(nextLinkSpot.getElementID());
                	}
                	
                }

                // move elements，移除后后续元素前移，故索引不变
                int j = i + 1;
                // j stays fixed because each removal shifts the later elements left, so the loop
                // empties everything after linkSpot into newPath in order.
                while (j < elementList.size())
                {
                	Element tmpElement = elementList.get(j);
                    tmpElement.setParentPathID(newPath.getPathID());
                    newPath.getElementList().add(tmpElement);
                    elementList.remove(tmpElement);
                }
                break;
            }
            // Both cursors move to their parent spots; returnParentSpotID gives 0 at top level,
            // which ends the loop.
            elementID =returnParentSpotID(linkSpot);
            nextLinkElementID = returnParentSpotID(nextLinkSpot);
        }
    }

    /**
     * Returns the innermost fused location the two spots share, or a new empty LocInfo when they
     * share none, so callers always get an object.
     */
    private LocInfo getMiniCommonInfo(Element spotA, Element spotB)
    {
        LocInfo miniCommonLocInfo = null;
        ArrayList<LocInfo> commonLevelGroup = getCommonGroup(spotA, spotB);

        miniCommonLocInfo = getMinGroup(commonLevelGroup);
        if (miniCommonLocInfo == null)
        {
            miniCommonLocInfo = new LocInfo();
        }

        return miniCommonLocInfo;
    }

    /**
     * Collects shared locations. First comes each fused entry of A's group that is also fused in
     * B's group (B's copy is added). Then B's own location, if it appears fused in A's group, then
     * A's own, if it appears fused in B's group. Example: A's group holds fused X and Y, B's group
     * holds fused X, and B's own ID equals Y. The result is [X from B, B's own LocInfo].
     */
    private ArrayList<LocInfo> getCommonGroup(Element spotA, Element spotB)
    {
        ArrayList<LocInfo> group = new ArrayList<LocInfo>();
        LocInfo locInfoA = spotA.getLocInfo();
        LocInfo locInfoB = spotB.getLocInfo();

        ArrayList<LocInfo> locGroupA = locInfoA.getLocGroup();
        ArrayList<LocInfo> locGroupB = locInfoB.getLocGroup();

        String locID = "";
        int m = 0;
        for (int i = 0, l = locGroupA.size(); i < l; i++)
        {
            locID = locGroupA.get(i).getLocID();
            m = locGroupB.size();
            for (int j = 0; j < m; j++)
            {
                if (locID.equals(locGroupB.get(j).getLocID())
                        && locGroupA.get(i).isFuse() == true && locGroupB.get(j).isFuse() == true)
                {                   
                    group.add(locGroupB.get(j));
                    // Stops at the first match in B, so an ID listed twice in B adds one entry.
                    break;
                }
            }
        }


        for (int i = 0, l = locGroupA.size(); i < l; i++)
        {
            locID = locGroupA.get(i).getLocID();
            if (locID != null && locID.equals(locInfoB.getLocID()) && locGroupA.get(i).isFuse() == true)
            {
                    // The spot's own LocInfo is added, not the group entry, so its own fuse flag
                    // is what getMinGroup checks.
                    group.add(locInfoB);
                    break;
            }
        }

        for (int i = 0, l = locGroupB.size(); i < l; i++)
        {
            locID = locGroupB.get(i).getLocID();
            if (locID != null && locID.equals(locInfoA.getLocID())&&locGroupB.get(i).isFuse() == true)
            {
            	group.add(locInfoA);
            	break;
            }
        }

        return group;
    }

    /**
     * Scans from the end and returns the last fused entry, which getCommonGroup's order makes the
     * spots' own locations when they match. Returns null for an empty list or when no entry is
     * fused.
     */
    private LocInfo getMinGroup(ArrayList<LocInfo> groups)
    {
    	LocInfo locInfo=null;
        int l = groups.size();
        if ( l > 0 )
        {
            for (int i = l; i > 0; i--)
            {
                locInfo = groups.get(i - 1);
                if (locInfo.isFuse() == true)
                {
                    return locInfo;
                }
            }
        }
        return null;
    }

    // 判断LinkLevelValue层值
    private int returnLinkLevelValue(int miniLevelValue,Element linkElement, Element element)
    {
        // Picks the level at which two spots are linked. It is the country level when they share
        // nothing (miniLevelValue 0); else the next fused level after the shared one, searched in
        // the new spot's group and then the link spot's; else the larger of the two spots' own
        // level values. Example: no next level in either group, with levels 3 and 5, gives 5.
        LocInfo locInfo = element.getLocInfo();
        int elementLevelValue = layerRule.calLevelValue(locInfo); // 增加 Spot 的层级
        int linkElementLevelValue = layerRule.calLevelValue(linkElement.getLocInfo());
        int linkLevelValue = 0;
        if (miniLevelValue == 0)
        {
            linkLevelValue = layerRule.calLevelValue("COUNTRY");
        } else
        {
            linkLevelValue = layerRule.getNextFuseLevelValue(miniLevelValue, locInfo.getLocGroup());
            if (linkLevelValue == 0)
            {
                linkLevelValue = layerRule.getNextFuseLevelValue(miniLevelValue,linkElement.getLocInfo().getLocGroup());
            }
            if (linkLevelValue == 0)
            {
                if (linkElementLevelValue > elementLevelValue)
                {
                    linkLevelValue = linkElementLevelValue;
                } else
                {
                    linkLevelValue = elementLevelValue;
                }
            }
        }
        return linkLevelValue;
    }

    // 进行地点拆分
    private Element createLevelSpot(Element leafElement, int levelValue)
    {
        Element tempSpot = null;
        // Works on a TCUtil.depthClone of the leaf's location. The entry whose level equals
        // levelValue becomes the spot's location, with a group made of clones of the entries
        // before it. Example: group [X, Y, Z] with Y at levelValue gives a spot for Y whose group
        // is [X].
        LocInfo leafElementLocInfo = (LocInfo) TCUtil.depthClone(leafElement.getLocInfo());
        ArrayList<LocInfo> locGroup = leafElementLocInfo.getLocGroup();
        for (int i = 0; i < locGroup.size(); i++)
        {
            LocInfo currentLocInfo = locGroup.get(i);
            // If several entries have this level, the last one wins; none gives null.
            if (layerRule.calLevelValue(currentLocInfo) == levelValue)
            {
                ArrayList<LocInfo> tempLocGroup = new ArrayList<LocInfo>();
                for (int j = 0; j < i; j++)
                {
                    tempLocGroup.add((LocInfo) TCUtil.depthClone(locGroup.get(j)));
                }
                LocInfo tempLocInfo = (LocInfo) TCUtil.depthClone(currentLocInfo);
                tempLocInfo.setLocGroup(tempLocGroup);

                tempSpot = createSpot(tempLocInfo);
            }
        }
        return tempSpot;
    }

    /**
     * Joins two spots by a TRACE at levelValue. Each side is first raised to its ancestor at that
     * level, the trace is inserted after A, and B is moved after the trace. The rest of B's old
     * path follows B, and that emptied path is deleted. Returns false when either ID resolves to
     * the TripMap itself or B can't be moved.
     */
    private boolean createLinkWithDistance(int spotA_ID, int spotB_ID, int levelValue,int distance, String manner)
    {
        Element linkLevelSpotA = null;
        Element linkLevelSpotB = null;
        Object linkLevelObjectA = tripMap.getElement(spotA_ID, 0); // 获取LinkLevelSpotA对象
        Object linkLevelObjectB = tripMap.getElement(spotB_ID, 0); // 获取LinkLevelSpotB对象

        // When either lookup yields the TripMap instead of an Element, nothing is linked.
        if (linkLevelObjectA instanceof TripMap || linkLevelObjectB instanceof TripMap)
        {
            return false;
        }
        linkLevelSpotA = (Element) linkLevelObjectA;
        linkLevelSpotB = (Element) linkLevelObjectB;

        // 获取需要进行增加轨迹的层级
        if (levelValue != 0)
        {
            // Climbs while levelValue is greater than the spot's level value; the climb stops at
            // the top, where the parent lookup is not an Element.
            while (levelValue > layerRule.calLevelValue(linkLevelSpotA.getLocInfo())
                    && linkLevelSpotA.getElementID() > 0)
            {
                int parentSpotIDA = returnParentSpotID(linkLevelSpotA);
                Object tempObject = tripMap.getElement(parentSpotIDA, 0);
                if (tempObject instanceof Element)
                {
                    linkLevelSpotA = (Element) tempObject;
                } else
                {
                    break;
                }
            }
            while (levelValue > layerRule.calLevelValue(linkLevelSpotB.getLocInfo())&& linkLevelSpotB.getElementID() > 0)
            {
                int parentSpotIDB = returnParentSpotID(linkLevelSpotB);
                Object tempObjectB = tripMap.getElement(parentSpotIDB, 0);
                if (tempObjectB instanceof Element)
                {
                    linkLevelSpotB = (Element) tempObjectB;
                } else
                {
                    break;
                }
            }
        }

        // B's old path is captured now, because the moves below change B's parent path.
        int parentPathID = linkLevelSpotB.getParentPathID();
        Path needToDeletePath = tripMap.getPath(parentPathID);

        Element preTrace = new Element();
        //设置逻辑
        preTrace.setElementType("TRACE");
        preTrace.setName("途中");
        preTrace.setDistance(distance);
        preTrace.setManner(manner);
        preTrace.setInSpotID(linkLevelSpotA.getElementID());
        preTrace.setOutSpotID(linkLevelSpotB.getElementID());
        
        // The trace runs from A's end time to B's start time, where those are set.
        if(linkLevelSpotA.getEndTime() != null){
        	preTrace.setStartTime(linkLevelSpotA.getEndTime());
        }
        
        if(linkLevelSpotB.getStartTime() != null){
        	preTrace.setEndTime(linkLevelSpotB.getStartTime());
        }

        Path linkPath = tripMap.getPath(linkLevelSpotA.getParentPathID());
        int elementIndex = linkPath.spotIndexInPath(linkLevelSpotA.getElementID());

        // elementIndex is A's position, so the trace lands right after A.
        int linkTraceID = insertElement(linkLevelSpotA.getParentPathID(), elementIndex, preTrace);
        // 将B之后的所有元素移动到A所在的路径中
        if (moveElement(linkPath.getPathID(), linkTraceID, linkLevelSpotB.getElementID()) == true)
        {
            // 把短Path中剩余元素移动到新的Path中，moveElement会将元素从原列表移除
            ArrayList<Element> elementList = needToDeletePath.getElementList();
            int preElementID = linkLevelSpotB.getElementID();
            int i = 0;
            // i stays 0 because each move removes the head of the old list. Each element is placed
            // after the one moved before it, which keeps the order.
            while (i < elementList.size())
            {
                int tmpElementID = elementList.get(i).getElementID();
                moveElement(linkPath.getPathID(), preElementID, tmpElementID);
                preElementID = tmpElementID;
            }
            tripMap.delPath(needToDeletePath.getPathID()); // Path中无元素，删除该Path
            return true;
        }

        return false;
    }

    /**
     * Parent spot of the path holding element, 0 at top level; the element's parent path must
     * exist.
     */
    private int returnParentSpotID(Element element)
    {
        int parentPathID = element.getParentPathID();
        Path parentPath = tripMap.getPath(parentPathID);
        return parentPath.getParentSpotID();
    }

    /**
     * Walks sonSpot's ancestors and returns the first whose location ID equals parentSpot's, so an
     * existing region spot is reused instead of duplicated; 0 when none matches.
     */
    private int spotIsParent(Element parentSpot, Element sonSpot)
    {
        int ancestorID = 0;
        int parentSpotID = returnParentSpotID(sonSpot);
        Element parentElement = null;
        while (parentSpotID > 0)
        {
            parentElement = (Element) tripMap.getElement(parentSpotID, 0);
            if (parentElement.getLocID().equals(parentSpot.getLocID()))
            {
                ancestorID = parentElement.getElementID();
                break;
            } else
            {
                parentSpotID = returnParentSpotID(parentElement);
            }
        }
        return ancestorID;
    }

    // 获取下一spot
    private Element returnNextLinkSpot(Element spot)
    {
        Path parentPath = tripMap.getPath(spot.getParentPathID());
        // Tries the same path first. Each loop step moves to the parent spot's path and asks for
        // the spot after the parent, giving null once the top level has no successor.
        Element nextSpot = parentPath.returnNextSpot(spot);
        int parentSpotID = 0;
        Element parentSpot = null;

        while (nextSpot == null)
        {
            parentSpotID = parentPath.getParentSpotID();
            if (parentSpotID > 0)
            {
                parentSpot = (Element) tripMap.getElement(parentSpotID, 0);
                parentPath = tripMap.getPath(parentSpot.getParentPathID());
                nextSpot = parentPath.returnNextSpot(parentSpot);
            } else
            {
                break;
            }
        }
        return nextSpot;
    }
    
  //---------------------------系统信息处理-----------------------------------
	
    /**
     * 更新Element的标识DayNum， 用于地点的封面显示
     * */
    public void updataElementDayNum()
    {
        // Every path in the map is scanned, nested ones included. Each SIGHT or MAP spot with a
        // start time gets its day number counted from the summary's start date.
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        TrivalDataTime trivalDataTime = tripMap.getSummary().getTime();

        String startTime = trivalDataTime.getStartTime();

        ArrayList<Element> elementList;

        Date date1 = null;
        Date date2 = null;

        Element element = null;
        String endTime = null;

        if(tripMap.getPathList() != null) {
            ArrayList<Path> pathList = tripMap.getPathList();
            for (int i = 0; i < pathList.size(); i++) {
                int dayNum = 0;
                Path path = pathList.get(i);
                elementList = path.getElementList();
                for (int j = 0; j < elementList.size(); j++) {
                    element = elementList.get(j);

                    if(element.getElementType().equals("SPOT")&&element.getLocInfo() != null) {
                        LocInfo locInfo = element.getLocInfo();
                        if (locInfo.getTopType() != null && (locInfo.getTopType().equals("SIGHT") || locInfo.getTopType().equals("MAP"))) {
                            endTime = element.getStartTime();
                            if(endTime != null){
                                // Only the date part of the element's start is used, so the time
                                // of day doesn't change the count.
                                endTime = endTime.substring(0, 10);

                                try {
                                    date1 = shortDateFormat.parse(startTime);
                                    date2 = shortDateFormat.parse(endTime);
                                    // Whole days plus one: a summary start on D and a spot
                                    // starting on D+2 give 2 + 1 = 3.
                                    dayNum = (int) ((date2.getTime() - date1.getTime()) / (24 * 3600 * 1000));
                                    dayNum = dayNum + 1;
                                    element.setDaynum(dayNum);
                                } catch (ParseException e) {
                                    // On a parse failure, the element keeps its previous day
                                    // number.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
   
    /**
     * Moves the summary start date earlier when the element starts before it. The element's start
     * must be yyyy-MM-dd HH:mm:ss, the pattern createTripMap uses, and the summary start must be a
     * plain date.
     */
    public void updataSummStartTime(Element element){
    	SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        String eStartTime = element.getStartTime();
        String summStartTime = tripMap.getSummary().getTime().getStartTime();
        
       
        try {
        	 
             Date eStartDate =dateTimeFormat.parse(eStartTime);
             Date eSummStartDate =shortDateFormat.parse(summStartTime);
             
             if(eStartDate.getTime() < eSummStartDate.getTime()){
            	// Only the date part is kept, matching how the summary start is parsed.
            	String realStartTime  = shortDateFormat.format(eStartDate);
 				tripMap.getSummary().getTime().setStartTime(realStartTime);
             }

            } catch (ParseException  e) {
           e.printStackTrace();
            }
    }
    

    /**
     * 更新摘要信息Summary和统计信息Statistics
     * */
    public void updataSummandStatis()
    {
    	// The counters are rebuilt from scratch over every path, nested ones included, so repeated
    	// calls give the same totals.
    	int sightNum = 0;
    	int totalDistance = 0;
    	int contentNum = 0;
    	String endTime = null;
    	
    	
    	 if(tripMap.getPathList() != null) {
            ArrayList<Path> pathList = tripMap.getPathList();
            for (int i = 0; i < pathList.size(); i++) {
        	
            	Path path = pathList.get(i);

            	ArrayList<Element> elementList = path.getElementList();
            	
	            for (int j = 0; j < elementList.size(); j++) {
	            	Element element = elementList.get(j);
	            	if(element.getElementType().equals("SPOT")&&element.getLocInfo() != null) {
	                    LocInfo locInfo = element.getLocInfo();
	                    // Only SIGHT and MAP spots count as sights.
	                    if (locInfo.getTopType() != null && (locInfo.getTopType().equals("SIGHT") || locInfo.getTopType().equals("MAP"))) {
	                    	sightNum = sightNum + 1;
	                    }
	            		
	            	}
	            	
	            	
	            	if(element.getElementType().equals("TRACE")){
	            		// The total distance is the sum of all trace distances at every level.
	            		totalDistance = totalDistance + element.getDistance();
	            		
	            	}
	            	
	            	// contentNum counts one per text info, plus every photo, cost and tip.
	            	if(element.getTextInfo() != null){
	            		contentNum = contentNum + 1;
	            	}
	            	if(element.getPhotoList() != null){
	            		int photoNum =element.getPhotoList().size();
	            		contentNum = contentNum + photoNum;
	            	}
	            	if(element.getCostList() != null){
	            		int costNum =element.getCostList().size();
	            		contentNum = contentNum + costNum;
	            	}
	            	if(element.getTipList() != null){
	            		int tipNum =element.getTipList().size();
	            		contentNum = contentNum + tipNum;
	            	}
            	
            }
           
        }
    }
    	 
        Element firstElement = this.gotFirstElement(); //第一个Spot元素
        // The end time comes from gotLastElement, the deepest last element, which may be a spot or
        // a trace.
        Element endElement = this.gotLastElement(); //最后一个Spot元素
        
        if(endElement != null){
        	endTime = endElement.getEndTime();
        }
        
        TrivalDataTime trivalDataTime = new TrivalDataTime();
        // Nothing is written unless both the summary and the statistics exist.
        if(tripMap.getSummary() != null && tripMap.getStatistics() != null){
        	tripMap.getSummary().setSightNum(sightNum);
        	tripMap.getSummary().setContentNum(contentNum);
        	 SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
             SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
             try {
        	
        	
        	TrivalDataTime trivDaTime = tripMap.getSummary().getTime();
         	String startTime = trivDaTime.getStartTime();
         	
         	if(endTime != null){
         		 // The end time must be yyyy-MM-dd HH:mm:ss; its date part becomes the summary
         		 // end.
         		 Date tempDate =dateTimeFormat.parse(endTime);
                 String shortEndTime  = shortDateFormat.format(tempDate);
         		trivDaTime.setEndTime(shortEndTime);
         		
         		
         	}
         	if(startTime != null && endTime != null ){
         		Date startDate =shortDateFormat.parse(startTime);
         		Date endDate = dateTimeFormat.parse(endTime);
         		// Elapsed whole days plus one: a start at midnight on D and an end at 18:00 on D+1
         		// give 42 h / 24 h = 1, so 2 days.
         		int dayNum = (int) ((endDate.getTime() - startDate.getTime()) / (24 * 3600 * 1000));
         		dayNum = dayNum + 1;
         		trivDaTime.setDayNum(dayNum);
         	}
        	
         	tripMap.getSummary().setTime(trivDaTime);
             } catch (ParseException e) {
                e.printStackTrace();
             }
         
         
        	
         ArrayList<Distance> distanceList = tripMap.getStatistics().getDistanceList();
         for(int i = 0; i < distanceList.size(); i++){
           	 Distance distance = distanceList.get(i);
           	 // Only the entry whose manner is TOTAL receives the summed distance.
           	 if(distance.getManner().equals("TOTAL")){
           		 distance.setDistance(totalDistance);
           	 }
            }
    	 }

    }
    
    
    
    /**
     * 计算两个Spot间的距离
     * @param element1 Element对象
     * @param element2 Element对象
     * @return 两点间的距离
     * */
    private int gotDistanceBetween2Spot(Element element1,Element element2){
    	// Y is passed as latitude and X as longitude, matching the lat, lng order reviseManner
    	// uses; the result is truncated to an int.
    	return (int)TCUtil.getShortestDistanceBetweenTowCandidates(element1.getY(), element1.getX(), element2.getY(), element2.getX());
    }
    
    /**
     * 计算两个视点间的距离
     * @param element1 Element对象
     * @param element2 Element对象
     * @return 两点间的距离
     * */
    private int gotDistanceBetween2Sight(Element element1,Element element2){
    	// Same measure as gotDistanceBetween2Spot.
    	return (int)TCUtil.getShortestDistanceBetweenTowCandidates(element1.getY(), element1.getX(), element2.getY(), element2.getX());
    }
    
    
    /**
     * A spot at the country level goes straight into a new top-level path. Any other spot is hung
     * below level spots, starting from the first fused level after country, or from its own level
     * if there is none.
     */
    private int addSpotAsFirst(Element spot,LayerRlue layerRule,LocInfo locInfo,int elementLevelValue) { //将Spot作为第一个Element
        int elementID = 0;
        if(elementLevelValue != 0 && elementLevelValue == layerRule.calLevelValue("COUNTRY"))
        {
            // A pathID of 0 makes insertElement create a top-level path.
            elementID = insertElement(0,-1,spot);
            return elementID;
        }else
        {
            int linkLevelValue = layerRule.getNextFuseLevelValue(layerRule.calLevelValue("COUNTRY"),locInfo.getLocGroup());
            if(linkLevelValue == 0)
            {
                linkLevelValue = elementLevelValue;
            }
            elementID = recursionAddSpot(linkLevelValue,spot);
            return elementID;
        }

    }

    /**
     * Used when the new spot's location contains the selected spot. An ancestor with the same
     * location ID is reused; otherwise the new spot's chain is built and the selected spot's
     * top-level chain is filed under it as the first child.
     */
    private int addSpotAsParent(Element spot, LayerRlue layerRule, LocInfo locInfo, int elementLevelValue, Element linkSpot) {
        int elementID = spotIsParent(spot, linkSpot);
        if (elementID == 0) {
            int linkLevelValue = layerRule.getNextFuseLevelValue(layerRule.calLevelValue("COUNTRY"), locInfo.getLocGroup());
            if (linkLevelValue == 0) {
                linkLevelValue = elementLevelValue;
            }
            elementID = recursionAddSpot(linkLevelValue, spot);
            addSpotToSpot(spot, linkSpot, "first");
        }
        return elementID;
    }

    /**
     * Same as addSpotAsParent, except that the ancestor looked up, and the chain filed under the
     * new spot as its last child, are nextLinkSpot's.
     */
    private int addSpotAsNextParent(Element spot, LayerRlue layerRule, LocInfo locInfo, int elementLevelValue, Element linkSpot, Element nextLinkSpot) {
        int elementID = spotIsParent(spot, nextLinkSpot);
        // A found ancestor's ID is returned as is, and nothing is restructured.
        if (elementID == 0) {
            int linkLevelValue = layerRule.getNextFuseLevelValue(layerRule.calLevelValue("COUNTRY"), locInfo.getLocGroup());
            if (linkLevelValue == 0) {
                linkLevelValue = elementLevelValue;
            }
            elementID = recursionAddSpot(linkLevelValue, spot);
            addSpotToSpot(spot, nextLinkSpot, "last");
        }
        return elementID;
    }

    /**
     * Adds element to path pathID after index preSpotIndex (-1 for the head), giving it an ID when
     * its ID is negative and, for a spot, keeping traces between spots. Returns the element's ID,
     * or the ID of a neighbour at the same place, in which case the element is not added.
     */
    private int insertElement(int pathID, int preSpotIndex, Element element) {

        int elementID = element.getElementID();
        Path path;
        if (pathID == 0) //pathID = 0:表示插入Element所属的Path为最顶层Path，即整个TripMap的Element
        {
            path = new Path(); //新建一个Path
            pathID = this.tripMap.appendPath(path); // 设置Path的ID
            this.tripMap.insertPathID(0, pathID); // 将Path的所属ID插入到最顶层的Path中
            path.setParentSpotID(0); // pathID=0,则SpotID=0
        } else {
            path = this.tripMap.getPath(pathID); // 如果PathID不为0，则按pathID获取
        }

        // With no path or element, nothing is inserted and the incoming ID is returned.
        if (path == null || element == null) // path 和 element 中存在空
        {
            return elementID;
        }

        // 设置Element的所属Path
        ArrayList<Element> elementList;
        element.setParentPathID(pathID);

        if (elementID < 0) { // elementID < 0 表示Element对象需要设置新的ElementID
            // IDs come from the map's counter: with the counter at 17, the element gets 18 and the
            // counter becomes 18.
            this.tripMap.setCurrentElementID(this.tripMap.getCurrentElementID() + 1); // 更新ID号
            elementID = this.tripMap.getCurrentElementID();  //设置当前插入Element的ID号
            element.setElementID(elementID);
        }
        elementList = path.getElementList();

        //设置Element的所属Path
        element.setParentPathID(path.getPathID());
        // elementList中已含Element对象，且新插入的Element为Spot对象时
        if (elementList.size() > 0 && element.getElementType().equals("SPOT")) { //拼接轨迹

            Element preSpot = null; //preSpot前一Spot的插入位置，指针（起始位置）
            if (preSpotIndex >= 0) {
                preSpot = elementList.get(preSpotIndex); //获取对象
            }

            if (preSpot != null) {

                // A spot identical to preSpot is not added; preSpot's ID is returned.
                if (TCUtil.spotEquals(preSpot, element) == true) {
                    // 两个相同的Spot地点则不添加Element
                    elementID = preSpot.getElementID();
                } else {

                    Element nextSpot = path.returnNextSpot(preSpot);  //两个Spot中间插入新的Spot

                    if (nextSpot != null) {

                        if (TCUtil.spotEquals(nextSpot, element) == true) {
                            elementID = nextSpot.getElementID();
                        } else {

                            // Inserting between two spots: the trace after preSpot is redirected
                            // to the new spot, the new spot goes after that trace, and a new trace
                            // to the old next spot follows. Example: [S0, T0, S1] with
                            // preSpotIndex 0 gives [S0, T0, N, T1, S1].
                            int preDistance = gotDistanceBetween2Spot(preSpot, element);
                            Element preTrace = path.returnNextTrace(preSpot);
                            preTrace.setManner("CAR");
                            preTrace.setOutSpotID(elementID);
                            preTrace.setDistance(preDistance);

                            elementList.add(preSpotIndex + 2, element); //完成数据重新定位
                            
                            // 在新Spot之后插入通往原后继Spot的轨迹
                            int nextDistance = gotDistanceBetween2Spot(element, nextSpot);
                            Element nextTrace = new Element();
                            nextTrace.setInSpotID(elementID);
                            nextTrace.setOutSpotID(nextSpot.getElementID());
                            nextTrace.setDistance(nextDistance);
                            nextTrace.setElementType("TRACE"); //设置Element对象属性
                            nextTrace.setManner("CAR");
                            nextTrace.setName("途中");

                            // A TRACE falls through to the plain insert at the bottom, at index
                            // preSpotIndex + 3, right after the new spot.
                            insertElement(pathID, preSpotIndex + 2, nextTrace);
                        }
                    } else //nextSpot==null,说明这条路由新增，别的没有变化
                    {
                        // Appending after the last spot: the trace goes in first at preSpotIndex +
                        // 1, then the spot at + 2. Example: [S0, T0, S1] with preSpotIndex 2 gives
                        // [S0, T0, S1, T1, N].
                        int preDistance = gotDistanceBetween2Spot(preSpot, element);
                        Element trace = new Element();
                        trace.setInSpotID(preSpot.getElementID());
                        trace.setOutSpotID(elementID);
                        trace.setDistance(preDistance);
                        trace.setElementType("TRACE");
                        trace.setManner("CAR");
                        trace.setName("途中");

                        insertElement(pathID, preSpotIndex, trace);

                        elementList.add(preSpotIndex + 2, element); //完成数据移动，也就是重新定位
                    }
                }
            } else {
                // Head insert: the new spot goes to index 0 and the old head moves to 1. If the
                // old head is the same place, the new spot is removed again; otherwise a trace is
                // placed at index 1 between them.
                elementList.add(preSpotIndex + 1, element);    //preSpot==null.重新定位element的位置
                Element nextSpot = elementList.get(1); //原开头element.重新生成一个轨迹，再插入到0的位置之后
                if (TCUtil.spotEquals(nextSpot, element) == true) {
                    elementList.remove(preSpotIndex + 1);
                    elementID = nextSpot.getElementID();
                } else {
                    int nextDistance = gotDistanceBetween2Spot(element, nextSpot);
                    Element trace = new Element();
                    trace.setInSpotID(elementID);
                    trace.setOutSpotID(nextSpot.getElementID());
                    trace.setDistance(nextDistance);
                    trace.setElementType("TRACE");
                    trace.setManner("CAR");
                    trace.setName("途中");

                    insertElement(pathID, 0, trace);
                }
            }
        } else {
            // Traces, and the first element of an empty path, are placed without any linking.
            elementList.add(preSpotIndex + 1, element);
        }
        return elementID; //返回的是ElementID
    }
    
    //-----------------------------------------------------------------------------------------
    //                       由外部程序导入地图+图片信息
    //-----------------------------------------------------------------------------------------
    /**
     * 由外部程序导入地图+图片信息创建TripMap
     * @param keyPointList KeyPoint列表 关键点信息
     * @param alternativeSightList List<AlternativeSight> 备选视点及照片信息列表
     * @param mannerMap HashMap<Integer, String> 外部导入的交通方式信息
     * */
    public void createTripMap(ArrayList<KeyPoint> keyPointList,List<AlternativeSight> alternativeSightList,HashMap<Integer, String> mannerMap){
    	

        // Each alternative sight becomes a spot linked after the previous one. The track distance
        // and time from the previous sight's last key point to this sight's first give the manner.
        // The spot is then added with that distance and selected, so the next sight is appended
        // after it.
        int locInfoIndex = 0;
        int startPointIndex = 0;
        int distanceInt;
        double distance;

        AlternativeSight alternativeSight;
        KeyPoint startKepoint;
        KeyPoint endKepoint;
        
        LocInfo locInfo;
        int elementID;

        //备选视点存在时
        if (alternativeSightList != null)
        {

            for (int i = 0; i < alternativeSightList.size(); i++)
            {
                alternativeSight = alternativeSightList.get(i);
                if (alternativeSight == null)
                {
                    continue;
                }
                // The first point's id is used as an index into keyPointList.
                locInfoIndex = alternativeSight.getPointList().get(0).getId();

                // Sights starting past the end of keyPointList are skipped without moving
                // startPointIndex.
                if (locInfoIndex >= keyPointList.size())  //当前循环终止位置超过关键点数量
                {
                    continue;
                }
                //计算两点间距离
                distance = gotDistanceBetween2PointIndex(keyPointList, alternativeSightList,startPointIndex, locInfoIndex, i);

                // getTime is in milliseconds, so duration is in milliseconds too.
                long startTimeNum = keyPointList.get(startPointIndex).getDate().getTime();
                long endTimeNum = keyPointList.get(locInfoIndex).getDate().getTime();
                long duration = endTimeNum - startTimeNum;

                //计算交通工具方式
                String manner = null;
                double speed = 0; 

                // mannerMap is keyed by the sight's index in alternativeSightList and takes
                // precedence over speed. With no map entry and zero distance or duration, the
                // manner is WALK.
                if (mannerMap.containsKey(i))  //是否含有外部导入的方式信息
                {
                    manner = mannerMap.get(i);
                }
                else if(distance > 0 && duration >0)
                { 
                    // Distance per second: 3000 over 600,000 ms gives 1000 × 3000 / 600,000 = 5,
                    // which reviseManner maps to CAR before checking the track.
                    speed = 1000 * distance / duration;
                }
                else
                {
                    manner = "WALK";
                }

                if (speed > 0)
                {
                    //调整显示方式，包含停止点,采用位置时间解析
                    manner = reviseManner(keyPointList, startPointIndex, locInfoIndex, speed); 
                }
                
                // The next leg starts at this sight's last key point.
                startPointIndex = alternativeSight.getPointList().get(alternativeSight.getPointList().size() - 1).getId();

                distanceInt = (int) distance;

                startKepoint = alternativeSight.getPointList().get(0);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
               
                String startTime = sdf.format(startKepoint.getDate());
                
                
                // When the first point has photos (num > 0) and the photos began earlier, the spot
                // starts at the first photo.
                if(startKepoint.getNum()>0 && startKepoint.getPhotoStart()!= null)
                {
                	long time = startKepoint.getDate().getTime();
                    long photoStartTime = startKepoint.getPhotoStart().getTime();
                    if(photoStartTime < time){
                    	startTime =sdf.format(startKepoint.getPhotoStart());
                    }
                }

                endKepoint = alternativeSight.getPointList().get(alternativeSight.getPointList().size() - 1);

               
                String endTime =sdf.format(endKepoint.getDate());
                
               // Likewise, the spot ends at the last photo when that is later than the last point.
               if(endKepoint.getNum() > 0 && endKepoint.getPhotoEnd() != null){
            	   long time = endKepoint.getDate().getTime();
            	   long photoEndTime = endKepoint.getPhotoEnd().getTime();
            	   if(photoEndTime > time){
            		   endTime = sdf.format(endKepoint.getPhotoEnd());
            	   }
               }
                
                //备选视点地理位置信息设置
                locInfo = alternativeSight.getSight();

                //创建地点Spot
                Element spot = this.createSpot(locInfo, startTime, endTime);
                // Each spot may pull the summary start earlier before being added.
                updataSummStartTime(spot);

                elementID = this.addSpotWithDistance(spot, distanceInt, manner);

                // A failed add (0) leaves the previous selection, so the next sight links after
                // the last successful one.
                if(elementID != 0){this.setSelectedElementID(elementID);}

            }
        }
        // The summary and statistics are refreshed once, after all sights.
        updataSummandStatis();

	}
    
    /**
     * 根据两点间空间距离与时间差，对有误的交通工具方式进行修正
     * @param keyPointList KeyPoint列表 关键点列表
     * @param startID int 开始的关键点ID
     * @param endID int 结束的关键点ID
     * @param aveSpeed double 平均速度
     * @return 返回修正的交通工具方式
     * */
    public String reviseManner(List<KeyPoint> keyPointList, int startID, int endID, double aveSpeed)
    {
        // Starts from a manner chosen by average speed, then raises it when any long gap or speed
        // run between the two key points is faster. The bands are [2, 30) CAR, [30, 100) TRAIN and
        // [100, 250) PLANE; anything else is WALK.
        String returnManner = "WALK";  //默认交通方式为Walk

        if (aveSpeed >= 2 && aveSpeed < 30)
        {
            returnManner = "CAR";
        }
        else if (aveSpeed >= 30 && aveSpeed < 100)
        {
            returnManner = "TRAIN";
        }else if(aveSpeed >= 100 && aveSpeed < 250)
        {
            returnManner = "PLANE";
        }


        // 分析位置后，确认交通工具及停止点
        double tempMaxSpeed = aveSpeed;

        // Gaps must exceed 20 minutes (1,200,000 ms) to count; both tests in the loop use this
        // same bound.
        Long maxdurationTime = 20 * 60 * 1000L;       //停留至少20分钟

        for (int i = startID + 1; i < endID; i++)
        {
            double distance = 0;
            // Time between consecutive key points, in milliseconds.
            Long durationTime = keyPointList.get(i).getDate().getTime() - keyPointList.get(i - 1).getDate().getTime(); // 获取两点间时长
            
            Loc startLocInfo = keyPointList.get(i - 1).getPosition();
            Loc endLocInfo = keyPointList.get(i).getPosition();
            if (startLocInfo != null && endLocInfo != null)
            {
                distance = TCUtil.getShortestDistanceBetweenTowCandidates(startLocInfo.getLat(), startLocInfo.getLng(),
                		endLocInfo.getLat(), endLocInfo.getLng());            
            }
            if (durationTime > 20 * 60 * 1000L && durationTime > maxdurationTime)
            {
                // Same distance-per-second form as the average: 30,000 over 1,500,000 ms gives 20.
                double speed = 1000 * distance / durationTime;

                if (speed > tempMaxSpeed)
                {
                    tempMaxSpeed = speed;
                    // getSpeedType names the new maximum; 20 gives CAR.
                    returnManner = getSpeedType(tempMaxSpeed);
                }
            }
        }

        List<KeyPoint> thisKeyPoints = new ArrayList<KeyPoint>();
        for (int i = 0; i < keyPointList.size(); i++)
        {
            // Only points strictly between startID and endID are kept; with startID 4 and endID 8,
            // that is points 5, 6 and 7.
            if(i> startID&&i<endID){thisKeyPoints.add(keyPointList.get(i));}
        }
        
        if(thisKeyPoints.size() > 0)
        {
            // divideToSetBySpeed groups these points into runs of the same speed type.
            List<PointSet> setList = divideToSetBySpeed(thisKeyPoints);
            for (int i = 0; i < setList.size(); i++) {
                PointSet ps = setList.get(i);
                Long durationTime = ps.getDuration();
                double distance = ps.getDistance();


                // Runs of a minute or less are ignored.
                if (durationTime > 60 * 1000L) {
                    double speed = 1000 * distance / durationTime;
                    if (speed > tempMaxSpeed) {
                        tempMaxSpeed = speed;
                        returnManner = getSpeedType(tempMaxSpeed);
                    }
                }
            }
            return returnManner;
        }else
        {
            return returnManner;
        }
    }

    /**
     * 获取两点之间的距离
     * @param keyPointList KeyPoint列表 关键点信息
     * @param sightList 备选视点对象列表
     * @param startPointIndex 开始关键点索引
     * @param locInfoIndex 结束关键点索引
     * @param recIndex 暂未启用
     * @return 返回两点间的距离
     * */
    private double gotDistanceBetween2PointIndex(ArrayList<KeyPoint> keyPointList,List<AlternativeSight> sightList,int startPointIndex, int locInfoIndex, int recIndex)
    {
        KeyPoint startKeyPoint;
        KeyPoint endKeyPoint;
        double distanceBetween2PointIndex = 0;
        // Sums the segment lengths along the track, not the straight line: indices 2 to 5 add
        // segments 2-3, 3-4 and 4-5. A start at or after the end gives 0. Each point needs a
        // position.
        for (int i = startPointIndex; i < locInfoIndex; i++)
        {
            startKeyPoint = keyPointList.get(i);
            endKeyPoint = keyPointList.get(i + 1);
            double distance = TCUtil.getShortestDistanceBetweenTowCandidates(startKeyPoint.getPosition().getLat(), startKeyPoint.getPosition().getLng(), endKeyPoint.getPosition().getLat(), endKeyPoint.getPosition().getLng());

            distanceBetween2PointIndex = distanceBetween2PointIndex + distance;
        }
        return distanceBetween2PointIndex;
    }
    
  //-----------------------------------------------------------------------------------------
    //                               后台返回数据处理
    //-----------------------------------------------------------------------------------------
    /**
     * 获取RefExtend对象
     * @param element Element对象
     * @return RefExtend对象
     * */
    public RefExtend takeRefextend(Element element)
    {
    	// Copies the element's identifying fields together with the map's topic and trip map IDs.
    	// The location ID is set only when the element has a location, and the path ID only when
    	// it is positive.
    	RefExtend extend = new RefExtend();
    	TripMap tripMap = this.getTripMap();
    	
    	extend.setElementID(element.getElementID());
    	extend.setElementType(element.getElementType());
		if(element.getLocInfo()!=null)
		{
			extend.setLocID(element.getLocInfo().getLocID());
		}
		extend.setName(element.getName());
		if(element.getParentPathID()>0)
		{
			extend.setPathID(element.getParentPathID());
		}
		extend.setTopicID(tripMap.getTopicID());
		extend.setTopicType(tripMap.getTopicType());
    	extend.setTripMapID(tripMap.getTripMapID());
    	
    	return extend;
    }
    
    /**
     * 获取最后一个结点Element
     * @return Element对象
     * */
    public Element gotLastElement()
    {
    	// Takes the last element of the last top-level path and descends through last child paths
    	// to the deepest one; null for a map without top-level paths.
    	TripMap tripMap = this.getTripMap();
        Path path;
        List<Integer> childrenList=tripMap.getChildrenPathIDList();
        int k = 0;
        if (childrenList!=null) {
            k=childrenList.size();
        }

        Element e = null;
        if( k > 0)
        {
        	path = tripMap.getPath(tripMap.getChildrenPathIDList().get(k-1));
            e = path.getElementList().get(path.getElementList().size()-1);
            e = this.gotLastChildren(e);
        }
    	return e;
    }
    
    /**
     * Recursively follows each element's last child path to its last element and returns the
     * deepest; an element without child paths is returned itself.
     */
    private Element gotLastChildren(Element element)
    {
    	Element e = element;
    	if(element == null){
    		e = null;
    	}else{
    		int k = element.getChildrenPathIDList().size();
    		if( k > 0){
    			int pathID = element.getChildrenPathIDList().get(k-1);
    			Path path = this.getTripMap().getPath(pathID);
    			e = path.getElementList().get(path.getElementList().size()-1);
    			
    			e = gotLastChildren(e);
    		}
    		
    	}
    	return e;
    }
    
    

     /**
      * Returns the first element of the first top-level path without descending into its children;
      * null when there are none.
      */
     public Element gotFirstElement()
     {
         TripMap tripMap = this.getTripMap();
         Path path;
         int k = tripMap.getChildrenPathIDList().size();
         Element e = null;
         if( k > 0)
         {
             path = tripMap.getPath(tripMap.getChildrenPathIDList().get(0));
             e = path.getElementList().get(0);
         }
         return e;
     }

    /**
     * Follows first child paths down from element to the deepest first element; createSpot
     * measures day numbers from it.
     */
    public Element gotRealFirstElment(Element element){
    	Element e = element;
    	if(element == null){
    		e = null;
    	}else{  
    		List<Integer> pathIDList = element.getChildrenPathIDList();
    		if(pathIDList != null && pathIDList.size() != 0){
    			int pathID = pathIDList.get(0);
    			Element firstChild = tripMap.getPath(pathID).getElementList().get(0);
    			e = this.gotRealFirstElment(firstChild);
    		}
    	}
    	return e;
    }
    
    
    //------------------------------UndoRedo 处理-----------------------------------
    /**
     * 根据插入Spot调整相关ID状态
     * @param spotID int SpotID
     * */
    public void changeElementsStateByInsertSpot(int spotID){
		// 0 means the insert failed, so the current selection is kept.
		if(spotID!=0)
		{
			this.setSelectedElementID(spotID);
		}
		
	}

	/**
	 * Chooses what to select once spotID is gone: the previous spot in its path, else its parent
	 * spot, else the next spot, else nothing. The spot must still be in the map, because it is
	 * looked up here.
	 */
	public void changeElementsStateByDeleteSpot(int spotID,int pathID){
		Element deleteSpot=(Element) this.tripMap.getElement(spotID,pathID);

		int parentPathID=pathID;
		// A pathID of 0 means the spot's own parent path is used.
		if(pathID==0)
		{
			parentPathID=deleteSpot.getParentPathID();
		}
		Path path=tripMap.getPath(parentPathID);
		Element currentElement=path.returnPreSpot(deleteSpot);
		if(currentElement==null)
		{
			int parentSpotID=path.getParentSpotID();
			if(parentSpotID>0)
			{
				currentElement=(Element) this.tripMap.getElement(parentSpotID,0);
			}
			if(currentElement==null)
			{
				currentElement=path.returnNextSpot(deleteSpot);
			}
		}
		if(currentElement!=null)
		{
			this.setSelectedElementID(currentElement.getElementID());
		}
		else
		{
			this.setSelectedElementID(0);
		}
		
	} 
	
	 //------------------------------Json格式转换-----------------------------------
		/**
	     * 接收JSON类型的TripMap并转换TripMap对象
	     * @param tripMapJson 传入的JSON类型TripMap
	     * @return boolean 解析结果
	     * */
		public boolean formatTripMapJson(String tripMapJson){
	    	
	    	boolean result = false;
	    	// Parsing happens before the try, so malformed JSON throws out of this method. Only a
	    	// failed conversion is caught, returning false and leaving the current map in place.
	    	JSONObject json = JSONObject.parseObject(tripMapJson);
	        try {
	        	TripMap tripMap = JSONObject.toJavaObject(json, TripMap.class);
	        	this.setTripMap(tripMap);
	        	result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
	    
	    	return result;
	    	
	    }
	    /**
	     * 获取主题类型概述TopicID
	     * @return  TopicID字符串
	     * */
	    public String gotTopicID(){
	    	String topicID = null;
	    	// null both when no map is loaded and when its topic ID is unset.
	    	if(tripMap != null&&tripMap.getTopicID() != null){
	    		topicID = tripMap.getTopicID();
	    	}
	    	return topicID;
	    	
	    }
	    
	    
	    /**
	     * 根据ElementID获取Element对象
	     * @param elementID Element的ID
	     * @return Element对象
	     * */
	    public Element gotElement(int elementID){
	    	Element element = null;
	    	// IDs of 0 or less give null without a lookup.
	    	if(elementID > 0){
	    		element = (Element)tripMap.getElement(elementID, 0);
	    	}
	    	
			return element;
	    	
	    }
	    
	    /**
	     * 更新主题类型TopicID
	     * @param topicID TopicID字符串 TopicID
	     * @return 更新结果
	     * */
	    public boolean updateTopicID(String topicID){
	   
	    	boolean flag = false;
	    	// false only when no map is loaded.
	    	if(tripMap != null){
	    		tripMap.setTopicID(topicID);
	    		flag = true;
	    	}
	    	return flag;
	    	
	    }
	    
	    
	    /**
	     * 获取主题概述TripMapID
	     * @return  TripMapID字符串
	     * */
	    public String gotTripMapID(){
	    	String tripMapID = null;
	    	if(tripMap != null&&tripMap.getTripMapID() != null){
	    		tripMapID = tripMap.getTripMapID();
	    	}
	    	return tripMapID;
	    	
	    }
	    
	    /**
	     * 更新主题概述TripMapID
	     * @param tripMapID TripMapID字符串 TripMapID
	     * @return 更新结果
	     * */
	    public boolean updateTripMapID(String tripMapID){
	   
	    	boolean flag = false;
	    	if(tripMap != null){
	    		tripMap.setTripMapID(tripMapID);
	    		flag = true;
	    	}
	    	return flag;
	    	
	    }
	    
	    /**
	     * 获取主题概述Summary
	     * @return Summary对象
	     * */
	    public Summary gotSummary(){
	    	Summary  summary = null;
	    	if(tripMap != null&&tripMap.getSummary() != null){
	    		summary = tripMap.getSummary();
	    	}
	    	return summary;
	    	
	    }
	    
	    /**
	     * 获取主题统计信息Statistics
	     * @return Statistics对象
	     * */
	    public Statistics gotStatistics(){
	    	Statistics  statistics = null;
	    	if(tripMap != null&&tripMap.getStatistics() != null){
	    		statistics = tripMap.getStatistics();
	    	}
	    	return statistics;
	    	
	    }
	    
	    /**
	     * 序列化TripMap所有Element元素，返回Element列表
	     * @return Element列表
	     * */
		public ArrayList<Element> serializeTripMap() {
			// The shared field list is emptied and refilled, so lists this method returned earlier
			// change too.
			if (this.elements != null) {
				this.elements.clear();
			}

			ArrayList<Element> elements = null;

			// null is returned when the map has no top-level paths, though the field list was
			// still cleared.
			if (tripMap != null && tripMap.getChildrenPathIDList() != null && tripMap.getChildrenPathIDList().size() > 0) {
				// Top-level paths are visited in order, and handleElements adds each element
				// before its descendants, giving a depth-first pre-order listing.
				for (int childPathID : tripMap.getChildrenPathIDList()) this.handleElements(childPathID);
				elements = this.elements;
			}

			return elements;
		}

		
		
		
		/**
		 * 从Path开始进行TripMap所有Element元素的序列化
		 * @param pathID PathID
		 * */
		private void handleElements(int pathID) {

			// Finds the path by scanning the whole path list, then adds each element and recurses
			// into its child paths in order.
			for (Path path : tripMap.getPathList()) {
				if (pathID == path.getPathID()) {
					for (Element element : path.getElementList()) {
						elements.add(element);

						if (element.getChildrenPathIDList() != null && element.getChildrenPathIDList().size() > 0) {
							for (int childPathID : element.getChildrenPathIDList()) this.handleElements(childPathID);
						}
					}
				}
			}
		}
		
		/**
		 * 获取Spot子级元素ElementID列表
		 * @param elementID ElementID
		 * @return 子级ElementID列表
		 * */
		public ArrayList<Integer> gotChildrenElementIDList(int elementID){
			// Collects the IDs of all descendants of a spot, depth-first, each ID before its own
			// descendants. Returns null for IDs of 0 or less, for non-spots, and for spots without
			// child paths.
			ArrayList<Integer> elementIDList = null;
			Path childrenPath;
			ArrayList<Element> elementList;
			Element spot;
			ArrayList<Integer> childrenPathIDList;
			
			if(elementID>0)
			{
				spot=(Element)tripMap.getElement(elementID, 0);
				if(spot!=null&&spot.getElementType().equals("SPOT"))
				{
					childrenPathIDList=spot.getChildrenPathIDList();
					int pathCount = childrenPathIDList.size();
					if(pathCount > 0)
					{
						elementIDList = new ArrayList<Integer>();
						for(int i =0;i<pathCount;i++)
						{
							childrenPath = tripMap.getPath(childrenPathIDList.get(i));
							
							if(childrenPath!=null)
							{
								elementList = childrenPath.getElementList();
								for(int j =0;j<elementList.size();j++)
								{
									Element sonElement = elementList.get(j);
									if(sonElement!=null)
									{
										int sonElementID=sonElement.getElementID();
										elementIDList.add(sonElementID);
										
										// Recursing on a trace returns null at once, since only
										// SPOT elements are expanded.
										ArrayList<Integer> childrenElementIDList = gotChildrenElementIDList(sonElementID);
										if(childrenElementIDList!=null&&childrenElementIDList.size() > 0)
										{
											elementIDList.addAll(childrenElementIDList);
										}
									}
									
								}
							}
						
						}
						return elementIDList;
					}
				}
			}
			return elementIDList;
		}
	
		
		/**
		 * 合并两个Spot，B到A中
		 * @param spotAID A SpotID
		 * @param spotBID B SpotID
		 * @return int 合并后的SpotID
		 * */
		int merge2Spots(int spotAID,int spotBID){
			// Merges B into A: B's photos join A's list, B's child paths are joined onto A's, and
			// B is deleted. Returns spotAID, or -1 when a nested merge fails or A's last child
			// element has an ID of 0 or less.
			Element spotA=(Element) tripMap.getElement(spotAID,0);
			Element spotB=(Element) tripMap.getElement(spotBID,0);
			
			ArrayList<Photo> preSpotPhotoList = spotA.getPhotoList();
        	if(preSpotPhotoList == null){
        		preSpotPhotoList = new ArrayList<Photo>();
        	}
        	ArrayList<Photo> nextSpotPhotoList = spotB.getPhotoList();
        	if(nextSpotPhotoList != null){
    			// B's photos are added until the list holds 12.
    			for(int i = 0; i < nextSpotPhotoList.size()&&preSpotPhotoList.size()<12; i++){
        			preSpotPhotoList.add(nextSpotPhotoList.get(i));
        		}
    		}
			
			
			ArrayList<Integer> childrenPathIDList=spotA.getChildrenPathIDList();
			ArrayList<Integer> nextChildrenPathIDList=spotB.getChildrenPathIDList();
			int childrenPathIDListLen=childrenPathIDList.size();
			int nextChildrenPathIDListLen=nextChildrenPathIDList.size();
			
			int prePathID = 0;
			
			// With no child paths in B there is nothing to join, and B is simply deleted.
			if(nextChildrenPathIDListLen>0)
			{
				//if childrenPathIDListLen>0 将后续Path作为前面的子Path
				if(childrenPathIDListLen>0)
				{
					// A's last child path is where B's first child path is appended.
					prePathID=childrenPathIDList.get(childrenPathIDList.size()-1);
					for(int i=0;i<nextChildrenPathIDListLen;i=i+1)
					{
						int tmpPathID=nextChildrenPathIDList.get(i);
						
						if(i==0)
						{
							Path fristPath=tripMap.getPath(tmpPathID);
							ArrayList<Element> elementList=fristPath.getElementList();
							Path prePath=tripMap.getPath(prePathID);
							ArrayList<Element>preElementList=prePath.getElementList();
							int preElementID=preElementList.get(preElementList.size()-1).getElementID();
							if(preElementID<=0){return -1;}
							Element preElement=preElementList.get(preElementList.size()-1);
							Element nextElement=elementList.get(0);
							// When A's last element and B's first element are the same place, they
							// are merged recursively, and the rest of B's first path is moved
							// after it.
							if(TCUtil.spotEquals(preElement, nextElement))
							{
								if(merge2Spots(preElementID,nextElement.getElementID())==-1){
									return -1;
								}
								// moveElement会将元素从原列表移除，故索引不变
								int j=1;
								while(j<elementList.size())
								{
									int tmpElementID=elementList.get(j).getElementID();
									moveElement(prePathID,preElementID,elementList.get(j).getElementID());
									preElementID=tmpElementID;
								}
							}
							else
							{
								// Different places: a trace is appended to A's last path, and all
								// of B's first path is then moved after it.
								int distance = gotDistanceBetween2Spot(preElement,nextElement);
								Element trace = new Element();
								trace.setInSpotID(preElementID);
								trace.setOutSpotID(nextElement.getElementID());
								trace.setDistance(distance);
								trace.setElementType("TRACE");
								trace.setManner("CAR");
								trace.setName("途中");
								
								// As a TRACE, it is simply added at index size, the end of the
								// path.
								int traceID=insertElement(prePathID,preElementList.size()-1,trace);
								// moveElement会将元素从原列表移除，故索引不变
								preElementID=traceID;
								int j=0;
								while(j<elementList.size())
								{
									int tmpElementID=elementList.get(j).getElementID();
									moveElement(prePathID,preElementID,tmpElementID);
									preElementID=tmpElementID;
								}
							}
							
						}
						else
						{
							// B's later child paths become A's child paths, each registered after
							// the one before.
							movePath(spotA.getElementID(),prePathID,tmpPathID);
						}
						prePathID = tmpPathID;
					}
				}
				// if childrenPathIDListLen==0 将后续Path作为子Path
				else
				{
					// A has no children, so all of B's child paths move under A in their order.
					for(int i=0;i<nextChildrenPathIDListLen;i=i+1)
					{
						int tmpPathID=nextChildrenPathIDList.get(i);
						movePath(spotA.getElementID(),prePathID,tmpPathID);
						prePathID = tmpPathID;
					}
				}
			}
			tripMap.delElement(spotBID,0);
			return spotAID;
		}
		
		// 根据速度判读方式
	public String getSpeedType(double speed) {

			// Bands: -1 or [0, 0.2) is STOP, [0.2, 2) WALK, [2, 30) CAR, [20, 100) TRAIN, [100,
			// 250) PLANE, and anything else other. The tests run in order, so 25 gives CAR and
			// TRAIN applies from 30 up; negative speeds other than -1 give other.
			String mannerType = "";
			if (speed == -1 || (speed >= 0 && speed < 0.2)) {
				mannerType = "STOP";
			} else if (speed >= 0.2 && speed < 2.0) {
				mannerType = "WALK";
			} else if (speed >= 2 && speed < 30) {
				mannerType = "CAR";
			} else if (speed >= 20 && speed < 100) {
				mannerType = "TRAIN";
			} else if (speed >= 100 && speed < 250) {
				mannerType = "PLANE";
			} else {
				mannerType = "other";
			}
			return mannerType;
		}

	//--------------------------GPS-------------------------------------------
	/**
	 * 根据GPS关键点列表及其对应的速度设置Set
	 * @param keyPointList GPS关键点列表
	 * @return Set列表
	 * */
	public List<PointSet> divideToSetBySpeed(List<KeyPoint> keyPointList){
    	    	
    	// lastSpeed starts empty, which no speed type equals, so the first point always opens a
    	// set.
    	String lastSpeed = "";
    	
    	List<PointSet> setList = new ArrayList<PointSet>();
    	PointSet pointSet = new PointSet();
    	
    	for(int i = 0; i < keyPointList.size(); i++){
    		
    		KeyPoint point = keyPointList.get(i);
    		// Each point's id is overwritten with its index in this list; the distance calls below
    		// use those ids as indices into the same list.
    		point.setId(i);
    		String currentSpeed = this.getSpeedType(point.getSpeed());
   
    		// A change of speed type closes the current set and opens a new one with this point.
    		// On the first point there is no set to close, because its point list is still null.
    		if(!(currentSpeed.equals(lastSpeed))){

    			if(pointSet.getPointList() != null){
    				List<KeyPoint> pointList = pointSet.getPointList();
    				// Duration is the last point's time minus the first's, in milliseconds, and
    				// distance is the track length between them.
    				long duration = pointList.get(pointList.size()-1).getDate().getTime() - pointList.get(0).getDate().getTime();
    				pointSet.setDuration(duration);
    				
    				double distance = gotDistanceBetween2PointIndex((ArrayList<KeyPoint>)keyPointList, null, pointList.get(0).getId(), pointList.get(pointList.size()-1).getId(), 0);
    				pointSet.setDistance(distance);
    				
    				setList.add(pointSet);
    			}
    			
    			pointSet = new PointSet();
    			List<KeyPoint> pointList = new ArrayList<KeyPoint>();
    			pointList.add(point);
    			pointSet.setPointList(pointList);
    			pointSet.setManner(currentSpeed);
    			
    			lastSpeed = currentSpeed;
    		}else{
    			pointSet.getPointList().add(point);
    		}
    	}
    	List<KeyPoint> pointList = pointSet.getPointList();
    	
    	// The last open set is closed here; an empty input leaves it with a null list and gives an
    	// empty result.
    	if(pointList != null && pointList.size() > 0){
	    	long duration = pointList.get(pointList.size()-1).getDate().getTime() - pointList.get(0).getDate().getTime();
			pointSet.setDuration(duration);
			
			double distance = gotDistanceBetween2PointIndex((ArrayList<KeyPoint>)keyPointList, null,  pointList.get(0).getId(), pointList.get(pointList.size()-1).getId(), 0);
			pointSet.setDistance(distance);
			
			setList.add(pointSet);
    	}
		
    	return setList;
    }

	
	
	       
}
