/*
 * Shows the costs attached to one journey element, keeps a running total in the header, and lets
 * the user add, edit or delete entries. The starting CostList comes in through the "costlist"
 * intent extra. Add and edit open EditFeeDetailActivity for a result, and onActivityResult swaps
 * in the list it returns. Delete posts to the server, and the handler rebuilds the list from the
 * reply. Both paths recompute the total, refresh the adapter and choose between the list and the
 * empty-state panel through showTheList.
 */
package com.braravik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.braravik.entity.Cost;
import com.braravik.entity.CostList;
import com.braravik.entity.RefExtend;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;
import com.braravik.view.SlideCutListView;

import java.util.ArrayList;

public class EditFeeActivity extends Activity {


	@ViewInject(R.id.feelist)
	SlideCutListView feelist;
	@ViewInject(R.id.elementname)
	TextView elementname;
	@ViewInject(R.id.tukutitle)
	TextView title;
	@ViewInject(R.id.allfee)
	TextView allfee;
	@ViewInject(R.id.nofeeLine)
	LinearLayout nofeeLine;
	private String summatystring;
	@ViewInject(R.id.tuku_sumbit)
	ImageView sumbit_line;
	HttpSendUtil httpSendUtil ;
	CostList costList ;
	MyAdapter myadapter;
	/**
	 * Float sum of every cost's money. calculateMoney resets it to zero before each pass, so it
	 * always reflects only the current list.
	 */
	private float costmoney = 0;
	/**
	 * Created on the UI thread without a Looper argument, so replies from HttpSendUtil are
	 * processed on the main thread. It does not check the request type, because delete is the only
	 * request this screen sends.
	 */
	Handler handler = new Handler() {


		@Override
		public void handleMessage(Message msg) {

			// The reply's "returnInfo" is read as a string and parsed again into a JSONObject
			// before its arrays are used.
			JSONObject json_returninfo = (JSONObject) JSON.parse(httpSendUtil.getJson().get("returnInfo").toString());

			JSONArray jsonarray = json_returninfo.getJSONArray("costList");

			ArrayList<Cost> costarray = new ArrayList<>();
			for (Object object : jsonarray) {
				Cost cost = JSONObject.toJavaObject((JSON) object, Cost.class);
				costarray.add(cost);
			}
			// The total is computed from the fresh server list before that list replaces the old
			// one in costList.
			calculateMoney(costarray);
			costList.setCostList(costarray);
			// Both JSON arrays are concatenated into the script as array literals, so the web view
			// in JourneyActivity shows the same costs as this screen.
			JourneyActivity.chromeView.loadUrl("javascript:scenePlayer.infoPlayer.toChangeInfoList('addDiv_costEdit',"+json_returninfo.getJSONArray("costList")+","+json_returninfo.getJSONArray("summaryCostList")+")");;

			feelist.restore();
			myadapter.notifyDataSetChanged();
			// Swaps to the empty panel when the server returns an empty costList.
			showTheList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editfeenew);
		ViewUtils.inject(this);
		title.setText("花费记录");
		httpSendUtil = new HttpSendUtil(this, handler);
		sumbit_line.setVisibility(View.INVISIBLE);
		// The caller must supply this extra; a missing one fails on the next line.
		costList = (CostList) getIntent().getSerializableExtra("costlist");
		calculateMoney(costList.getCostList());
		elementname.setText(costList.getRefExtend().getName());
		feelist.setmTouchSlop(80);
		showTheList();
	}
	/**
	 * A list that is null or has zero items shows the empty-state panel and hides the list.
	 * Otherwise a new adapter is bound through showfeeList.
	 */
	private void showTheList(){
		if (costList.getCostList()!=null&&costList.getCostList().size()>0){
			showfeeList();
		}else  {
			nofeeLine.setVisibility(View.VISIBLE);
			feelist.setVisibility(View.GONE);
		}
	}
	private void showfeeList(){
		nofeeLine.setVisibility(View.GONE);
		feelist.setVisibility(View.VISIBLE);
		myadapter = new MyAdapter();
		feelist.setAdapter(myadapter);
	}


	/**
	 * No "cost" extra is sent, so the detail screen opens in create mode.
	 */
	@OnClick(R.id.addelement)
	public void addfee(View v) {
		Intent intent = new Intent(this, EditFeeDetailActivity.class);
		intent.putExtra("refextend", costList.getRefExtend());
		intent.putExtra("loc",costList.getLoc());
		startActivityForResult(intent, 0);

	}


	@OnClick(R.id.tuku_back)
	public void clickline_back(View v) {
		onBackPressed();
	}

	/**
	 * The tapped cost is passed as "cost", which opens the detail screen in edit mode. The
	 * position indexes costList directly.
	 */
	@OnItemClick(R.id.feelist)
	public void clicklist(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, EditFeeDetailActivity.class);
		intent.putExtra("refextend", costList.getRefExtend());
		intent.putExtra("loc",costList.getLoc());
		intent.putExtra("cost", costList.getCostList().get(position));
		startActivityForResult(intent, 0);

	}
	/**
	 * Example: entries of 12.5 and 7.5 sum to 20.0, which is shown as "￥" followed by
	 * UTil.DecimalFormat(20.0). A null or empty list leaves the sum at 0, which takes the fixed
	 * zero label.
	 */
	private void calculateMoney(ArrayList<Cost> costs){
		costmoney = 0;
		if (costs!=null&&costs.size()>0) {
			for (Cost cost:costs){
				costmoney += cost.getMoney();
			}
		}
		if (costmoney==0){
			allfee.setText("￥0.00");
		}else {
			allfee.setText("￥"+UTil.DecimalFormat(costmoney));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns its list with setResult(0, intent). Finishing without
		// submitting gives a null Intent, so the data check leaves the list unchanged.
		if (resultCode==0&&data!=null&&data.getSerializableExtra("costlist")!=null) {
			if (costList == null)
				costList = new CostList();
			ArrayList<Cost> costs = (ArrayList<Cost>)data.getSerializableExtra("costlist");
			calculateMoney(costs);
			costList.setCostList(costs);
			if (myadapter == null) {
				showfeeList();
			} else
				myadapter.notifyDataSetChanged();
			showTheList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads costList on every call instead of keeping a copy, so replacing the list and then
	 * calling notifyDataSetChanged is enough to redraw it.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return costList.getCostList().size();
		}

		@Override
		public Object getItem(int position) {
			return costList.getCostList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Cost cost = costList.getCostList().get(position);
			ViewHolder viewholder;
			// Rows are recycled. The ViewHolder stored in the tag avoids repeated findViewById
			// calls, so every field below must be set again on each bind.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(EditFeeActivity.this).inflate(
						R.layout.feeitem1, null);
				viewholder.feeicon = (ImageView) convertView.findViewById(R.id.feeicon);
				viewholder.feedelete = (TextView) convertView.findViewById(R.id.feedelete);
				viewholder.feenum = (TextView) convertView.findViewById(R.id.feenum);
				viewholder.feemoney = (TextView) convertView.findViewById(R.id.feemoney);
				viewholder.feenotify = (TextView) convertView.findViewById(R.id.feenotify);
				viewholder.feename = (TextView) convertView.findViewById(R.id.feename);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
				// Maps the six server cost-type codes to an icon and label. Any other code leaves
				// whatever icon and label the recycled row last showed.
				switch (cost.getCostType()){
					case "OTHERS":viewholder.feeicon.setBackgroundResource(R.drawable.fee_zdy);viewholder.feename.setText("其他");break;
					case "TICKET":viewholder.feeicon.setBackgroundResource(R.drawable.fee_mp);viewholder.feename.setText("门票");break;
					case "TRAFFIC":viewholder.feeicon.setBackgroundResource(R.drawable.fee_jt);viewholder.feename.setText("交通");break;
					case "FOOD":viewholder.feeicon.setBackgroundResource(R.drawable.fee_cy);viewholder.feename.setText("餐饮");break;
					case "HOTEL":viewholder.feeicon.setBackgroundResource(R.drawable.fee_zs);viewholder.feename.setText("住宿");break;
					case "SHOPPING":viewholder.feeicon.setBackgroundResource(R.drawable.fee_gw);viewholder.feename.setText("购物");break;
				}
			// People count is shown after a slash, and the money is the raw float text, for
			// example 12.5 gives "12.5".
			viewholder.feenum.setText("/"+cost.getPeopleNum());
			viewholder.feemoney.setText(cost.getMoney()+"");

			// A null or empty note shows fixed placeholder text.
			if (cost.getNote()==null||cost.getNote().equals("")){
				viewholder.feenotify.setText("主人好懒，啥都没写！");
			}else {
				viewholder.feenotify.setText(cost.getNote()+"");
			}


			// A new listener is attached on each bind, so it captures the position of the row
			// shown now, not the row the view was first made for.
			viewholder.feedelete.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(EditFeeActivity.this).setTitle(
							"是否删除此条数据?").setNeutralButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dia, int which) {

									RefExtend refextend = costList.getRefExtend();
									// The true argument keeps keys in insertion order, so
									// refExtend is serialized before costID.
									JSONObject costInfo = new JSONObject(true);
									costInfo.put("refExtend", JSON.toJSON(refextend));
									costInfo.put("costID", String.valueOf(costList.getCostList().get(position).getCostID()));
									String json = costInfo.toJSONString();
									JSONObject.parseObject(json);
									// Values and keys form parallel lists: index 0 pairs userID
									// with "userID", and index 1 pairs the JSON with "costInfo".
									ArrayList<String> arrayjson = new ArrayList<>();
									arrayjson.add(UTil.getUserId(EditFeeActivity.this));
									arrayjson.add(json);
									ArrayList<String> arraykey = new ArrayList<>();
									arraykey.add("userID");
									arraykey.add("costInfo");
									// The "delete" tag goes with the request. The handler above
									// applies the returned list when the reply arrives.
									httpSendUtil.sendHttpPost("http://www.travelmap.example/tripMapAction!deleteCost_mobile", null, arrayjson, "delete", arraykey);
								}
							}).setNegativeButton("否", null).show();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView feeicon;
			TextView feedelete;
			TextView feenum;
			TextView feemoney;
			TextView feenotify;
			TextView feename;
		}
	}

}
