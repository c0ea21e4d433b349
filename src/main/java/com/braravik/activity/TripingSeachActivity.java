/*
 * Lets the user pick a place during a trip and hands it back to the caller. On open it lists
 * recommended sites near the point given in the latlon extra. The search button replaces them with
 * places matched by name. Both replies share one LocInfo list and adapter, and the tag only picks
 * the JSON array name and whether to report no match. Tapping a row returns its Loc with result
 * code 1.
 */
package com.braravik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 出行中搜索地点，extra latlon="lat,lng"；选中后 resultCode 1 带回 loc
 */
@ContentView(R.layout.tripingseach)
public class TripingSeachActivity extends BaseActivity {
	@ViewInject(R.id.tukutitle_search)
	EditText tukutitle_search;
	@ViewInject(R.id.tripsearchlist)
	ListView tripsearchlist;
	/**
	 * Shared by both request kinds; each reply replaces its contents entirely.
	 */
	ArrayList<LocInfo> locInfos = new ArrayList<LocInfo>();
	MyAdapter myAdapter = new MyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is attached before the first request, so the first reply's
		// notifyDataSetChanged reaches the list.
		tripsearchlist.setAdapter(myAdapter);
		// 先列出地图中心附近的推荐地点
		String[] latlon = getIntent().getStringExtra("latlon").split(",");
		// latlon is split on the comma as latitude then longitude; for example 30.5,114.3 sends
		// lng=114.3 and lat=30.5.
		basehttpsendUtil.sendHttpGet("http://www.trip-search.example/searchAction!searchRecommendSiteList_mobile?lng=" + latlon[1] + "&lat=" + latlon[0] + "&first=0", "recommand");
	}

	@Event(value = R.id.back, type = View.OnClickListener.class)
	private void clickBack(View v) {
		finish();
	}

	@Event(value = R.id.searchsetok, type = View.OnClickListener.class)
	private void clickSearch(View v) {
		String text = tukutitle_search.getText().toString().trim();
		// A search that is empty after trimming is rejected before any request.
		if (text.equals("")) {
			UTil.showToast(this, "请填写搜索条件!");
			return;
		}
		// The name is URL-encoded so spaces and Chinese characters survive in the query.
		basehttpsendUtil.sendHttpGet("http://www.trip-search.example/searchAction!searchSpot_mobile.action?spotName=" + Uri.encode(text), "didian");
	}

	@Event(value = R.id.tripsearchlist, type = AdapterView.OnItemClickListener.class)
	private void clickItem(AdapterView<?> parent, View view, int position, long id) {
		// aLoc is preferred when present; otherwise loc is returned.
		Loc loc = locInfos.get(position).getALoc() != null ? locInfos.get(position).getALoc() : locInfos.get(position).getLoc();
		// The caller reads result code 1 with the loc extra.
		setResult(1, new Intent().putExtra("loc", loc));
		finish();
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		JSONObject json = JSON.parseObject(((JSONObject) abstractRequest.getObject()).getString("returnInfo"));
		// didian results arrive under locationList; the recommendation reply arrives under
		// cityListAndSightList.
		JSONArray array = json.getJSONArray(abstractRequest.getType().equals("didian") ? "locationList" : "cityListAndSightList");
		// Clearing before refilling means a reply without the array empties the list.
		locInfos.clear();
		if (array != null) {
			for (Object object : array) {
				locInfos.add(JSON.toJavaObject((JSON) object, LocInfo.class));
			}
		}
		// Only an empty search is reported; an empty recommendation list stays silent.
		if (locInfos.size() == 0 && abstractRequest.getType().equals("didian")) {
			UTil.showToast(this, "没有找到该地点");
		}
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return locInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return locInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when none is recycled.
			if (convertView == null) {
				convertView = LayoutInflater.from(TripingSeachActivity.this).inflate(R.layout.list_item_location, null);
			}
			LocInfo locInfo = locInfos.get(position);
			// Only the first name is shown, and the address line shows an empty string when extend
			// is missing.
			if (locInfo.getNameList() != null && locInfo.getNameList().size() > 0) {
				((TextView) convertView.findViewById(R.id.location_name)).setText(locInfo.getNameList().get(0).getName());
			}
			((TextView) convertView.findViewById(R.id.location_extend)).setText(locInfo.getExtend() != null ? locInfo.getExtend().getAddress() : "");
			return convertView;
		}
	}
}
