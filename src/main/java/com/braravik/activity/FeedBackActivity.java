/*
 * Collects feedback text and an optional contact number and posts them as userID, advice and
 * mobileNo. An unfinished draft is kept in the "config" preferences under "feedback". It is saved
 * when leaving through feed_line, restored with its counter on the next open, and cleared whenever
 * submit is tapped. A watcher shows how many of 200 characters remain, and Umeng page timing is
 * reported by hand around resume and pause.
 */
package com.braravik.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.entity.AbstractRequest;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.feedback)
public class FeedBackActivity extends BaseActivity{
	@ViewInject(R.id.feedback_content)
	EditText feedback_content;
	@ViewInject(R.id.feedback_phone)
	EditText feedback_phone;
	@ViewInject(R.id.feedback_text)
	TextView feedback_text;
	@ViewInject(R.id.tukutitle)
	TextView tukutitle;
	@ViewInject(R.id.feed_line)
	LinearLayout feed_line;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Automatic activity timing is switched off so that the onPageStart/onPageEnd pair below
		// defines this page.
		MobclickAgent.openActivityDurationTrack(false);
		tukutitle.setText("用户反馈");
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		String feedback = preferences.getString("feedback", "");
		// A blank draft leaves the fields as laid out; otherwise the cursor is placed at the end
		// of the restored text.
		if (!feedback.trim().equals("")) {
			feedback_content.setText(feedback);
			feedback_text.setText((200 - feedback.length()) + "/200");
			feedback_content.setSelection(feedback.length());
		}
		feedback_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = s.toString().length();
				// Example: 150 characters shows "50/200"; at 200 or more the watcher only shows a
				// warning and does not trim the text.
				feedback_text.setText((200 - length) + "/200");
				if (length >= 200) {
					UTil.showToast(FeedBackActivity.this, "亲，最多只能输入200字哦！");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		feedback_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Once the number reaches 50 characters, the soft keyboard is hidden.
				if (s.toString().length() >= 50) {
					InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(feedback_phone.getWindowToken(), 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Event(value = R.id.feed_line, type = View.OnClickListener.class)
	private void clickline_back(View v) {
		String feedback = feedback_content.getText().toString().trim();
		// A blank draft is not written, so a draft saved earlier stays in place.
		if (!feedback.equals("")) {
			preferences.edit().putString("feedback", feedback).commit();
		}
		onBackPressed();
	}

	public static boolean isMobile(String str) {

		// Matches exactly eleven characters: "1", one character from the bracketed class, then
		// nine digits, e.g. "13812345678".
		Pattern p = Pattern.compile("^[1][3,4,5,8][0-9]{9}$"); // 验证手机号
		Matcher m = p.matcher(str);
		return m.matches();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("p41101");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("p41101");
	}

	@Event(value = R.id.feedback_sumbit, type = View.OnClickListener.class)
	private void click_sumbit(View v) {
		MobclickAgent.onEvent(this, "e40001");
		// The draft is cleared before the empty check, so even a rejected empty submit discards
		// it.
		preferences.edit().putString("feedback", "").commit();
		if (feedback_content.getText().toString().trim().equals("")) {
			UTil.showToast(FeedBackActivity.this, "请给出您宝贵的建议！");
		} else {
			// Values and keys are parallel lists paired by position, so their order must match.
			ArrayList<String> json = new ArrayList<String>();
			json.add(UTil.getUserId(FeedBackActivity.this));
			json.add(feedback_content.getText().toString().trim());
			json.add(feedback_phone.getText().toString().trim());
			ArrayList<String> key = new ArrayList<String>();
			key.add("userID");
			key.add("advice");
			key.add("mobileNo");
			basehttpsendUtil.sendHttpPost("http://www.travelmap.example/messageAction!sendAdvice", json, "sumbit", key);
		}

	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		UTil.showToast(FeedBackActivity.this, "提交成功，感谢你的反馈!");
		finish();
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
	}
}
