/*
 * Form for creating or editing a single cost: its category, number of people, amount and note.
 * With no "cost" extra it starts a new SHOPPING entry with one person and zero money. Otherwise it
 * loads the given cost and keeps a clone so it can detect changes. Category buttons share one
 * highlight, tracked by imageView and position. Submit posts the cost with its refExtend and loc,
 * and when the reply arrives the handler returns the server's cost list to the caller with
 * setResult(0, ...).
 */
package com.braravik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.braravik.entity.Cost;
import com.braravik.entity.Loc;
import com.braravik.entity.RefExtend;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditFeeDetailActivity extends Activity{

	@ViewInject(R.id.feemoney)
	EditText feemoney;
	@ViewInject(R.id.feenote)
	EditText feenote;
	@ViewInject(R.id.feethenum)
	TextView feethenum;
	@ViewInject(R.id.tukutitle)
	TextView title ;
	@ViewInject(R.id.tripingfee)
	LinearLayout tripingfee ;
	@ViewInject(R.id.tuku_sumbit)
	ImageView tuku_sumbit;


	/**
	 * Read from the "isTriping" extra. When true, submit does nothing. EditFeeActivity sends no
	 * such extra, so launches from there see false.
	 */
	private boolean isTriping = false;
	private String moneytext = "";
	/**
	 * 0 means create and 1 means edit. It selects the add or update endpoint and the
	 * unchanged-check used on back.
	 */
	private int type = 0 ;
	HttpSendUtil httpSendUtil ;
	Cost cost ;
	/**
	 * Copy of the incoming cost, made only in edit mode. onBackPressed compares against it.
	 */
	Cost costbefore;
	ImageView imageView ;
	/**
	 * Index into noclick for the highlighted category, in the order 0 SHOPPING, 1 HOTEL, 2
	 * TRAFFIC, 3 FOOD, 4 TICKET, 5 OTHERS. The click handlers set matching values.
	 */
	private int position ;
	int[] noclick = {R.drawable.fee_gw,R.drawable.fee_zs,R.drawable.fee_jt,R.drawable.fee_cy,R.drawable.fee_mp,R.drawable.fee_zdy};
	Handler handler = new Handler() {


		@Override
		public void handleMessage(Message msg) {


			// Acts only on replies to the request tagged "sumbit", the only tag this screen sends.
			if (httpSendUtil.getType().equals("sumbit")) {
				JSONObject json_returninfo = (JSONObject) JSON.parse(httpSendUtil.getJson().get("returnInfo").toString());
				JSONArray jsonarray = json_returninfo.getJSONArray("costList");

				ArrayList<Cost> costList = new ArrayList<>();
				for (Object object : jsonarray) {
					Cost cost = JSONObject.toJavaObject((JSON) object, Cost.class);
					costList.add(cost);
				}
				JourneyActivity.chromeView.loadUrl("javascript:scenePlayer.infoPlayer.toChangeInfoList('addDiv_costEdit',"+json_returninfo.getJSONArray("costList")+","+json_returninfo.getJSONArray("summaryCostList")+")");;
				Intent intent = new Intent();
				intent.putExtra("costlist", costList);
				intent.putExtra("summaryCostList",json_returninfo.getJSONArray("summaryCostList"));
				// Result code 0 is the code EditFeeActivity checks, alongside a non-null
				// "costlist".
				setResult(0, intent);
				finish();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editfee2);
		ViewUtils.inject(this);
		title.setText("编辑花费");
		isTriping = getIntent().getBooleanExtra("isTriping",false);
		if (!isTriping)
			tripingfee.setVisibility(View.INVISIBLE);
		httpSendUtil = new HttpSendUtil(this,handler);


		if (getIntent().getSerializableExtra("cost") == null) {
			type = 0;
			cost = new Cost();
			cost.setPeopleNum(1);
			cost.setMoney(0);
			// Create mode always starts with the SHOPPING button highlighted, so position and
			// imageView match it.
			position = 0;
			imageView = (ImageView)findViewById(R.id.gw_image);
			imageView.setBackgroundResource(R.drawable.fee_gw_click);
			cost.setCostType("SHOPPING");
		} else {
			type = 1 ;
			cost = (Cost) getIntent().getSerializableExtra("cost");
			// Taken before any edits, so back can tell whether the user changed anything.
			costbefore = (Cost)cost.clone();

			feethenum.setText(cost.getPeopleNum()+"");
			moneytext = cost.getMoney()+"";
			feemoney.setText(moneytext);
			feenote.setText(cost.getNote()+"");
			switch (cost.getCostType()){
				case "OTHERS":position = 5;imageView = (ImageView)findViewById(R.id.zdy_image);imageView.setBackgroundResource(R.drawable.fee_zdy_click);break;
				case "TICKET":position = 4;imageView = (ImageView)findViewById(R.id.mp_image);imageView.setBackgroundResource(R.drawable.fee_mp_click);break;
				case "TRAFFIC":position = 2;imageView = (ImageView)findViewById(R.id.jt_image);imageView.setBackgroundResource(R.drawable.fee_jt_click);break;
				case "FOOD":position = 3;imageView = (ImageView)findViewById(R.id.cy_image);imageView.setBackgroundResource(R.drawable.fee_cy_click);break;
				case "HOTEL":position = 1;imageView = (ImageView)findViewById(R.id.zs_image);imageView.setBackgroundResource(R.drawable.fee_zs_click);break;
				// SHOPPING leaves position at its default of 0, which is its index in noclick.
				case "SHOPPING":imageView = (ImageView)findViewById(R.id.gw_image);imageView.setBackgroundResource(R.drawable.fee_gw_click);break;
			}

		}

		feemoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();

				// Amount: digits, optionally with at most two decimal places
				Pattern pattern = Pattern.compile("(\\d*)$|(0\\.\\d{0,2})$|(([1-9]+[0-9]*)\\.\\d{0,2})$");
				Matcher matcher = pattern.matcher(s.toString());
				System.out.println(text.indexOf(0));
				// Rejects a two-character amount that starts with 0 but not "0.", for example
				// "05", and restores the last accepted text. Calling setText here runs the watcher
				// again, and the restored value passes the pattern.
				if (text.length() == 2 && text.charAt(0) == '0'&&text.charAt(1)!='.') {
					feemoney.setText(moneytext);
					feemoney.setSelection(moneytext.length());
				} else if (matcher.matches()){
					moneytext = text;
				}else if (s.toString().equals("")){
					feemoney.setText("");
				}else {
					// Puts the cursor at the end of the restored text so typing continues after
					// it.
					feemoney.setText(moneytext);
					feemoney.setSelection(moneytext.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		
	}
	
	@OnClick(R.id.tuku_back)
	public void clickline_back(View v){
		onBackPressed();
	}

	/**
	 * Copies the current amount and note into cost before comparing. Text that passed the watcher,
	 * such as "12.", parses as a float (12.0). An empty field counts as 0.
	 */
	@Override
	public void onBackPressed() {

			if (!feemoney.getText().toString().equals(""))
				cost.setMoney(Float.valueOf(feemoney.getText().toString()));
			else
				cost.setMoney(0);
			cost.setNote("" + feenote.getText());
			// Leaves at once when nothing changed. Otherwise UTil.Back handles the exit.
			if (type == 1 && cost.equals(costbefore)) {
				finish();
			} else if (type ==0 && isNoChange()){
				finish();
			} else{
				UTil.Back(this);
			}
	}

	/**
	 * True only when the new cost still has the defaults from create mode. The note is compared
	 * without a null check because onBackPressed has just set it.
	 */
	public boolean isNoChange(){
		if (!cost.getCostType().equals("SHOPPING"))
			return false;
		if (cost.getPeopleNum()!=1)
			return false;
		if (cost.getMoney()!=0)
			return false;
		if (!cost.getNote().equals(""))
			return false;
		return true;
	}

	@OnClick(R.id.feeselectminus)
	public void clickselectfeeminus(View v){

		int peopleNum = cost.getPeopleNum();
		// People count never drops below 1.
		if (peopleNum>1)
			peopleNum--;
		else
			peopleNum=1;
		feethenum.setText(peopleNum+"");
		cost.setPeopleNum(peopleNum);
	}

	@OnClick(R.id.feeselectadd)
	public void clickselectfeeadd(View v){

		int peopleNum = cost.getPeopleNum();

		// Increments with no upper limit.
		peopleNum++;
		feethenum.setText(peopleNum+"");
		cost.setPeopleNum(peopleNum);
	}

	@OnClick(R.id.gw_image)
	public void clickgw_image(View v){
		// Clears the old highlight using the previous position before position and imageView move
		// to the new button. Reversing these steps would reset the wrong image.
		this.restore();
		position = 0;
		imageView = (ImageView)v;
		((ImageView)v).setBackgroundResource(R.drawable.fee_gw_click);
		cost.setCostType("SHOPPING");

	}
	@OnClick(R.id.zs_image)
	public void clickzs_image(View v){
		this.restore();
		position = 1;
		imageView = (ImageView)v;
		((ImageView)v).setBackgroundResource(R.drawable.fee_zs_click);
		cost.setCostType("HOTEL");
	}
	@OnClick(R.id.jt_image)
	public void clickjt_image(View v){
		this.restore();
		position = 2;
		imageView = (ImageView)v;
		((ImageView)v).setBackgroundResource(R.drawable.fee_jt_click);
		cost.setCostType("TRAFFIC");
	}
	@OnClick(R.id.cy_image)
	public void clickcy_image(View v){
		this.restore();
		position = 3;
		imageView = (ImageView)v;
		((ImageView)v).setBackgroundResource(R.drawable.fee_cy_click);
		cost.setCostType("FOOD");
	}
	@OnClick(R.id.mp_image)
	public void clickmp_image(View v){
		this.restore();
		position = 4;
		imageView = (ImageView)v;
		((ImageView)v).setBackgroundResource(R.drawable.fee_mp_click);
		cost.setCostType("TICKET");
	}
	@OnClick(R.id.zdy_image)
	public void clickzdy_image(View v){
		this.restore();
		position = 5;
		imageView = (ImageView)v;
		((ImageView)v).setBackgroundResource(R.drawable.fee_zdy_click);
		cost.setCostType("OTHERS");
	}
	/**
	 * Touches that reach the activity and are not handled by a child view hide the soft keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm =
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(feenote.getWindowToken(), 0);
		
		return super.onTouchEvent(event);
	}
	private void restore(){
		imageView.setBackgroundResource(noclick[position]);
	}
	
	@OnClick(R.id.tuku_sumbit)
	public void clicksumbit(View v){
		// Requires a non-empty amount; an empty one shows a toast and sends nothing.
		if (!isTriping) {
			if (!feemoney.getText().toString().equals("")) {
				cost.setMoney(Float.valueOf(feemoney.getText().toString()));
				cost.setNote("" + feenote.getText());
				RefExtend refExtend = (RefExtend) getIntent().getSerializableExtra("refextend");
				Loc loc = (Loc) getIntent().getSerializableExtra("loc");
				// The cost's own fields are serialized first, then refExtend and loc from the
				// launching intent are added to the same object.
				JSONObject costInfo = (JSONObject) JSON.toJSON(cost);
				costInfo.put("refExtend", JSON.toJSON(refExtend));
				costInfo.put("loc", JSON.toJSON(loc));
				String jsonStrings = costInfo.toJSONString();
				ArrayList<String> arrayjson = new ArrayList<>();
				arrayjson.add(UTil.getUserId(EditFeeDetailActivity.this));
				arrayjson.add(jsonStrings);
				ArrayList<String> arraykey = new ArrayList<>();
				arraykey.add("userID");
				arraykey.add("costInfo");
				String url ;
				if (type == 0) {
					url = "https://www.travelmap.example/tripMapAction!addCost_mobile";
				} else {
					url = "https://www.travelmap.example/tripMapAction!updateCost_mobile";
				}
				httpSendUtil.sendHttpPost(url, null, arrayjson, "sumbit", arraykey);
			} else {
				UTil.showToast(this, "花费不能为空!");
			}
		}
	}
}
