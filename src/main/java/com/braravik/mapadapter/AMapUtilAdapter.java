/*
 * Runs AMap keyword POI searches and turns the results into LocInfo lists for the OnTCSearched
 * listener, and gives straight-line distances between Locs. searchSpotsByName starts one
 * nationwide query. onPoiSearched collects its items or, when the query has no items but names
 * suggested cities, starts one query per city. It reports to the listener once requestCounter, the
 * count of unanswered queries, reaches zero. queryList holds the queries of the current search,
 * and answers to any other query are ignored. The listener must be set before results arrive, and
 * PoiSearch needs the context, which the no-argument constructor leaves unset.
 */
package com.braravik.mapadapter;

import android.app.ProgressDialog;
import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.braravik.entity.Extend;
import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.entity.Name;
import com.braravik.entity.Track;
import com.braravik.inter.Functionhandle;
import com.braravik.inter.ITCMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装了Util类的一些常用方法
 *
 */
public class AMapUtilAdapter extends ITCMapUtil implements PoiSearch.OnPoiSearchListener {
    /**
     * Latest accepted result; its query's page number and size are copied into the per-city
     * queries.
     */
    private PoiResult poiResult;
    /**
     * Gathers items from every query of the current search; searchSpotsByName replaces it.
     */
    private ArrayList<LocInfo> locInfoList;
    private AMapUtils aMapUtils;
    private PoiSearch.Query query;
    private Context context;
    private PoiSearch poiSearch;
    private OnTCSearched onTCSearched;
    /**
     * Queries of the current search; one is removed once its successful answer has been handled.
     */
    private ArrayList<PoiSearch.Query> queryList;

    @Override
    public OnTCSearched getOnTCSearched() {
        return onTCSearched;
    }

    @Override
    public void setOnTCSearched(OnTCSearched onTCSearched) {
        this.onTCSearched = onTCSearched;
    }

    public AMapUtilAdapter(Context context) {
        this.context = context;
        aMapUtils = new AMapUtils();
    }

    public AMapUtilAdapter() {
        aMapUtils = new AMapUtils();
    }

    private ProgressDialog progDialog = null;// 搜索时进度条

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * The per-city queries reuse this so that they search the same words as the first query.
     */
    private String keyWord = "";

    /**
     * 开始进行poi搜索
     */
    @Override
    public void searchSpotsByName(String keyWord, int pageIndex, int limit) {
        // One outstanding query: the nationwide one started below.
        this.requestCounter = 1;
        locInfoList = new ArrayList<>();
        setKeyWord(keyWord);

        query = new PoiSearch.Query(keyWord, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）

        query.setPageSize(limit);// 设置每页最多返回多少条poiitem
        query.setPageNum(pageIndex);// 设置查询页码
        poiSearch = new PoiSearch(context, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
        // A fresh list forgets the queries of any earlier search, so their late answers fail the
        // check in onPoiSearched.
        queryList = new ArrayList<>();
        queryList.add(query);
    }

    @Override
    public float calculateLineDistance(Loc start, Loc end) {
        float result = 0;
        if (start != null && end != null) {
            LatLng startLatLng = new LatLng(start.getLat(), start.getLng());
            LatLng endLatLng = new LatLng(end.getLat(), end.getLng());
            result = AMapUtils.calculateLineDistance(startLatLng, endLatLng);
        }
        return result;
    }

    /**
     * Number of queries of the current search still awaiting an answer.
     */
    private int requestCounter = 0;

    @Override
    public void getElevation(Loc point,Functionhandle callBack) {

    }

    @Override
    public void getDirections(Loc start, Loc end, ArrayList<Track> wayPoints, String type, Functionhandle cb) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Answers to queries of an earlier search are dropped uncounted; every other callback,
        // failures included, counts down.
        if (result != null && result.getQuery() != null && !queryList.contains(result.getQuery())) return;
        this.requestCounter--;
        System.out.println("触发请求数：" + this.requestCounter);
        // Only rcode 0 is treated as a result; any other code just counts down.
        if (rcode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                PoiSearch.Query result_query = result.getQuery();
                if (queryList.contains(result_query)) {
                    poiResult = result;
                    List<SuggestionCity> suggestionCities = null;
                    ArrayList<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据
                    // Suggested cities are read only for a query with no city, so a per-city query
                    // never starts further queries.
                    if (result_query.getCity().isEmpty()) {
                        suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    }
                    // Each item becomes a LocInfo with the same coordinates in both aLoc and loc,
                    // its title as the only name, and top type "MAP".
                    if (poiItems != null && poiItems.size() > 0) {// 当检索正常状态
                        for (int i = 0; i < poiItems.size(); i++) {
                            PoiItem poiItem = poiItems.get(i);
                            LocInfo locInfo = new LocInfo();
                            Loc aLoc = new Loc();
                            aLoc.setLat(poiItem.getLatLonPoint().getLatitude());
                            aLoc.setLng(poiItem.getLatLonPoint().getLongitude());
                            locInfo.setALoc(aLoc);
                            Loc loc = new Loc();
                            loc.setLat(poiItem.getLatLonPoint().getLatitude());
                            loc.setLng(poiItem.getLatLonPoint().getLongitude());
                            locInfo.setLoc(loc);
                            Name name = new Name();
                            name.setName(poiItem.getTitle());
                            ArrayList<Name> arrayList = new ArrayList<Name>();
                            arrayList.add(name);
                            locInfo.setNameList(arrayList);
                            locInfo.setTopType("MAP");
                            Extend extend = new Extend();
                            // Province, city, district and snippet joined without separators.
                            extend.setAddress(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
                            locInfo.setExtend(extend);
                            locInfoList.add(locInfo);
                        }
                    } else if (suggestionCities != null && suggestionCities.size() > 0) {
                        // Suggestion counts are summed until they pass 20. Example: counts 8, 9
                        // and 5 give 8, 17 and then 22, so the loop stops and the search fails
                        // with -1. Counts 8 and 9 give 17, so two city queries start.
                        int requestNum = 0;
                        // Overwrites the counter, which is 0 after the decrement above, with the
                        // number of city queries that will each count down once.
                        this.requestCounter = suggestionCities.size();
                        for (int i = 0; i < this.requestCounter; i++) {
                            requestNum += suggestionCities.get(i).getSuggestionNum();
                            if (requestNum > 20)
                                break;
                        }
                        if (requestNum < 21) {// 建议城市的结果总数不超过20条时，按城市逐个查询
                            for (int i = 0; i < this.requestCounter; i++) {
                                // The city name serves as the query's search area.
                                String cityCode = suggestionCities.get(i).getCityName();
                                int pageIndex = poiResult.getQuery().getPageNum();
                                int pageSize = poiResult.getQuery().getPageSize();
                                query = new PoiSearch.Query(keyWord, "", cityCode);
                                query.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
                                query.setPageNum(pageIndex);// 设置查询页码
                                poiSearch = new PoiSearch(context, query);
                                poiSearch.setOnPoiSearchListener(this);
                                poiSearch.searchPOIAsyn();
                                queryList.add(query);
                            }
                        } else {
                            // Too many suggested results: the search ends with -1, and this query
                            // is not removed from queryList.
                            this.requestCounter = 0;
                            this.onTCSearched.failOfSearch(-1);
                            return;
                        }
                    }
                    // Removing the answered query makes a repeated answer for it fail the check at
                    // the top.
                    queryList.remove(result.getQuery());
                }
            }
            // Fires once every query has answered; the list combines all city results and may be
            // empty.
            if (this.requestCounter == 0) {
                this.onTCSearched.successOfSearch(locInfoList);
            }

        } else if (this.requestCounter == 0) {
            this.onTCSearched.failOfSearch(rcode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem arg0, int arg1) {

    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        if (progDialog == null)
            progDialog = new ProgressDialog(context);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(false);
        progDialog.setMessage("正在搜索:\n" + keyWord);
        progDialog.show();
    }

    /**
     * 隐藏进度框
     */
    private void dissmissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

}
