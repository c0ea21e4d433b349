/*
 * Shows a user's home page in a WebView and lets that page's JavaScript drive native screens
 * through the SendMessageZoneInterface callbacks, with this activity registered as the callback
 * target of the WebAppInterface bridge. If the intent carries no userID, or carries the current
 * user's own id, the owner page is loaded with isOwner=true. Any other id loads the visitor page.
 * Deleting a journey asks for confirmation, sends a GET tagged "delete" and reloads the page when
 * it succeeds. Editing either resumes the trip stored locally under "出行中", when it is the same
 * topic, or opens the general journey editor.
 */
package com.braravik.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.controll.PositionController;
import com.braravik.controll.TravelController;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.TripMap;
import com.braravik.entity.UserInfo;
import com.braravik.inter.SendMessageZoneInterface;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.TCWebViewUtil;
import com.braravik.util.UTil;
import com.braravik.util.WebAppInterface;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

//新的appZone
@ContentView(R.layout.newzone)
public class NewZoneActivity extends BaseActivity implements SendMessageZoneInterface{
	@ViewInject(R.id.newzoneweb)
	WebView newzoneweb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// JavaScript must be on, or the page cannot call back through the bridge object registered
		// on the next line.
		newzoneweb.getSettings().setJavaScriptEnabled(true);
		TCWebViewUtil.configWebView(this, newzoneweb, "https://www.travel-site.example/", new WebAppInterface(this, null, this),
				"_TC_A_", 0);
		String url="https://www.travel-site.example/m/homePage.jsp?userID="+UTil.getUserId(this)+"&isOwner=true";
		// Only a non-null id that differs from the current user's gives the visitor page without
		// isOwner; onBackPressed uses the same test.
		if(getIntent().getStringExtra("userID")!=null&&!getIntent().getStringExtra("userID").equals(UTil.getUserId(this)))
			url="https://www.travel-site.example/m/homePage.jsp?userID="+getIntent().getStringExtra("userID");
		newzoneweb.loadUrl(HttpSendUtil.local(url));
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reloads every time the screen becomes visible, so the page shows changes made in the
		// settings, editor or journey screens opened from here.
		newzoneweb.reload();
	}
	@Override
	public void viewMsg(String s) {
		System.out.println("viewMsg"+s);
		startActivity(new Intent(this, MessageListActivity.class));
	}
	@Override
	public void setUserInfo(String s) {
		System.out.println("setUserInfo"+s);
		// The page passes the user as a JSON string; it is turned into a UserInfo and handed to
		// SettingActivity, whose result code is handled in onActivityResult.
		JSONObject jsonObject = JSON.parseObject(s);
		UserInfo userinfo = JSON.toJavaObject(jsonObject, UserInfo.class);
		Intent intent = new Intent(this, SettingActivity.class);
		intent.putExtra("userinfo", userinfo);
		startActivityForResult(intent, 0);
	}
	@Override
	public void writeNew(String s) {
		System.out.println("writeNew"+s);
		startActivity(new Intent(this, EditTripChangeActivity.class));
	}
	@Override
	public void viewTopic(String s) {
		System.out.println("viewTopic"+s);
		BraravikMainActivity.isfabu = false;
		Intent intentJourney = new Intent(this, JourneyActivity.class);
		intentJourney.putExtra("topicId", s);
		intentJourney.putExtra("userID", UTil.getUserId(this));
		startActivity(intentJourney);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is ignored, so results from both SettingActivity and TimeImageActivity land
		// here: 1 closes this screen, 3 switches the parent TabActivity to tab index 2, and any
		// other code does nothing.
		if(resultCode==1)
			finish();
		else if(resultCode==3)
			((TabActivity)getParent()).getTabHost().setCurrentTab(2);
	}
	@Override
	public void onBackPressed() {
		if(getIntent().getStringExtra("userID")!=null&&!getIntent().getStringExtra("userID").equals(UTil.getUserId(this)))
			finish();
		else{
			// If this activity is not hosted in a TabActivity, the cast or call throws and the
			// screen simply finishes instead.
			try {
				((TabActivity)getParent()).getTabHost().setCurrentTab(0);
			} catch (Exception e) {
				finish();
				e.printStackTrace();
			}
		}
		
	}
	@Override
	public void editTopic(String s) {
		editMyzoneTripMapjumb(s);
	}
	@Override
	public void delTopic(final String s) {
		// "Yes" sits on the neutral button. The request is tagged "delete" and its reply arrives
		// in handlerSuccessHttp.
		new AlertDialog.Builder(this).setTitle("是否删除此篇游记?").setNeutralButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				basehttpsendUtil.sendHttpGet("https://www.travel-site.example/topicAction!deleteTopic.action?topicID="+s+"&userID="+UTil.getUserId(NewZoneActivity.this), "delete");
			}
		}).setNegativeButton("否",null).show();
	}
	private void editMyzoneTripMapjumb(String topicId) {
		BraravikMainActivity.isfabu = false;
		//单击修改今日行程  进入编辑游记
		String tripmapString = UTil.getStringFromFile("出行中");

		// The stored text must split on '@' into at least two parts, the first holding TripMap
		// JSON; otherwise the general editor is opened.
		if (tripmapString != null && tripmapString.split("@").length >= 2) {
			TripMap tripMap = JSON.toJavaObject(JSON.parseObject(tripmapString.split("@")[0]), TripMap.class);

			if (tripMap.getTopicID().equals(topicId)) {
				TravelController travelcontroller = TravelController.getInstance(getApplicationContext());
				PositionController positionController = PositionController.getInstance(getApplicationContext());
				// 已上传KeyPoints中间最后一点时间
				long middleTime = travelcontroller.getMiddleTime();

				Intent intent = new Intent(NewZoneActivity.this, TimeImageActivity.class);
				// Passes whichever is larger of the static TravelActivity.keyPointId and the
				// controller's key point id.
				if (TravelActivity.keyPointId <= travelcontroller.getKeyPointId())
					intent.putExtra("keypointID", travelcontroller.getKeyPointId());
				else {
					intent.putExtra("keypointID", TravelActivity.keyPointId);
				}
				intent.putExtra("StartKeyPointID", travelcontroller.getStartKeyPointID());
				intent.putExtra("isEndTravel", false);
				intent.putExtra("middleTime", middleTime);
				// getKeyPointList must hold at least one point here. If the last point's id is 0,
				// getLastKeyPoint is used instead, and a null result returns without opening any
				// screen.
				KeyPoint keyPoint = positionController
						.getKeyPointList()
						.get(positionController.getKeyPointList().size() - 1);
				if (keyPoint.getId() == 0) {
					keyPoint = positionController.getLastKeyPoint();
					if (keyPoint == null) return;
				}
				TravelActivity.keyPointId = keyPoint.getId();
				// Setting the middle key point comes before reading getMiddleTime again, so
				// "LastTime" can differ from the "middleTime" read earlier.
				travelcontroller.setMiddleKeyPoint(keyPoint, true);
				intent.putExtra("LastTime",travelcontroller.getMiddleTime());


				startActivityForResult(intent, 0);
				return;
			}
		}
		// Reached when no trip is stored or the stored trip belongs to another topic.
		Intent intentTripEdit = new Intent(this, EditTripChangeActivity.class);
		intentTripEdit.putExtra("source", 1);
		intentTripEdit.putExtra("topicId", topicId);
		intentTripEdit.putExtra("userID", UTil.getUserId(this));
		startActivity(intentTripEdit);
	}
	@Override
	public void homeBack(String s) {
		finish();
	}
	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		// The delete request is the only one this screen sends, so every success is treated as a
		// deletion.
		UTil.showToast(this, "删除游记");
		newzoneweb.reload();
	}
	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
		
	}

}
