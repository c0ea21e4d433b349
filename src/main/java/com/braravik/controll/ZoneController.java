/*
 * Fetches map markers inside the visible box over HTTP and keeps the markers on a TCMapView in
 * step with the result. getZoneMarkerList turns two screen corners into coordinates and posts them
 * with a type filter and a match code through HttpSendUtil. dealBackData takes a JSON object and
 * rebuilds tcMarkersoptions from its markerList array. showMarkerList then matches those options
 * against tcMarkerscurrent by id: it keeps markers already shown, deletes the others and creates
 * markers for new ids. The options list must therefore be refilled before each show.
 * filterMarkerList and clear act only on the lists held here.
 */
package com.braravik.controll;

import android.content.Context;
import android.graphics.Point;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.entity.TCMarkerOptions;
import com.braravik.inter.Functionhandle;
import com.braravik.inter.TCMapView;
import com.braravik.inter.TCMarker;
import com.braravik.util.HttpSendUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 马克点选择控制器 功能：根据经历纬度查询出当前区域
 */
public class ZoneController  {

	private HttpSendUtil httpSendUtil;
	/**
	 * Only stored and returned by its accessors; nothing in this class reads it.
	 */
	private boolean isShowFilter=false;
	
    //当前显示的marker集合
    private ArrayList<TCMarker> tcMarkerscurrent = new ArrayList<TCMarker>();
    
	private TCMapView tcMapView;
    //通过http获得成功的marker集合
    ArrayList<TCMarkerOptions>  tcMarkersoptions = new ArrayList<TCMarkerOptions>();
    //当前正面的zone代码
    private String code;
    
    //标记新一批数据是否已处理完毕
    private boolean isOverData =true;

    /**
     * The code field starts as "000001"; getZoneMarkerList sends its own code parameter, not this
     * field.
     */
    public ZoneController(HttpSendUtil httpSendUtil,TCMapView tcMapView, Context context) {
        super();
        this.httpSendUtil = httpSendUtil;
        this.code = "000001" ;
        //视图
        this.tcMapView = tcMapView;
    }

    //获得过滤属性
    public boolean isShowFilter() {
        return isShowFilter;
    }

    
    //设置过滤属性
    public void setShowFilter(boolean isShowFilter) {
        this.isShowFilter = isShowFilter;
    }
    
    /**
     * 获得当前区域marker列表
     * @param corners 区域两个角的屏幕坐标
     * @param httpMethodName 未使用
     * @param code 区域匹配代码
     */
    public void getZoneMarkerList(Point[] corners,String httpMethodName,String code)
    {    
        // This values list and keyarray below are parallel: the i-th value is sent under the i-th
        // key, so their orders must match.
        ArrayList<String> jsonarray = new ArrayList<String>();
        // corners[0] is read as the top-right corner and corners[1] as the bottom-left, so the array
        // needs at least two entries.
        Loc  topRight =tcMapView.getProjectLoc(corners[0]);
        Loc bottomLeft = tcMapView.getProjectLoc(corners[1]);
            
        jsonarray.add((new StringBuilder(String.valueOf(topRight.getLat()))).toString());
        jsonarray.add((new StringBuilder(String.valueOf(topRight.getLng()))).toString());
        jsonarray.add((new StringBuilder(String.valueOf(bottomLeft.getLat()))).toString());
        jsonarray.add((new StringBuilder(String.valueOf(bottomLeft.getLng()))).toString());
        // The topType value is sent as a literal JSON string naming two types.
        String types = "{\"topTypeList\":[\"SIGHT\",\"HOTEL\" ] }";
        jsonarray.add(types);
        jsonarray.add(code);
        ArrayList<String> keyarray = new ArrayList<String>();
        keyarray.add("wnlat");
        keyarray.add("wnlng");
        keyarray.add("eslat");
        keyarray.add("eslng");
        keyarray.add("topType");
        keyarray.add("matchCode");
        
        // The window flag is turned off on httpSendUtil before each post.
        httpSendUtil.setIsshowWindow(false);
        this.httpSendUtil.sendHttpPost("http://www.travelmap.example/markerAction!returnMarkersInBox_mobile", jsonarray, "getMarker",
                keyarray);
    
    }

    public void getMarkerList() {
    }

    public void dealBackData(JSONObject jsonObject) {
        this.dealMarkerList(jsonObject);
    }
    
    //----------------------------------markerList-----------------------------
    public void  dealMarkerList(JSONObject jsonObject)
    {
        //处理marker
        
        //清除列表
        if(tcMarkersoptions!=null){
            // Cleared first so each response replaces the previous batch instead of adding to it.
            tcMarkersoptions.clear();
        }
        // If markerList is absent the options list stays empty and isOverData is left unchanged.
        JSONArray  jsonArray =jsonObject.getJSONArray("markerList") ;
        if(jsonArray != null){
        for (Object c : jsonArray) {
          JSONObject getObject = (JSONObject) c;
          LocInfo locInfo = JSON.toJavaObject(getObject, LocInfo.class) ;
          TCMarkerOptions  tcMarkeroptions = new TCMarkerOptions();
          tcMarkeroptions.setId(locInfo.getLocID());
          tcMarkeroptions.setLoc(locInfo.getALoc());
          // The marker name comes from the first entry of the name list; an empty list throws
          // here.
          tcMarkeroptions.setName(locInfo.getNameList().get(0).getName());
          tcMarkeroptions.setInfo(locInfo);
            tcMarkersoptions.add(tcMarkeroptions) ;
        }
        //每次添加一批新的点，则将改变标志位，在下次用到前需要清除列表
        isOverData = true ;
        }
    }
    /*
     * 更新去重
     */
    //显示marker
    public void showMarkerList(Functionhandle functionhandle) {
        
        // The click handler is bound again on every call.
        tcMapView.bind("onMarkerClickListenser", functionhandle);
        
        //在更新列表时保留已经存在的点，只创建新添加的点
        //需要去除的option
        ArrayList<TCMarkerOptions> tcMarkersoptionscontains = new ArrayList<TCMarkerOptions>();
        ArrayList<TCMarker> tcMarkercontains = new ArrayList<TCMarker>();
        // Every option is compared with every shown marker by id with equals. A match keeps the
        // shown marker, and the option is dropped so it is not created twice.
        for (TCMarkerOptions tcOptions : tcMarkersoptions) {
            for (TCMarker tcMarker : tcMarkerscurrent) {
                //比较点的ID
                if (tcMarker.getID().equals(tcOptions.getId())) {
                    tcMarkersoptionscontains.add(tcOptions);
                    tcMarkercontains.add(tcMarker);
                } 
            }
        }
        //去除包含的点，删除其余旧点
        tcMarkerscurrent.removeAll(tcMarkercontains);
        // After the removal above, the markers left in the current list have no matching option
        // and are deleted from the map.
        for (TCMarker tcMarker : tcMarkerscurrent) {
            tcMarker.delMarker();
        }
        // The options list now holds only new ids; it stays that way after this call, so a repeat
        // call without fresh data keeps only those markers.
        tcMarkersoptions.removeAll(tcMarkersoptionscontains);
        //遍历option列表并创建点
        for (TCMarkerOptions tcoption : tcMarkersoptions) {
            // The KeyPoint is built only to carry location, type and name into addCustomMarker;
            // its date is now and its speed is 0.
            KeyPoint keypoint = new KeyPoint(tcoption.getLoc(), new Date(), 0.0f);
            keypoint.setType(tcoption.getInfo().getType());
            keypoint.setName(tcoption.getName());
            TCMarker tcMarker = tcMapView.addCustomMarker(keypoint);
            tcMarker.setID(tcoption.getId());
            tcMarker.setObject(tcoption.getInfo());
            // Created markers join the kept ones in tcMarkercontains, which becomes the new
            // current list below.
            tcMarkercontains.add(tcMarker) ;
        }
        //清空旧数据并添加新数据
        if(tcMarkerscurrent !=null){
            tcMarkerscurrent.clear();
        }
        tcMarkerscurrent.addAll(tcMarkercontains) ;
                
    }

    /*
     * 按类型过滤marker，只显示该类型的marker
     */        
    public void filterMarkerList(String  type) {
        for (TCMarker tcMarker : tcMarkerscurrent) {
            // Only markers present now are filtered; markers created later are shown whatever
            // their type. A null type hides all of them.
            if(!tcMarker.getMarkerType().equals(type)){
                // The match is exact, case-sensitive String equality.
                tcMarker.hidden();
            }
            else{
                tcMarker.show();
            }
        }
    }

    /**
     * Empties both lists but calls no delMarker, so markers already on the map stay visible and
     * are no longer tracked.
     */
    public void clear() {
        if(tcMarkerscurrent != null){
            tcMarkerscurrent.clear();
        }
        if(tcMarkersoptions!=null){
            tcMarkersoptions.clear();
        }
    }
}
