/*
 * Lets the user edit a photo's text note, received as the "note" extra together with a "photoId",
 * and shows how many of 200 characters remain. On submit or back, isChangeData compares the
 * current text's JSON form with cloneNote, which is taken when the screen opens. An unchanged note
 * goes straight back to the caller with result code 1. A changed note is first posted with the
 * photo ID, and the handler returns it the same way when httpSendUtil reports back. Backing out
 * with unsaved edits goes through UTil.Back instead of finishing.
 */
package com.braravik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;

import java.util.ArrayList;

public class EditNotePhotoActivity extends Activity {
	@ViewInject(R.id.tukutitle)
	TextView tvtitle;
	
	@ViewInject(R.id.editphotonote)
	EditText editText;

	@ViewInject(R.id.editphototext)
	TextView editphototext;
    
	@ViewInject(R.id.tuku_sumbit)
	 ImageView sumbit;
	HttpSendUtil httpSendUtil;
	
	String note="";
	String photoId="";
	/**
	 * JSON string form of the note at open time, compared against in isChangeData; a null note is
	 * stored as the serialized empty string.
	 */
	String cloneNote="";//克隆的note
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.editnotephoto);
		ViewUtils.inject(this);
	   
		tvtitle.setText("编辑描述");
		httpSendUtil = new HttpSendUtil(EditNotePhotoActivity.this, handler);

		note = getIntent().getStringExtra("note");
		photoId=getIntent().getStringExtra("photoId");
//		克隆note
		cloneNote=JSON.toJSONString(note == null ? "" : note);
		editText.setText(note);
		// Remaining characters out of 200; a 30-character note reads 170/200, and a null note
		// counts as length 0.
		editphototext.setText("" + (200 - (note == null ? 0 : note.length())) + "/200");
		if(null != note){
			// Puts the cursor after the loaded text; skipped for a null note, which has no length.
			editText.setSelection(note.length());
		}

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recounted from the whole text on every change, so pasted or deleted spans are
				// reflected too.
				int curLength=s.toString().length();
				editphototext.setText(""+(200-curLength)+"/200");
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

	@OnClick(R.id.tuku_sumbit)
	public void clicksumbit(View v){
		// Only a changed note is posted; otherwise the current text is returned to the caller at
		// once.
		if(isChangeData()){
			
//		编辑发送数据	
			ArrayList<String> key = new ArrayList<String>();
			// Keys and values are parallel lists: photoID pairs with photoId and note with the
			// edited text.
			key.add("photoID");
			key.add("note");
			ArrayList<String> json = new ArrayList<String>();
			json.add(photoId);
			json.add(editText.getText().toString());
			httpSendUtil.sendHttpPost("http://www.tripmap.example/photoAction!changePhotoNote", null, json,"sumbit", key);
			
		}else{
			jumbActivity();
		}
	}	
	private void jumbActivity(){
		Intent intent = new Intent();
		// Result code 1 with the final text under "note" is how the caller gets the new value,
		// both after a post and when nothing changed.
		intent.putExtra("note", editText.getText().toString());
		this.setResult(1, intent);
		finish();
	}
	@OnClick(R.id.line_back)
	public void clickline_back(View v){
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		if(isChangeData()){
			UTil.Back(this);
		}else{
			finish();
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message from httpSendUtil returns the edited text; the message itself is not
			// inspected.
			jumbActivity();
			
		}
	};
	
	/*
	 * 如果内容不相等return (true)
	 */
	private boolean isChangeData(){
		// Also overwrites the note field with the current text.
		note = editText.getText().toString();
//		相比较
		  
		 String noteString= JSON.toJSONString(note);
		 // Serializing both sides lets a null original, stored as the JSON of an empty string,
		 // compare equal to an empty field.
		 if(noteString==null||cloneNote==null||(!noteString.equals(cloneNote)))
			 return true;
		
		return false;
		
	}
	
}
