/*
 * Shows and posts comments for one topic, keeping the list in the shared static
 * Myapplication.remarkList, which the inner adapter reads directly. onCreate picks how to start.
 * With no refExtend extra it builds one from the topicID extra and fetches the full list.
 * Otherwise the list is taken as already filled and only the count is fetched. Every response
 * lands in handlerSuccessHttp, which branches on the request tag: sendremark, refreshNum, or by
 * default the list. A list load always chains a count load, so the title matches the rows.
 */
package com.braravik.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.ReMark;
import com.braravik.entity.RefExtend;
import com.braravik.entity.ToRemark;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 游记评论：列表和发表。extra refExtend+userID（游记页，评论已在 Myapplication.remarkList），
 * 或 topicID（首页），或 topicID+reMarkID（消息中心回复某条评论）
 */
@ContentView(R.layout.remark)
public class ReMarkActivity extends BaseActivity {
	@ViewInject(R.id.tukutitle)
	TextView tukutitle;
	@ViewInject(R.id.remark_list)
	ListView remark_list;
	@ViewInject(R.id.remark_text)
	EditText remark_text;
	/**
	 * Identifies the topic a new comment is attached to; onCreate always leaves it non-null.
	 */
	RefExtend refExtend;
	/**
	 * Non-null only when replying to one comment: it changes the hint, attaches a ToRemark on
	 * send, and makes a successful send close the screen.
	 */
	String toRemarkID;
	MyAdapter myAdapter = new MyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is attached before any load, so the notifyDataSetChanged after the first
		// response reaches the list.
		remark_list.setAdapter(myAdapter);
		toRemarkID = getIntent().getStringExtra("reMarkID");
		if (toRemarkID != null) {
			remark_text.setHint("回复评论");
		}
		refExtend = (RefExtend) getIntent().getSerializableExtra("refExtend");
		if (refExtend == null) {
			refExtend = new RefExtend();
			refExtend.setTopicID(getIntent().getStringExtra("topicID"));
			// Only here is the list itself fetched at start; the list reply then triggers loadNum.
			loadList();
		} else {
			// The rows already come from the shared remarkList, so only the title count needs the
			// server.
			loadNum();
		}
	}

	private void loadNum() {
		// The tag refreshNum selects the title-only branch in handlerSuccessHttp.
		basehttpsendUtil.sendHttpGet("http://www.travelapp.example/remarkAction!getRemarkNum?topicID=" + refExtend.getTopicID(), "refreshNum");
	}

	private void loadList() {
		// Any tag other than sendremark or refreshNum falls through to the list branch, which
		// reads the remarkList array.
		basehttpsendUtil.sendHttpGet("http://www.travelapp.example/remarkAction!getRemarkList_mobile?topicID=" + refExtend.getTopicID(), "remarkList");
	}

	@Event(value = R.id.back, type = View.OnClickListener.class)
	private void clickBack(View v) {
		finish();
	}

	@Event(value = R.id.remark_send, type = View.OnClickListener.class)
	private void clickSend(View v) {
		// Input that is empty after trimming is rejected with a toast, and nothing is sent.
		if (remark_text.getText().toString().trim().equals("")) {
			UTil.showToast(this, "评论内容不能为空！");
			return;
		}
		ReMark reMark = new ReMark();
		reMark.setUserID(UTil.getUserId(this));
		reMark.setContent(remark_text.getText().toString().trim());
		reMark.setCreateTime(null);
		reMark.setRefExtend(refExtend);
		if (toRemarkID != null) {
			ToRemark toRemark = new ToRemark();
			toRemark.setToRemarkID(toRemarkID);
			reMark.setToRemark(toRemark);
		}
		// The whole ReMark, including refExtend and any ToRemark, is serialized with fastjson as
		// the post body; the tag sendremark routes the reply.
		basehttpsendUtil.sendHttpPost("http://www.photoshare.example/remarkAction!saveRemark_mobile", JSON.toJSONString(reMark), "sendremark", "appRequest");
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		// The send reply's body is never read; only its tag matters.
		if (abstractRequest.getType().equals("sendremark")) {
			// A successful reply closes the screen instead of refreshing the list.
			if (toRemarkID != null) {
				UTil.showToast(this, "回复成功！");
				finish();
				return;
			}
			UTil.showToast(this, "评论成功！");
			remark_text.setText("");
			// Reloading pulls in the new comment and, through the list branch, refreshes the count
			// as well.
			loadList();
			return;
		}
		// Both remaining branches expect returnInfo to hold a JSON string inside the response
		// object, so it is parsed a second time.
		JSONObject json = JSON.parseObject(((JSONObject) abstractRequest.getObject()).getString("returnInfo"));
		if (abstractRequest.getType().equals("refreshNum")) {
			tukutitle.setText("评论(" + json.getIntValue("remarkNum") + ")");
			return;
		}
		// The list is cleared before refilling, so a reply without a remarkList array leaves it
		// empty rather than stale; being static, this also replaces rows other screens placed
		// there.
		Myapplication.remarkList.clear();
		JSONArray jsonarray = json.getJSONArray("remarkList");
		if (jsonarray != null) {
			for (Object object : jsonarray) {
				Myapplication.remarkList.add(JSONObject.toJavaObject((JSONObject) object, ReMark.class));
			}
		}
		myAdapter.notifyDataSetChanged();
		// Keeps the title count in step with the freshly loaded rows.
		loadNum();
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
	}

	/**
	 * Holds no copy of its own; every change to Myapplication.remarkList shows after the next
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Myapplication.remarkList.size();
		}

		@Override
		public Object getItem(int position) {
			return Myapplication.remarkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when none is recycled; recycled rows get every field
			// rewritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(ReMarkActivity.this).inflate(R.layout.remark_listitem, null);
			}
			ReMark reMark = Myapplication.remarkList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(reMark.getUserName());
			((TextView) convertView.findViewById(R.id.remark_content)).setText(reMark.getContent());
			((TextView) convertView.findViewById(R.id.remark_date)).setText(reMark.getCreateTime());
			// The avatar is drawn with a 42-pixel corner radius, and loadicon shows while loading,
			// for an empty URL and on failure.
			ImageLoader.getInstance().displayImage(reMark.getIcon(), (ImageView) convertView.findViewById(R.id.remark_icon),
					Myapplication.getSinstance().getOptions(42, R.drawable.loadicon));
			return convertView;
		}
	}
}
