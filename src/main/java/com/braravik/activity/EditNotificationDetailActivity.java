/*
 * Creates or edits a single tip. With no "tip" extra it starts a new SIGHT tip; otherwise it edits
 * the given tip and keeps a clone to detect changes. Six icon handlers pick the type, and each
 * first calls restore to unhighlight the previous icon, using position as its index into noclick,
 * so position and imageView must name the same icon. Submitting posts the tip merged with the
 * caller's "refextend" and "loc" to an add or update action chosen by type. The handler then sends
 * the returned tip list to JourneyActivity's web view and back to the caller with result code 0.
 */
package com.braravik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.braravik.entity.Loc;
import com.braravik.entity.RefExtend;
import com.braravik.entity.Tip;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;

import java.util.ArrayList;

public class EditNotificationDetailActivity extends Activity {
	@ViewInject(R.id.tukutitle)
	TextView title;
	@ViewInject(R.id.tuku_sumbit)
	ImageView tuku_sumbit;

	@ViewInject(R.id.text_gw)
	TextView text_gw;
	@ViewInject(R.id.text_mp)
	TextView text_mp;

	@ViewInject(R.id.note)
	EditText note;

	HttpSendUtil httpSendUtil;
	/**
	 * Unselected icons indexed by position: 0 SIGHT, 1 HOTEL, 2 TRAFFIC, 3 FOOD, 4 WEATHER, 5
	 * OTHERS; onCreate's switch and the click handlers use the same numbering.
	 */
	int[] noclick = { R.drawable.note_kd, R.drawable.fee_zs,
			R.drawable.fee_jt, R.drawable.fee_cy, R.drawable.note_qh,
			R.drawable.fee_zdy };
	/**
	 * Currently highlighted icon, which restore resets before the next one is chosen.
	 */
	ImageView imageView;
	Tip tip = null;
	/**
	 * Snapshot of the tip being edited, compared against in onBackPressed; null in add mode.
	 */
	Tip tipBefore = null;
	private int position = 0;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			String type = httpSendUtil.getType();
				// Only the "sumbit" reply is handled; returnInfo's tipList replaces the caller's
				// whole list.
				if (type.equals("sumbit")) {
					JSONArray jsonarray = ((JSONObject) JSONObject
							.parse(httpSendUtil.getJson().get("returnInfo")
									.toString())).getJSONArray("tipList");
					ArrayList<Tip> tiplist = new ArrayList<Tip>();
	
					for (Object object : jsonarray) {
						Tip tip = JSONObject.toJavaObject(
								(JSON) object, Tip.class);
						tiplist.add(tip);
					}
					JourneyActivity.chromeView.loadUrl("javascript:scenePlayer.infoPlayer.toChangeInfoList('" + "addDiv_tipsEdit"
							+ "'," + JSONArray.toJSONString(tiplist) + ")");
					Intent intent = new Intent();
					// ArrayList is Serializable, so the list travels as the "tiplist" extra that
					// EditNotificationActivity reads back.
					intent.putExtra("tiplist", tiplist);
					EditNotificationDetailActivity.this.setResult(
							0, intent);
					finish();
				}
			

		};
	};
	
	private int type = 0;// 0是新增1是编辑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tipdetail);
		ViewUtils.inject(this);
		title.setText("编辑提示");
		httpSendUtil = new HttpSendUtil(EditNotificationDetailActivity.this,
				handler);
		((ImageView) findViewById(R.id.gw_image))
				.setBackgroundResource(R.drawable.note_kd);
		((ImageView) findViewById(R.id.mp_image))
				.setBackgroundResource(R.drawable.note_qh);
		text_gw.setText("看点");
		text_mp.setText("气候");
		// A missing "tip" extra means add mode, where the first icon is preselected and position
		// stays 0 to match it.
		if (getIntent().getSerializableExtra("tip") == null) {
			type = 0;// 确定是新增还是编辑
			tip = new Tip();
			imageView = (ImageView) findViewById(R.id.gw_image);
			imageView.setBackgroundResource(R.drawable.note_kd_click);
			tip.setTipType("SIGHT");
		} else {
			type = 1;// 确定是新增还是编辑
			tip = (Tip) getIntent().getSerializableExtra("tip");
			// Snapshot taken before any user edits, for onBackPressed's comparison.
			tipBefore = (Tip) tip.clone();
			note.setText("" + tip.getTipContent());
			note.setSelection(tip.getTipContent().length());
			switch (tip.getTipType()) {
			case "FOOD":
				position = 3;
				imageView = (ImageView) findViewById(R.id.cy_image);
				imageView.setBackgroundResource(R.drawable.fee_cy_click);
				break;
			case "HOTEL":
				position = 1;
				imageView = (ImageView) findViewById(R.id.zs_image);
				imageView.setBackgroundResource(R.drawable.fee_zs_click);
				break;
			case "TRAFFIC":
				position = 2;
				imageView = (ImageView) findViewById(R.id.jt_image);
				imageView.setBackgroundResource(R.drawable.fee_jt_click);
				break;
			// SIGHT keeps position 0, the field's initial value.
			case "SIGHT":
				imageView = (ImageView) findViewById(R.id.gw_image);
				imageView.setBackgroundResource(R.drawable.note_kd_click);
				break;
			case "WEATHER":
				position = 4;
				imageView = (ImageView) findViewById(R.id.mp_image);
				imageView.setBackgroundResource(R.drawable.note_qh_click);
				break;
			case "OTHERS":
				position = 5;
				imageView = (ImageView) findViewById(R.id.zdy_image);
				imageView.setBackgroundResource(R.drawable.fee_zdy_click);
				break;
			default:
				break;
			}
		}
	}

	@OnClick(R.id.line_back)
	public void clickline_back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Copies the field text into tip first, so both checks below see the current content.
		tip.setTipContent("" + note.getText().toString());
		// The screen closes without a prompt only when nothing changed: in edit mode the tip
		// matches its snapshot, in add mode the text is empty and the type is still SIGHT.
		// Anything else goes through UTil.Back.
		if (type == 1 && tipBefore.isTheSame(tip)) {
			finish();
		} else if (type == 0 && isNoChange()) {
			finish();
		} else
			UTil.Back(this);
	}

	public boolean isNoChange() {
		if (tip.getTipContent().equals("") && tip.getTipType().equals("SIGHT")) {
			return true;
		}
		return false;
	}

	@OnClick(R.id.gw_image)
	public void clickgw_image(View v) {
		restore();
		position = 0;
		imageView = (ImageView) v;
		((ImageView) v).setBackgroundResource(R.drawable.note_kd_click);
		tip.setTipType("SIGHT");
	}

	@OnClick(R.id.zs_image)
	public void clickzs_image(View v) {
		restore();
		position = 1;
		imageView = (ImageView) v;
		((ImageView) v).setBackgroundResource(R.drawable.fee_zs_click);
		tip.setTipType("HOTEL");
	}

	@OnClick(R.id.jt_image)
	public void clickjt_image(View v) {
		restore();
		position = 2;
		imageView = (ImageView) v;
		((ImageView) v).setBackgroundResource(R.drawable.fee_jt_click);
		tip.setTipType("TRAFFIC");
	}

	@OnClick(R.id.cy_image)
	public void clickcy_image(View v) {
		restore();
		position = 3;
		imageView = (ImageView) v;
		((ImageView) v).setBackgroundResource(R.drawable.fee_cy_click);
		tip.setTipType("FOOD");
	}

	@OnClick(R.id.mp_image)
	public void clickmp_image(View v) {
		restore();
		position = 4;
		imageView = (ImageView) v;
		((ImageView) v).setBackgroundResource(R.drawable.note_qh_click);
		tip.setTipType("WEATHER");
	}

	@OnClick(R.id.zdy_image)
	public void clickzdy_image(View v) {
		restore();
		position = 5;
		imageView = (ImageView) v;
		((ImageView) v).setBackgroundResource(R.drawable.fee_zdy_click);
		tip.setTipType("OTHERS");
	}

	private void restore() {
		// Resets the previous icon to its unselected image; it runs before position and imageView
		// move to the clicked icon.
		imageView.setBackgroundResource(noclick[position]);
	}

	@OnClick(R.id.tuku_sumbit)
	public void clicksumbit(View v) {
		// Empty text is refused with a toast; text made only of spaces still passes.
		if (!note.getText().toString().equals("")) {
			tip.setTipContent("" + note.getText().toString());
			String url;
			RefExtend refExtend = (RefExtend) getIntent().getSerializableExtra(
					"refextend");
			Loc loc = (Loc) getIntent().getSerializableExtra("loc");
			// Splices the extra fields into the tip's object by dropping its closing "}". For example,
			// {"tipType":"SIGHT"} becomes {"tipType":"SIGHT","refExtend":{...},"loc":{...}}. This
			// relies on the tip serializing as a flat object.
			String jsonStrings = JSONObject.toJSONString(tip).replaceAll("}$", "")
					+ ",\"refExtend\":" + JSONObject.toJSONString(refExtend)
					+ "," + "\"loc\":" + JSONObject.toJSONString(loc) + "}";
			ArrayList<String> arrayjson = new ArrayList<String>();
			// Values pair with arraykey by index, userID then tipInfo.
			arrayjson.add(UTil.getUserId(EditNotificationDetailActivity.this));
			arrayjson.add(jsonStrings);
			
			ArrayList<String> arraykey = new ArrayList<String>();
			arraykey.add("userID");
			arraykey.add("tipInfo");
			// type 0 posts to the add action and anything else to the update action; both replies
			// are tagged "sumbit" and reach the same handler branch.
			if (type == 0) {
				url = "http://www.tripmap.example/tripMapAction!addTip_mobile";
			} else {
				url = "http://www.tripmap.example/tripMapAction!updateTip_mobile";
			}
			httpSendUtil.sendHttpPost(url, null, arrayjson,"sumbit", arraykey);
		} else {
			UTil.showToast(this, "提示不能为空!");
		}
	}
}
