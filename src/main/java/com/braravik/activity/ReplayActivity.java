/*
 * Lets the user write a reply to a remark and post it. The intent supplies targetID, used as the
 * topic of the new remark, and secondTargetID, the remark being answered. Submit builds a ReMark
 * from these and the text, serializes it with fastjson and posts it under the tag "sendremark".
 * Any successful reply closes the screen.
 */
package com.braravik.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.ReMark;
import com.braravik.entity.RefExtend;
import com.braravik.entity.ToRemark;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.editmessage)
public class ReplayActivity extends BaseActivity{
	@ViewInject(R.id.editmessage)
	EditText editreplay;
	@ViewInject(R.id.tuku_sumbit)
	ImageView sumbit;
	@ViewInject(R.id.messtext)
	TextView editreplayleasttext;
	@ViewInject(R.id.tukutitle)
	TextView tvtitle;
	String note="";
	String photoId="";
	String cloneNote="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editreplay.setHint("请输入您需要回复的内容");
		tvtitle.setText("消息中心");
		editreplay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int length=s.toString().length();
				// Shows the remaining characters out of 200, so 15 typed characters show
				// "185/200".
				editreplayleasttext.setText(new StringBuilder().append(200-length).append("/200").toString());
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
	
	@Event(type=View.OnClickListener.class,value={R.id.tuku_sumbit})
	private void clicktuku_sumbit(View v){
		// An empty reply is rejected with a toast, and nothing is sent.
		if (editreplay.getText().toString().equals("")) {
			UTil.showToast(this, "回复内容不能为空！");
		}else{

			String secondTargetID = getIntent().getStringExtra("secondTargetID");
			String targetID = getIntent().getStringExtra("targetID");
			ReMark reMark = new ReMark();
			reMark.setUserID(UTil.getUserId(this));
			reMark.setContent(editreplay.getText()+"");
			// The author comes from UTil.getUserId and the create time is left null; topic and
			// target are attached below.
			reMark.setCreateTime(null);
			RefExtend refextend = new RefExtend();
			refextend.setTopicID(targetID);
			reMark.setRefExtend(refextend);
			ToRemark toremark = new ToRemark();
			toremark.setToRemarkID(secondTargetID);
			reMark.setToRemark(toremark);
			// Sent with the request tag "sendremark"; the final argument "appRequest" accompanies
			// the JSON body.
			basehttpsendUtil.sendHttpPost("http://www.photoshare.example/remarkAction!saveRemark_mobile", JSON.toJSONString(reMark), "sendremark", "appRequest");
		}
	}
	@Event(type=View.OnClickListener.class,value={R.id.tuku_back})
	private void clickback(View v){
		onBackPressed();
	}
	
	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		// The reply type is not checked, so any successful response counts as a posted reply and
		// closes the screen.
		UTil.showToast(this, "回复成功！");
		finish();
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {

	}
}
