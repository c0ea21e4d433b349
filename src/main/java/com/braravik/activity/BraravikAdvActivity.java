/*
 * Shows a web page in a WebView and turns share requests from that page into calls on ShareUtil.
 * The page address is built from the "url" extra, with the user ID and Myapplication.channelID
 * appended as query parameters. The WebAppInterface bridge is given both the handler and this
 * activity, so a share request can arrive as a handler message or as a SendJourneyAdvInterface
 * callback. Either way, the JSON text is parsed and passed to the matching ShareUtil method. Weibo
 * share results come back through the activity's intent and are reported by onResponse.
 */
package com.braravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.inter.SendJourneyAdvInterface;
import com.braravik.omapmobile.R;
import com.braravik.util.ShareUtil;
import com.braravik.util.TCWebViewUtil;
import com.braravik.util.UTil;
import com.braravik.util.WebAppInterface;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.flash)
public class BraravikAdvActivity extends BaseActivity implements SendJourneyAdvInterface,IWeiboHandler.Response 
{

	@ViewInject(R.id.webView1)
	WebView view;
	
	@ViewInject(R.id.flashback)
	ImageView flashback;
	
	ShareUtil shareutil;
	/**
	 * Only what codes 200 and 210 are acted on, and all others are dropped; in both cases msg.obj
	 * must be non-null JSON text, because it is parsed without any check.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			JSONObject json = null;
			if (msg.what == 200)
			{
				System.out.println(msg.obj.toString());
				json = JSONObject.parseObject(msg.obj.toString());
				shareutil.qqshare(json);
			}
			else if (msg.what==210) 
			{
				json = JSONObject.parseObject(msg.obj.toString());
				shareutil.qzoneshare(json);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		flashback.setVisibility(View.VISIBLE);
		String userID=UTil.getUserId(getApplicationContext());
		view.getSettings().setJavaScriptEnabled(true);
		// This must be set before configWebView, because the handler and the share callbacks use
		// shareutil as soon as the page can call into the bridge.
		shareutil=new ShareUtil(this);
		String url=null;
		if (getIntent().getStringExtra("url")!=null&&getIntent().getStringExtra("url").contains("http")) 
		{
			url=getIntent().getStringExtra("url")+"?userID="+userID+"&deviceID="+Myapplication.channelID;
		}
		else {
			url="http://"+getIntent().getStringExtra("url")+"?userID="+userID+"&deviceID="+Myapplication.channelID;
		}
		view.setWebChromeClient(new WebChromeClient());
		// Returning true after loadUrl keeps every link the page follows inside this WebView
		// instead of handing it to another app.
		view.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		//使用软件渲染
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TCWebViewUtil.configWebView(this,view,url,new WebAppInterface(this,handler,this),
			"_TC_A_",0);
		
		// A non-null state means the activity was recreated, so a Weibo response may be waiting in
		// the launching intent.
		if (savedInstanceState != null) {
			//处理weibo分享回调
			Myapplication.mWeiboShareAPI.handleWeiboResponse(
					getIntent(), this);
		}
		
		
	}
	
	@Event(value = {R.id.flashback},type = View.OnClickListener.class)
	private void clickBack(View v)
	{
		onBackPressed();
		
	}

	/**
	 * HTTP results are not used here, so both request callbacks are left empty.
	 */
	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {

	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {

	}

	/**
	 * The raw result string goes straight to share2weixin without being parsed; the first argument
	 * is the only difference from friendsCircleShare.
	 */
	@Override
	public void wechatShare(String result)
	{
		MobclickAgent.onEvent(BraravikAdvActivity.this, "e52002");
		shareutil.share2weixin(0, result);
	}

	@Override
	public void friendsCircleShare(String result)
	{
		MobclickAgent.onEvent(BraravikAdvActivity.this, "e52003");
		shareutil.share2weixin(1, result);
	}

	@Override
	public void sinaMicroBlogShare(String result)
	{
		System.out.println("新浪分享");
		MobclickAgent.onEvent(BraravikAdvActivity.this, "e52005");
		JSONObject json=JSONObject.parseObject(result);
		shareutil.sharesina(json);
	}

	/**
	 * These two mirror the handler's 210 and 200 paths but record no analytics event.
	 */
	@Override
	public void qzoneshare(String result)
	{
		JSONObject json=JSONObject.parseObject(result);
		shareutil.qzoneshare(json);
	}

	@Override
	public void qqshare(String result)
	{
		JSONObject jsonqq=JSONObject.parseObject(result);
		shareutil.qqshare(jsonqq);
	}
	
	//sina分享回调
	@Override
	protected void onNewIntent(Intent intent) 
	{
		// Weibo delivers its share result to this activity as a new intent, which is passed on to
		// onResponse.
		super.onNewIntent(intent);
		Myapplication.mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) 
	{
		// Only success gives feedback; every other error code is silently ignored.
		switch (baseResp.errCode) 
		{
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(BraravikAdvActivity.this, "分享成功",
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		
	}

}
