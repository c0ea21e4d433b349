/*
 * Registers a new account by phone number: the user requests an SMS code, fills in the form,
 * accepts the privacy terms and submits. Every successful HTTP reply enters a chain of three
 * handlers, keyed "", "register" and "getValidate", each built with the next one as its successor.
 * A code reply starts a 60-second lockout on the code button. A register reply stores the new user
 * id, extends the global app path and finishes with result 2. Changing the phone number after
 * requesting a code cancels the lockout.
 */
package com.braravik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.application.Myapplication;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.AbstractHandlerFactory;
import com.braravik.entity.AbstractRequest;
import com.braravik.inter.AbstractHandler;
import com.braravik.inter.Functionhandle;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.register)
public class RegisterActivity extends BaseActivity {
	@ViewInject(R.id.usernumber)
	EditText usernumber;
	@ViewInject(R.id.userpassword)
	EditText userpassword;
	@ViewInject(R.id.usernick)
	EditText usernick;
	@ViewInject(R.id.validate)
	TextView validate;
	@ViewInject(R.id.validate_ed)
	EditText validate_ed;
	@ViewInject(R.id.isagree)
	CheckBox isagree;
	@ViewInject(R.id.app_register)
	TextView  app_register;
	@ViewInject(R.id.appprivacy)
	TextView  appprivacy;
	CountDownTimer timer;
	private boolean isshow=false;

	/**
	 * Declared first because registerHandler takes it as its successor. On a code reply it greys
	 * the button and starts the countdown, which onCreate has already created by the time any
	 * reply arrives.
	 */
	AbstractHandler validateHandler=AbstractHandlerFactory.getInstance().getAbstractHandler("getValidate", new Functionhandle() {
		@Override
		public void functionhandle(Object object) {
			validate.setBackgroundResource(R.color.editphoto_text);
			timer.start();
			validate.setClickable(false);
		}
	}, null);
	AbstractHandler registerHandler=AbstractHandlerFactory.getInstance().getAbstractHandler("register", new Functionhandle() {
		@Override
		public void functionhandle(Object object) {
			JSONObject reObject=(JSONObject) object;
			// returnInfo holds a JSON string inside the reply, so it is parsed a second time to
			// read userID.
			String userid= ((JSONObject) JSON.parse(reObject.getString("returnInfo"))).getString("userID");
			SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userId", userid);
			editor.commit();
			// Changes a static path, so every later use of myAppPath points into this user's
			// folder; mkdir creates only the last directory, so the parent must already exist.
			Myapplication.myAppPath+=userid+"/";
			File file=new File(Myapplication.myAppPath);
			if (!file.exists()) {
				file.mkdir();
			}
			DBRawHelper.getInstance(RegisterActivity.this).updateDbPhotoState();

			UTil.sendMessageToService(RegisterActivity.this, "startLocation", "android.intent.action.TravelActivity_RECEIVER");
			// Result 2 tells the caller that registration succeeded; onBackPressed reports 0
			// instead.
			setResult(2);
			finish();
		}
	}, validateHandler);
	/**
	 * Head of the chain: handlerSuccessHttp hands every reply here first. Its key is the empty
	 * string, the same type the phone watcher sets when the number changes.
	 */
	AbstractHandler staleReplyHandler=AbstractHandlerFactory.getInstance().getAbstractHandler("", new Functionhandle() {
		@Override
		public void functionhandle(Object object) {
			UTil.showToast(RegisterActivity.this, "请求时间过短");
		}
	}, registerHandler);
	/**
	 * The number the last code was requested for; it stays empty until the first request.
	 */
	String phonenum="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The code button starts disabled, and the watcher enables it only while the phone field
		// is non-empty.
		validate.setClickable(false);
		usernumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// When the number changes after a code request, the request type is reset to ""
				// and the countdown is stopped. onFinish is called by hand because cancel does not
				// run it, and it restores the button's label and clickability.
				if (!phonenum.equals("")&&!phonenum.equals(s.toString())) {
					basehttpsendUtil.setType("");
					timer.cancel();
					timer.onFinish();
				}
				if (s.toString().equals("")) {
					validate.setClickable(false);
				}else{
					validate.setClickable(true);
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
		// A 60-second lockout that ticks every second; onTick shows whole seconds left, so 59999
		// ms reads as 59.
		timer=new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				validate.setText("还剩"+millisUntilFinished/1000+"秒");
			}
			
			@Override
			public void onFinish() {
				validate.setClickable(true);
				validate.setText("获取验证码");
			}
		};
		MobclickAgent.onEvent(this, "p11001");
	}
	@Event(type=View.OnClickListener.class,value={R.id.appprivacy})
	private void clickappprivacy(View v){
		startActivity(new Intent(RegisterActivity.this, PrivacyActivity.class));
	}
	/**
	 * 获取验证码*/
	@Event(type=View.OnClickListener.class,value={R.id.validate})
	private void clickvalidate(View v){
        // Recorded before sending, so the watcher can later tell whether the number has changed.
        phonenum=usernumber.getText().toString();
		basehttpsendUtil.sendHttpGet("http://www.photoshare.example/loginAction!registerValidateSms_mobile?mobileNo="+usernumber.getText(),"getValidate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("p11001");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("p11001");
	}

	/**
	 * 注册
	 */
	@Event(type=View.OnClickListener.class,value={R.id.app_register })
	private void clickapp_register(View v){
		// Checks run in a fixed order and stop at the first failure: terms accepted, phone
		// present, password present, password at least 6 characters, nickname, then code.
		if (isagree.isChecked()) {
			MobclickAgent.onEvent(this, "e10001");
			if (usernumber.getText().toString().equals("")) {
				UTil.showToast(this, "请输入手机号码");
			}else if(userpassword.getText().toString().equals("")){
				UTil.showToast(this, "请输入密码");
			}else if(userpassword.getText().length()<6){
				UTil.showToast(this,"密码长度过短！");
				userpassword.setFocusable(true);
			}else if(usernick.getText().toString().equals("")){
				UTil.showToast(this, "请输入昵称");
			}else if (validate_ed.getText().toString().equals("")) {
				UTil.showToast(this, "请输入验证码");
			}else{
				// Values and parameter names are paired by position, so both lists must keep the
				// same order and length; spaces are stripped from the phone number only.
				basehttpsendUtil.sendHttpPost("https://www.photoshare.example/loginAction!registerByMoblieNo_mobile",
						new ArrayList<String>(Arrays.asList(usernumber.getText().toString().replace(" ", ""), usernick.getText().toString(),
								userpassword.getText().toString(), validate_ed.getText().toString(), Myapplication.channelID, "3")), "register",
						new ArrayList<String>(Arrays.asList("mobileNo", "userName", "password", "InValidateCode", "channelID", "deviceType")));
			}
		}else{
			UTil.showToast(this, "请同意示例应用隐私条例在注册！");	
		}	
	}

	/**隐藏软键盘**/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent sees only touches that no view consumed, so tapping empty space
		// hides the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
	/**登陆**/
	@Event(type=View.OnClickListener.class,value={R.id.backlogin })
	private void clicklogin(View v){
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		// Result 0 marks leaving without registering, for both the system back key and the login
		// link.
		setResult(0);
		finish();
	}
	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
	  staleReplyHandler.handleRequest(abstractRequest);
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {

	}
}
