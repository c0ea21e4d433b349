/*
 * Hosts four activities as tabs and keeps the bottom radio buttons and the TabHost in step in both
 * directions. The second radio button never opens its tab directly; it sends a publish-permission
 * request, and the handler then either starts the editor activity or shows a dialog that moves to
 * the fourth tab. A request failure returns to the first tab. The static isfabu flag is shared
 * with onStart, which sends the user back to the first tab after login or after the publish flow.
 */
package com.braravik.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.AbstractRequest;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BraravikMainActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Set when login is launched or the publish button is checked; onStart clears it after
	 * checking radio1.
	 */
	public static boolean isfabu=false;
	
	/**
	 * These strings act as tab tags, indicators and switch labels, and their index must match
	 * image and the intent array.
	 */
	private final String[] text = { "首页", "发布", "出行", "个人" };
	int[] image = { R.drawable.tj, R.drawable.fb, R.drawable.cx, R.drawable.gr };
	@ViewInject(R.id.radio_button1)
	RadioButton radio1;
	@ViewInject(R.id.radio_button2)
	RadioButton radio2;
	@ViewInject(R.id.radio_button3)
	RadioButton radio3;
	@ViewInject(R.id.radio_button4)
	RadioButton radio4;
	TabHost tab;
	private HttpSendUtil httpSendUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuku);
		// Injection must run after setContentView, so the radio fields exist before listeners are
		// attached to them.
		x.view().inject(this);
		
		if (!UTil.isLogin(this))
		{
			isfabu=true;
			startActivityForResult(new Intent(this, LoginActivity.class), 0);
		}
		httpSendUtil=new HttpSendUtil(this, handler);
		httpSendUtil.setSendFail(true);
		tab = getTabHost();
		Intent[] intent = {new Intent(this, TourcoolistActivity.class),new Intent(this, EditTripChangeActivity.class),
				new Intent(this, TravelActivity.class), new Intent(this, NewZoneActivity.class) };
		
		// Tab i is built from text[i], image[i] and intent[i], so all three arrays must have the
		// same length.
		for (int i = 0; i < intent.length; i++)
		{
			tab.addTab(tab.newTabSpec(text[i]).setIndicator(text[i], getResources().getDrawable(image[i])).setContent(intent[i]));
		}
		
		RadioButton[] radio = { radio1, radio2, radio3, radio4 };
		
		for (RadioButton radioButton : radio)
		{
			radioButton.setOnCheckedChangeListener(this);
		}
		
		
		// Checking a radio here fires onCheckedChanged only if its state actually changes.
		// Selecting the second tab this way therefore also starts the permission check.
		tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId)
			{
				switch (tabId) {
				case "首页":
					radio[0].setChecked(true);
					break;
				case "发布":
					radio[1].setChecked(true);
					break;
				case "出行":
					radio[2].setChecked(true);
					break;
				case "个人":
					radio[3].setChecked(true);
					break;
				default:
					break;
				}
				
			}
		});
		System.out.println("oncreatemain");
		tab.setCurrentTab(0);
	}
	
	@Override
	protected void onStart() {
		// Example: after the editor activity closes, isfabu is still true, so radio1 is checked,
		// its listener shows the first tab, and the flag is reset.
		if (isfabu)
		{
			radio1.setChecked(true);
			isfabu=false;
		}
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BraravikMainActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BraravikMainActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Uncheck events from the previously selected button are ignored; only the newly
			// checked button acts.
			if (isChecked)
			{
				switch (buttonView.getId())
				{
				case R.id.radio_button1:
					{
						isfabu=false;
						tab.setCurrentTabByTag(text[0]);
						break;
					}
				case R.id.radio_button2: 
					{
						// The tab is not switched here; the result arrives in the handler under
						// the "isCanWrite" tag.
						isfabu=true;
						//验证是不是可以发布
						httpSendUtil.sendHttpGet("http://www.travelapp.example/userAction!canAddTopic?userID="+UTil.getUserId(this), "isCanWrite");
						break;
					}
				case R.id.radio_button3:
					{
						isfabu=false;
						tab.setCurrentTabByTag(text[2]);
						break;
					}
				case R.id.radio_button4:
					{
						isfabu=false;
						tab.setCurrentTabByTag(text[3]);
						break;
					}
				}
			}
		
	}
	
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// When what is 500, a non-null AbstractRequest is expected in obj, and only the
			// "isCanWrite" type is handled.
			if (msg.what == 500)
			{
				AbstractRequest abstractRequest=(AbstractRequest) msg.obj;
				if (abstractRequest!=null)
				{
					if (abstractRequest.getType().equals("isCanWrite"))
					{
						JSONObject originalJsonObject=(JSONObject) abstractRequest.getObject();
						// returnInfo holds JSON as a string, so it is parsed a second time before
						// canAddTopic is read.
						JSONObject contendJson=JSON.parseObject(originalJsonObject.getString("returnInfo"));
//						确认可以发布 跳转到发布界面
						if(contendJson.getString("canAddTopic").equals("YES")){
							// The editor opens as a separate activity rather than as a tab, and
							// isfabu stays true until onStart runs.
							startActivity(new Intent(BraravikMainActivity.this, EditTripChangeActivity.class));
						}else
						{
							new AlertDialog.Builder(BraravikMainActivity.this).setMessage("您原主题下的游记星数少于8颗,与好友进行互动即可新增游记").setNegativeButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The dialog cannot be cancelled, so its button is the only
									// way out, and it moves to the fourth tab.
									radio4.setChecked(true);
								}
							}).setCancelable(false).show();
						}
					}
				}
			}
			else if (msg.what == 404)
			{
				//请求失败 回到首页
				radio1.setChecked(true);
			}
		};
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		System.out.println("回调ActivityMain");
		// resultCode is not checked; this activity closes only when the returned intent sets
		// isTourMainclose to true.
		if (data!=null&&data.getBooleanExtra("isTourMainclose", false)) 
		{
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
