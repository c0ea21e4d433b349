/*
 * Edits the text of one TextInfo and saves or deletes it on the server. onCreate snapshots the
 * incoming TextInfo as JSON and fills the editor. On submit, blank text deletes the entry via GET,
 * and any other text posts the updated TextInfo. The handler tells JourneyActivity's web view
 * about the reply and finishes. Back compares the current state with the snapshot.
 */
package com.braravik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.braravik.entity.TextInfo;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;

import java.util.ArrayList;

public class EditTextActivity extends Activity {
	@ViewInject(R.id.tukutitle)
	TextView tvtitle;
	@ViewInject(R.id.editText2)
	EditText txmulline;
	TextInfo textInfo = null;
	@ViewInject(R.id.tuku_sumbit)
	ImageView sumbit;
	HttpSendUtil httpSendUtil;
	/**
	 * JSON of textInfo as received, taken in onCreate before any edit; onBackPressed compares
	 * against it.
	 */
	String cloneTextInfo="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittext);
		ViewUtils.inject(this);
		httpSendUtil = new HttpSendUtil(this, handler);
		textInfo = (TextInfo) getIntent().getSerializableExtra("textInfo");
		cloneTextInfo = JSON.toJSONString(textInfo);
		tvtitle.setText("编辑文字");
		txmulline.setText(textInfo.getText().toCharArray(), 0, textInfo.getText().length());
        // Places the cursor after the existing text.
        txmulline.setSelection(txmulline.getText().length());

		sumbit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Blank trimmed text means delete. If the textID is also blank, nothing is sent
				// and the screen stays open.
				if (txmulline.getText().toString().trim().equals("")) {
					if(!textInfo.getTextID().trim().equals("")){
						String url = "http://www.travelmap.example/tripMapAction!deleteTextInfo_mobile?textID="
							+ textInfo.getTextID() + "&userID="
							+ UTil.getUserId(EditTextActivity.this);
					httpSendUtil.sendHttpGet(url, "deletetext");
					}
				} else {
					// The trimmed text is stored before serializing, so the posted text has no
					// surrounding whitespace.
					textInfo.setText(txmulline.getText().toString().trim());
					ArrayList<String> json = new ArrayList<String>();
					json.add(JSONObject.toJSONString(textInfo));
					json.add(UTil.getUserId(EditTextActivity.this));
					ArrayList<String> key = new ArrayList<String>();
					key.add("textInfo");
					key.add("userID");
					String url = "http://www.travelmap.example/tripMapAction!updateTextInfo_mobile";
					httpSendUtil.sendHttpPost(url, null, json, "updatetext", key);
				}
			}
		});
	}

	@OnClick(R.id.line_back)
	public void clickline_back(View v) {
		onBackPressed();
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// On an update reply, the server's textID from returnInfo is stored. refExtend and loc
			// are nulled so fastjson's default output leaves them out of the JSON sent to the
			// page.
			if (httpSendUtil.getType().equals("updatetext")) {
				JSONObject json_returninfo = (JSONObject) JSON
						.parse(httpSendUtil.getJson().get("returnInfo")
								.toString());
				textInfo.setTextID(json_returninfo.getString("textID"));
				textInfo.setRefExtend(null);
				textInfo.setLoc(null);
				System.out.println(JSONObject.toJSONString(textInfo));
				JourneyActivity.chromeView
						.loadUrl("javascript:scenePlayer.infoPlayer.toChangeInfoList('addDiv_textEdit'," + JSONObject.toJSONString(textInfo) + ")");
			}else if(httpSendUtil.getType().equals("deletetext")){
				JourneyActivity.chromeView
				.loadUrl("javascript:scenePlayer.infoPlayer.toChangeInfoList('addDiv_textEdit','null')");
			}
			// Runs for every message, so any reply closes the screen.
			finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		// The trimmed editor text is written into textInfo first, so the comparison sees edits.
		// Adding only trailing spaces to the original text therefore still counts as unchanged.
		textInfo.setText(txmulline.getText().toString().trim());
		String textInfoString = JSON.toJSONString(textInfo);
		if(textInfoString!=null && cloneTextInfo!=null && textInfoString.equals(cloneTextInfo)){
			finish();
		}else{
			UTil.Back(this);
		}
	}

}
