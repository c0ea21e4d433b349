/*
 * Lists the tips attached to one journey element, taken from the TipList passed as "tiplist". From
 * here the user can delete a tip or open EditNotificationDetailActivity to add or edit one. The
 * shared tiplist field feeds MyAdapter. Both later changes to it, a delete reply in handler and a
 * list returned through onActivityResult, replace its tip list and call showTheList, which
 * switches between the list and an empty-state hint. After a delete the new list is also pushed to
 * JourneyActivity.chromeView through a JavaScript call.
 */
package com.braravik.activity;

import android.annotation.SuppressLint;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.braravik.entity.RefExtend;
import com.braravik.entity.Tip;
import com.braravik.entity.TipList;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;
import com.braravik.view.SlideCutListView;

import java.util.ArrayList;

public class EditNotificationActivity extends Activity {

	@ViewInject(R.id.tuku_sumbit)
	ImageView sumbit_line;

	@ViewInject(R.id.tukutitle)
	TextView tvtitle;

	@ViewInject(R.id.feelist)
	SlideCutListView notelist;

	@ViewInject(R.id.costall)
	LinearLayout costall;

	@ViewInject(R.id.nofeeLine)
	LinearLayout nofeeLine;

	@ViewInject(R.id.elementname)
	TextView elementname;

	@ViewInject(R.id.feenolist)
	TextView feenolist;
	/**
	 * Created by showTipList; stays null until the list has been shown once, which
	 * onActivityResult checks.
	 */
	MyAdapter adapter;
	private boolean isadd = false;
	HttpSendUtil httpSendUtil;
	TipList tiplist;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only replies tagged "delete" are handled; returnInfo is parsed again and its tipList
			// becomes the activity's whole tip list.
			if (httpSendUtil.getType().equals("delete")) {
				JSONObject json_returninfo = (JSONObject) JSONObject
						.parse(httpSendUtil.getJson().get("returnInfo")
								.toString());
//刷新当前该环节的提示
				ArrayList<Tip> tips = new ArrayList<Tip>();
				// Each tipList entry is mapped onto Tip by field names.
				for (Object object : json_returninfo.getJSONArray("tipList")) {
					JSONObject json_tip = (JSONObject) object;
					Tip tip = JSONObject.toJavaObject(json_tip, Tip.class);
					tips.add(tip);
				}
				tiplist.setTipList(tips);
//				刷新点击的该环节的ListView里面的内容
				notelist.restore();
				// Redraws rows from the replaced list; showTheList then falls back to the empty
				// hint if the last tip was deleted.
				adapter.notifyDataSetChanged();

				// After refreshing, the same tips go as JSON to the web view's toChangeInfoList
				// for the "addDiv_tipsEdit" panel.
				showTheList();
//				给小窗口发消息
				JourneyActivity.chromeView.loadUrl("javascript:scenePlayer.infoPlayer.toChangeInfoList('" + "addDiv_tipsEdit"
						+ "'," + JSONArray.toJSONString(tips) + ")");
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.editfeenew);
		ViewUtils.inject(this);
		tvtitle.setText("编辑提示");
		// This screen has no submit action, so that button is hidden but keeps its space, while
		// costall is removed from the layout.
		sumbit_line.setVisibility(View.INVISIBLE);
		costall.setVisibility(View.GONE);
		httpSendUtil = new HttpSendUtil(EditNotificationActivity.this, handler);
		// The caller must supply "tiplist" with a RefExtend, since its name is read right away.
		tiplist = (TipList) getIntent().getSerializableExtra("tiplist");
		elementname.setText(tiplist.getRefExtend().getName());

		showTheList();

	}

	private void showTheList() {
		// Null and empty lists both lead to the empty-state hint.
		if (tiplist.getTipList() != null && tiplist.getTipList().size() > 0) {
			notelist.setmTouchSlop(80);
			showTipList();
		} else {
			nofeeLine.setVisibility(View.VISIBLE);
			notelist.setVisibility(View.GONE);
			feenolist.setText("可以点击下面的“+”号添加提示");
		}
	}

	private void showTipList() {
		nofeeLine.setVisibility(View.GONE);
		notelist.setVisibility(View.VISIBLE);
		// A fresh adapter is attached each time; it reads tiplist directly, so it always follows
		// the current list.
		adapter = new MyAdapter();
		notelist.setAdapter(adapter);
	}

	@OnClick(R.id.line_back)
	public void clickline_back(View v) {
		onBackPressed();
	}

	@OnClick(R.id.addfee)
	public void addfee(View v) {
		Intent intent = new Intent(EditNotificationActivity.this,
				EditNotificationDetailActivity.class);
		// Adding passes only the element and location; the detail screen treats a missing "tip"
		// extra as add mode.
		intent.putExtra("refextend", tiplist.getRefExtend());
		intent.putExtra("loc", tiplist.getLoc());
		startActivityForResult(intent, 0);
	}

	@OnItemClick(R.id.feelist)
	public void clicklist(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(EditNotificationActivity.this,
				EditNotificationDetailActivity.class);
		intent.putExtra("refextend", tiplist.getRefExtend());
		intent.putExtra("loc", tiplist.getLoc());
		// The row position indexes the tip list directly, matching MyAdapter's getItemId.
		intent.putExtra("tip", tiplist.getTipList().get(position));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns code 0 with the refreshed tip list under "tiplist". Backing
		// out without a result also yields code 0 (RESULT_CANCELED) but with no intent, which the
		// null check filters out.
		if (resultCode == 0 && data != null) {
			if (null != data.getSerializableExtra("tiplist")) {
				// Ensures there is a TipList to receive the returned tips.
				if (tiplist == null)
					tiplist = new TipList();
				ArrayList<Tip> tips = (ArrayList<Tip>) data
						.getSerializableExtra("tiplist");
				tiplist.setTipList(tips);
				if (adapter == null) {
					showTipList();
				} else {
					adapter.notifyDataSetChanged();
				}
				showTheList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("InflateParams")
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count, item and view all read tiplist.getTipList() live, so replacing the list and
			// calling notifyDataSetChanged is enough to refresh.
			return tiplist.getTipList().size();
		}

		@Override
		public Object getItem(int position) {
			return tiplist.getTipList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Tip tip = tiplist.getTipList().get(position);
			ViewHolder viewholder;
			// Rows are recycled; the ViewHolder kept in the tag avoids repeated findViewById
			// lookups.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(
						EditNotificationActivity.this).inflate(
						R.layout.feeitem1, null);
				viewholder.noteicon = (ImageView) convertView
						.findViewById(R.id.feeicon);
				viewholder.notedelete = (TextView) convertView
						.findViewById(R.id.feedelete);
				viewholder.notenum = (TextView) convertView
						.findViewById(R.id.feenum);

				viewholder.notemoney = (TextView) convertView
						.findViewById(R.id.feemoney);
				viewholder.notenotify = (TextView) convertView
						.findViewById(R.id.feenotify);
				viewholder.notename = (TextView) convertView
						.findViewById(R.id.feename);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// Only the icon, name, text and delete views of this shared row layout are used for
			// tips.
			viewholder.notemoney.setVisibility(View.GONE);
			viewholder.notenum.setVisibility(View.GONE);
			// The empty-string prefix turns a null content into the text "null" rather than
			// throwing.
			viewholder.notenotify.setText("" + tip.getTipContent());

			// A type not listed here leaves the icon and name as the recycled row last had them.
			switch (tip.getTipType()) {
			case "FOOD":
				viewholder.noteicon.setBackgroundResource(R.drawable.fee_cy);
				viewholder.notename.setText("餐饮");
				break;
			case "HOTEL":
				viewholder.noteicon.setBackgroundResource(R.drawable.fee_zs);
				viewholder.notename.setText("住宿");
				break;
			case "TRAFFIC":
				viewholder.noteicon.setBackgroundResource(R.drawable.fee_jt);
				viewholder.notename.setText("交通");
				break;
			case "SIGHT":
				viewholder.noteicon.setBackgroundResource(R.drawable.note_kd);
				viewholder.notename.setText("看点");
				break;
			case "WEATHER":
				viewholder.noteicon.setBackgroundResource(R.drawable.note_qh);
				viewholder.notename.setText("气候");
				break;
			case "OTHERS":
				viewholder.noteicon.setBackgroundResource(R.drawable.fee_zdy);
				viewholder.notename.setText("其他");
				break;
			default:
				break;
			}
			// A new listener per bind captures this row's position, so the delete targets the tip
			// currently shown.
			viewholder.notedelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(EditNotificationActivity.this).setTitle("是否删除此条数据?").setNeutralButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							RefExtend refextend = tiplist.getRefExtend();
							// The request body nests the element's RefExtend and the chosen tip's
							// ID, for example {"refExtend":{...},"tipID":"42"}.
							String json="{\"refExtend\":"+JSONObject.toJSONString(refextend)+",\"tipID\":\""+tiplist.getTipList().get(position).getTipID()+"\"}";
//					从json字符串变成json对象
							JSONObject.parseObject(json);
							// Values line up with arraykey by index, userID then tipInfo; the
							// reply reaches handler under the "delete" type.
							ArrayList<String> arrayjson = new ArrayList<String>();
							arrayjson.add(UTil.getUserId(EditNotificationActivity.this));
							arrayjson.add(json);
							ArrayList<String> arraykey = new ArrayList<String>();
							arraykey.add("userID");
							arraykey.add("tipInfo");
							httpSendUtil.sendHttpPost("http://www.tripmap.example/tripMapAction!deleteTip_mobile", null, arrayjson, "delete", arraykey);
						}
					})
					.setNegativeButton("否", null)
					.show();
				}
			});
			return convertView;
		}

		/**
		 * Per-row cache of child views, stored in the row's tag.
		 */
		private class ViewHolder {
			ImageView noteicon;
			TextView notedelete;
			TextView notenum;
			TextView notemoney;
			TextView notenotify;
			TextView notename;
		}
	}
}
