/*
 * Resets a password using a phone number and an SMS code. Requesting a code records the number in
 * phonenum and sends a GET tagged "getValidate". The reply starts a 60-second countdown that locks
 * the code button, and editing the number to something else stops it. Submitting checks the fields
 * and posts number, code, new password, channel and device type tagged "sumbit". Both handlers are
 * field initializers built before onCreate runs, and the "sumbit" one saves the returned user ID
 * and closes with result code 2.
 */
package com.braravik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractHandlerFactory;
import com.braravik.entity.AbstractRequest;
import com.braravik.inter.AbstractHandler;
import com.braravik.inter.Functionhandle;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;

@ContentView(R.layout.findpassword)
public class FindPassWordActivity extends BaseActivity {
	@ViewInject(R.id.forginname)
	EditText forginname;
	@ViewInject(R.id.forginpassword)
	EditText forginpassword;
	@ViewInject(R.id.forginvalidate_ed)
	EditText forginvalidate_ed;
	@ViewInject(R.id.forgetinvalidate)
	TextView forgetinvalidate;
	@ViewInject(R.id.forgetlogin)
	TextView forgetlogin;
	private boolean isshow = false;
	CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The code button starts disabled and becomes clickable only once the number field has
		// text.
		forgetinvalidate.setClickable(false);
		forginname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// phonenum is non-empty only after a code was requested; changing the number away
				// from it cancels the countdown and calls onFinish by hand, because cancel alone
				// does not run it, so the button is restored.
				if (!phonenum.equals("") && !phonenum.equals(s.toString())) {
					basehttpsendUtil.setType("");
					timer.cancel();
					timer.onFinish();
				}
				if (s.toString().equals("")) {
					forgetinvalidate.setClickable(false);
				} else {
					forgetinvalidate.setClickable(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 60 seconds in 1-second ticks; e.g. a tick with 42000 ms left shows "还剩42秒".
		timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				forgetinvalidate.setText("还剩" + (millisUntilFinished / 1000) + "秒");
			}

			@Override
			public void onFinish() {
				forgetinvalidate.setClickable(true);
				forgetinvalidate.setText("获取验证码");
			}
		};
	}

	@Event(value = R.id.tutitle1_back, type = View.OnClickListener.class)
	private void clicktutitle1back(View v) {
		finish();
	}

	@Event(value = R.id.forgetlogin, type = View.OnClickListener.class)
	private void clickfindlogin(View v) {
		finish();
	}

	@Event(value = R.id.findlogin, type = View.OnClickListener.class)
	private void clickapp_register(View v) {
		// Checks run in order and stop at the first failure: number, password, password of at
		// least 6 characters, then code.
		if (forginname.getText().toString().equals("")) {
			UTil.showToast(this, "请输入手机号码");
		} else if (forginpassword.getText().toString().equals("")) {
			UTil.showToast(this, "请输入密码");
		}else if(forginpassword.getText().length()<6){
			UTil.showToast(this, "密码长度过短！");
		} else if (forginvalidate_ed.getText().toString().equals("")) {
			UTil.showToast(this, "请输入验证码");
		} else {
			// Spaces are stripped from the number only; values pair with the keys list by
			// position, and "3" is sent as deviceType.
			basehttpsendUtil
					.sendHttpPost("https://www.travelmap.example/loginAction!setPassword_mobile",
							new ArrayList<String>(Arrays.asList(forginname.getText().toString().replace(" ", ""), forginvalidate_ed.getText().toString(),
									forginpassword.getText().toString(), Myapplication.channelID, "3")), "sumbit",
							new ArrayList<String>(Arrays.asList("mobileNo", "InValidateCode", "password", "channelID", "deviceType")));
		}
	}

	String phonenum = "";

	@Event(value = R.id.forgetinvalidate, type = View.OnClickListener.class)
	private void clickvalidate(View v) {
		// Remembered so the number watcher can tell when the number changes after a code was sent.
		phonenum = forginname.getText().toString();
		basehttpsendUtil.sendHttpGet("http://www.travelmap.example/loginAction!forgetValidateSms_mobile" + "?" + "mobileNo=" + forginname.getText(), "getValidate");
	}

	AbstractHandler validateHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("getValidate", new Functionhandle() {

		@Override
		public void functionhandle(Object object) {
			// 获得验证码要实现倒计时
			forgetinvalidate.setBackgroundResource(R.color.editphoto_text);
			// The button stays unclickable until onFinish runs, either when the countdown ends or
			// when the number is edited.
			timer.start();
			forgetinvalidate.setClickable(false);
		}
	}, null);
	AbstractHandler submitHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("sumbit", new Functionhandle() {

		@Override
		public void functionhandle(Object object) {
			// 获得信息
			JSONObject returnObject = (JSONObject) object;
			// returnInfo holds a JSON string, so it is parsed a second time to read userID.
			JSONObject jsonObject = (JSONObject) JSON.parse(returnObject.getString("returnInfo"));
			String userid = jsonObject.getString("userID");
			SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
			editor.putString("userId", userid);
			editor.commit();
			// Result code 2 is set for the calling screen before this one closes.
			setResult(2);
			FindPassWordActivity.this.finish();

		}
	}, validateHandler);

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		// Every successful reply is passed to submitHandler, which was built with validateHandler
		// as its last argument.
		submitHandler.handleRequest(abstractRequest);
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
	}
}
