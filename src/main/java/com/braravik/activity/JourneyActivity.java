/*
 * Shows one topic's web page in a WebView and turns calls from that page into native screens,
 * shares, downloads and analytics events. Page calls come in two ways: directly through the
 * SendMessageJourneyInterface methods, or as messages posted to webViewHandler, which switches on
 * msg.what. The static chromeView always points at the WebView of the page that was resumed most
 * recently; the lifecycle methods and the handler send JavaScript to it. Cloning is a three-step
 * chain: cloneLine sends a request, the handler's 500 branch shows a dialog, and onActivityResult
 * closes this page when the editor reports back.
 */
package com.braravik.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.CostList;
import com.braravik.entity.EquiptmentRequest;
import com.braravik.entity.PhotoInfo;
import com.braravik.entity.ReMark;
import com.braravik.entity.RefExtend;
import com.braravik.entity.TextInfo;
import com.braravik.entity.TipList;
import com.braravik.inter.SendMessageJourneyInterface;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.ShareUtil;
import com.braravik.util.TCWebViewUtil;
import com.braravik.util.UTil;
import com.braravik.util.WebAppInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

import org.xutils.view.annotation.ContentView;

@SuppressWarnings({ "deprecation", "rawtypes", "unused" })
@ContentView(R.layout.flash)
public class JourneyActivity extends BaseActivity implements SendMessageJourneyInterface, IWeiboHandler.Response {
	// Shared by every instance of this activity. onCreate and onResume point it at this page's
	// WebView, and onDestroy clears it only if it still points here, so the handler and
	// onBackPressed always target the page that is in front.
	static WebView chromeView;
	/** 本页的 WebView; chromeView 指向最前面的播放页 */
	private WebView web;
	// Read from the launching intent and used in three places: the page URL, the music screen and
	// the clone editor.
	private String topicId;
	ImageLoader imageLoader;
	private HttpSendUtil httpSendUtil;
	ShareUtil shareutil;
	private boolean isfull=false;

	private boolean isOwener = false;
	// Changed only by fullScreenState, and read by onBackPressed to decide whether Back leaves
	// full screen or closes the page.
	private boolean isFullPlayer = false;
	private final String mPageName = "WebViewPage"; // 页面别名
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this window is visible, independent of the wake and lock
		// events sent to the page in onResume and onPause.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 页面统计,手动开启页面统计
		MobclickAgent.openActivityDurationTrack(false);
		imageLoader = ImageLoader.getInstance();
		shareutil = new ShareUtil(this);
		// Responses are posted to webViewHandler. A field initializer has already created that
		// handler during construction, so it exists before onCreate runs.
		httpSendUtil = new HttpSendUtil(this, webViewHandler);
		Intent intent = getIntent();
		topicId = intent.getStringExtra("topicId");
		// Both fields start on the same view; web stays fixed, while chromeView can later be moved
		// to another instance's view.
		chromeView = web = (WebView) findViewById(R.id.webView1);
		//优化webView加载效率
		chromeView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // topicId is URI-encoded so characters such as '&' or spaces cannot break the query
        // string. The bridge object gets both the handler and this activity, so page calls can
        // arrive on either path.
        TCWebViewUtil.configWebView(this, chromeView, "https://www.journeyapp.example/m/cartoon.jsp?topicID=" + Uri.encode(topicId), new WebAppInterface(this,webViewHandler, this), "_TC_A_", 0);
		// 页面被重建时处理微博分享的回调
		if (savedInstanceState != null) {
			// When the activity is recreated, the launch intent is passed to the Weibo API again
			// so a pending share result can still reach onResponse.
			Myapplication.mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	public void toSetSightType(String result) {
		Intent intent = new Intent(this, SettingSightActivity.class);
		intent.putExtra("data", result);
		startActivity(intent);
	}

	@Override
	public void journeyBack(String result) {
		// 用户点击后退按钮,关闭当前页面
		finish();
	}

	@Override
	public void onBackPressed() {
		// While the player is full screen, Back only asks the page to leave full screen. The page
		// is expected to report the new state through fullScreenState, which clears the flag.
		if (isFullPlayer) {
			chromeView.loadUrl("javascript:scenePlayer.hideFullForAndrBack()");
		} else {
			finish();
		}
	}

	// The argument is ignored. The GET is tagged "isCanWrite", and its answer is handled in the
	// handler's 500 branch, which reads that tag.
	@Override
	public void cloneLine(String result) {
		// 点击克隆键 先查询是否可以新增路线
		httpSendUtil.sendHttpGet("http://www.journeyapp.example/userAction!canAddTopic?userID=" + UTil.getUserId(this), "isCanWrite");
	}

	@Override
	public void initComment(String result) {
		// Clearing first makes each call replace the shared comment list rather than append to it.
		// Unlike the handler's 140 branch, one bad element here throws and leaves the list partly
		// filled.
		Myapplication.remarkList.clear();
		JSONArray jsonarray = JSONArray.parseArray(result);
		for (Object object : jsonarray) {
			JSONObject remarkJson = (JSONObject) object;
			ReMark remark = JSONObject.toJavaObject(remarkJson, ReMark.class);
			Myapplication.remarkList.add(remark);
		}
	}

	@Override
	public void showComment(String result) {
		JSONObject json = JSON.parseObject(result);
		RefExtend refExtend = JSON.toJavaObject(json.getJSONObject("refExtend"), RefExtend.class);
		String userID = json.getString("topicUser");
		Intent intent = new Intent(JourneyActivity.this, ReMarkActivity.class);
		intent.putExtra("refExtend", refExtend);
		intent.putExtra("userID", userID);
		startActivity(intent);
	}

	@Override
	public void editEquipments(String result) {
		JSONObject json = (JSONObject) JSON.parse(result);
		EquiptmentRequest equiptmentRequest = JSON.toJavaObject(json, EquiptmentRequest.class);
		Intent intent = new Intent(this, EquiptmenActivity.class);
		intent.putExtra("equiptmentRequest", equiptmentRequest);
		startActivity(intent);
	}

	@Override
	public void selectMusic(String result) {
		// 跳转到音乐选择界面,并传递topicId
		Intent intent = new Intent(JourneyActivity.this, MusicSettingActivity.class);
		intent.putExtra("music", result);
		intent.putExtra("topicId", topicId);
		startActivity(intent);
	}

	@Override
	public void saveFile(String result) {
		// Gives the file a random name made of 32 hex characters plus ".jpg", so repeated saves
		// never overwrite each other in the app folder.
		String title=UUID.randomUUID().toString().replaceAll("-", "")+".jpg";
		if (UTil.isconnected(JourneyActivity.this)) {//网络连接点验证
			httpSendUtil.Download(result, Myapplication.myAppPath + title, "",false);
		}else
		{
			//网络连接异常
			UTil.showToast(JourneyActivity.this,"网络君貌似出走了，赶紧唤醒吧！");
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any child that returns result code 1 closes this page,
		// including the clone editor started in the 500 branch.
		if (resultCode == 1) {
			finish();
		}
	}

	@Override
	public void wechatShare(String result) {
		MobclickAgent.onEvent(this, "e52002");	
		// The two WeChat share methods differ only in the first argument: 0 here, 1 in
		// friendsCircleShare.
		shareutil.share2weixin(0, result);
	}

	@Override
	public void friendsCircleShare(String result) {
		MobclickAgent.onEvent(this, "e52003");	
		shareutil.share2weixin(1, result);
	}

	@Override
	public void sinaMicroBlogShare(String result) {
		System.out.println("新浪分享");
		MobclickAgent.onEvent(this, "e52005");	
		JSONObject json = JSONObject.parseObject(result);
		shareutil.sharesina(json);
		
		

	}

	@Override
	public void qzoneshare(String result) {
		JSONObject json = JSONObject.parseObject(result);
		shareutil.qzoneshare(json);

	}

	@Override
	public void qqshare(String result) {
		
		JSONObject jsonqq	= JSONObject.parseObject(result);
		shareutil.qqshare(jsonqq);

	}

	@Override
	public void fullScreenState(String result) {
		// 记录播放器是否处于全屏状态
		if (result.equals("true")) {
			isFullPlayer = true;
		} else {
			isFullPlayer = false;
		}

	}

	@Override
	public void otherZone(String result) {
		// Opens a user's zone only when the id differs from the logged-in user's id, so tapping
		// your own name does nothing.
		if (!result.equals(UTil.getUserId(this))) {
			Intent intent = new Intent(this, NewZoneActivity.class);
			intent.putExtra("userID", result);
			startActivity(intent);
		}
	}

	@Override
	public void coverSetTip(String result) {
		UTil.showToast(this, result);

	}

	@Override
	public void touch(String result) {

	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
		
	}


	// ///////////////////新浪分享//////////////////////////////////
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Myapplication.mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only a successful share shows a toast; every other error code is ignored silently.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is emptied and destroyed before the static reference is released. The
		// reference is cleared only if it still points here, so a newer page's view is not lost.
		web.removeAllViews();
		web.clearHistory();
		web.destroy();
		if (chromeView == web) {
			chromeView = null;
		}
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		// Resuming takes chromeView back, so handler messages and Back act on the page the user
		// can see.
		chromeView = web;
		if(chromeView!=null)
		{
			//call js 保持屏幕常亮
			chromeView.loadUrl("javascript:_TC_.emit('Android.ScreenWakeup')");
			// Restarts the page's music; onPause sends the matching pause.
			chromeView.loadUrl("javascript:musicController.start()");
		}
		// 页面统计
		MobclickAgent.onPageStart("p51301");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Sends the screen-lock and music-pause calls to the page before it goes to the
		// background.
		if(chromeView!=null)
		{
			//call js 关闭屏幕自动锁屏
			chromeView.loadUrl("javascript:_TC_.emit('Android.ScreenLock')");
			chromeView.loadUrl("javascript:musicController.pause()");
		}
		// 页面统计
		MobclickAgent.onPageEnd("p51301");
		super.onPause();
	}
	// ///////////////////////////////////////////////////////
	
	Handler webViewHandler = new Handler(){
		// Runs on the main thread. For most codes msg.obj carries JSON text from the page, and
		// each branch turns that text into an entity or intent extra. Codes that match no branch
		// are ignored.
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				System.out.println(msg.obj.toString());
				// Code 200 starts a QQ share, and 210 below starts a Qzone share; both take the
				// same JSON that the direct qqshare and qzoneshare methods accept.
				JSONObject jsonqq = JSONObject.parseObject(msg.obj.toString());
				shareutil.qqshare(jsonqq);
			}else if(msg.what==130){
				// Does the same as showComment: it opens the remark screen with the refExtend
				// object and the topic owner's id.
				JSONObject json = JSON.parseObject(msg.obj.toString());
				RefExtend refExtend = JSON.toJavaObject(json.getJSONObject("refExtend"), RefExtend.class);
				String userID = json.getString("topicUser");
				Intent intent = new Intent(JourneyActivity.this, ReMarkActivity.class);
				intent.putExtra("refExtend", refExtend);
				intent.putExtra("userID", userID);
				startActivity(intent);
			}else if(msg.what==20){
				// 页面调起的图片编辑, 内容为页面给出的 JSON
				Intent intent = new Intent(JourneyActivity.this, EditPhotoActivity.class);
				intent.putExtra("SourceActivity", "JourneyActivity");
				intent.putExtra("photoInfo", JSON.parseObject(msg.obj.toString(), PhotoInfo.class));
				startActivity(intent);
			}else if(msg.what==40){
				Intent intent = new Intent(JourneyActivity.this, EditTextActivity.class);
				intent.putExtra("textInfo", JSON.parseObject(msg.obj.toString(), TextInfo.class));
				startActivity(intent);
			}else if(msg.what==50){
				Intent intent = new Intent(JourneyActivity.this, EditFeeActivity.class);
				intent.putExtra("costlist", JSON.parseObject(msg.obj.toString(), CostList.class));
				startActivity(intent);
			}else if(msg.what==60){
				Intent intent = new Intent(JourneyActivity.this, EditNotificationActivity.class);
				intent.putExtra("tiplist", JSON.parseObject(msg.obj.toString(), TipList.class));
				startActivity(intent);
			}else if(msg.what==230){
				// chromeView may be null after a page was destroyed, and the call is then skipped.
				if (chromeView != null) {
					chromeView.loadUrl("javascript:musicController.start()");
				}
			}else if (msg.what == 210) {
				JSONObject json = JSONObject.parseObject(msg.obj.toString());
				shareutil.qzoneshare(json);
			}else if(msg.what==170){
				if (chromeView != null) {
					// 设置APP 当前ID到Web 端
					chromeView.loadUrl("javascript:setCurrentUserID('" + UTil.getUserId(JourneyActivity.this) + "')");
				}
			}else if(msg.what==180){
				System.out.println(msg.obj.toString());
				// 这里是弹出设置视角Activity
				Intent intent = new Intent(JourneyActivity.this, SettingSightActivity.class);
				intent.putExtra("data", msg.obj.toString());
				startActivity(intent);
			}else if(msg.what==140){
				// 初始化评论
				String result = (String) msg.obj;
				// Unlike initComment, an element that fails to convert is only logged and skipped,
				// so the valid remarks are still kept.
				Myapplication.remarkList.clear();
				JSONArray jsonarray = JSONArray.parseArray(result);
				for (Object object : jsonarray) {
					JSONObject remarkJson = (JSONObject) object;
					try {
						ReMark remark = JSONObject.toJavaObject(remarkJson, ReMark.class);
						Myapplication.remarkList.add(remark);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(msg.what==100){
				// 编辑装备
				String result = (String) msg.obj;
				JSONObject json = (JSONObject) JSON.parse(result);
				EquiptmentRequest equiptmentRequest = JSON.toJavaObject(json, EquiptmentRequest.class);
				Intent intent = new Intent(JourneyActivity.this, EquiptmenActivity.class);
				intent.putExtra("equiptmentRequest", equiptmentRequest);
				startActivity(intent);
			}else if(msg.what==220){
				// 编辑场景
				httpSendUtil.removeWindow();
				String result = (String) msg.obj;
				
				Intent intent = new Intent(JourneyActivity.this, EditTripChangeActivity.class);
				intent.putExtra("tripMapInfo", result);
				startActivity(intent);
				finish();
				
			}else if(msg.what==500){
				// 根据请求类型判断是否可以新增路线
				if (httpSendUtil.getType().equals("isCanWrite")) {
					// returnInfo is itself JSON text and is parsed a second time. For example, a
					// response of {"returnInfo":"{\"canAddTopic\":\"YES\"}"} yields "YES" and
					// shows the copy dialog.
					String canAddTopic = JSON.parseObject(httpSendUtil.getJson().getString("returnInfo")).getString("canAddTopic");
					if (canAddTopic.equals("YES")) {
						// 点击是克隆当前路线,调整到编辑路线画面
						new AlertDialog.Builder(JourneyActivity.this).setTitle("是否复制当前路线?").setNeutralButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.putExtra("topicId", topicId);
								intent.putExtra("source", 5);
								intent.setClass(JourneyActivity.this, EditTripChangeActivity.class);
								// Started for a result so that onActivityResult can close this
								// page when the editor returns result code 1.
								startActivityForResult(intent, 0);

							}
						}).setNegativeButton("否", null).setCancelable(false).show();
					} else {
						// Any value other than "YES" shows this notice, and the user cannot clone.
						new AlertDialog.Builder(JourneyActivity.this).setMessage("您原主题下的游记星数少于8颗,与好友进行互动即可新增游记").setNegativeButton("确定", null).setCancelable(false).show();
					}
				}
			}
			
			
		};
	};

	

}
