/*
 * Receives WeChat SDK callbacks. On creation it hands the launching intent to the shared API,
 * which dispatches it to onReq or onResp. When launched with isfirst, it sends a login
 * authorization request. A successful login response stores its code in LoginActivity.code, and
 * any other success shows a share toast. Each callback closes the activity.
 */
package com.braravik.omapmobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.braravik.activity.LoginActivity;
import com.braravik.application.Myapplication;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;

/**
 * 微信回调类
 *	包名 com.braravik.omapmobile.wxapi
 *
 */
public class WXEntryActivity  extends Activity implements IWXAPIEventHandler{
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private String userinfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenxinlogin);
		Myapplication.api.handleIntent(this.getIntent(), this);
		initdata();
	}

	private void initdata() {
		// Only an intent with isfirst true starts login. The scope asks for user info, and the
		// activity closes at once because the reply arrives through a later launch.
		boolean isFirst=getIntent().getBooleanExtra("isfirst",false);
		if(isFirst){
			SendAuth.Req req = new SendAuth.Req(); 
            req.scope = "snsapi_userinfo";  
            req.state = "wxdemo";  
            Myapplication.api.sendReq(req); 
            finish();
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// An OK auth response counts as a login and any other OK response as a share. Failures
		// just close.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && (resp instanceof SendAuth.Resp)) {//登录
			LoginActivity.code = ((SendAuth.Resp) resp).code;
		}else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			UTil.showToast(this, "分享成功");
		}
		finish();
	}

}
