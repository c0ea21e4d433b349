/*
 * Drives a search screen: a query typed in the edit box or dictated through the voice controller
 * is sent as one GET request tagged "SearchAll". The response arrives in handlerSuccessHttp, which
 * rebuilds three lists (sights, users, topics) and shows up to two rows per category, each built
 * by a create…View method. Each row highlights the matched text through setSpanString and opens
 * its own detail screen when tapped. A "more" button passes the last submitted query and a
 * category number to SeachMoreActivity.
 */
package com.braravik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.controll.IatListenserControll;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.CreateJourneyList;
import com.braravik.entity.LocInfo;
import com.braravik.entity.UserInfo;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.search)
public class SearchActivity extends BaseActivity{
	@ViewInject(R.id.tukutitle_search)
	EditText tukutitle;
	@ViewInject(R.id.searchnoresult)
	LinearLayout searchnoresult;
	@ViewInject(R.id.searchsetok)
	TextView setok;
	@ViewInject(R.id.searchyuyinorsend)
	ImageView yuyinorsend;
	IatListenserControll iatListenserControll;
	@ViewInject(R.id.sightgroup)
	LinearLayout sightgroup;
	@ViewInject(R.id.search_result)
	LinearLayout search_result;
	@ViewInject(R.id.topicgroup)
	LinearLayout topicgroup;
	@ViewInject(R.id.usergroup)
	LinearLayout usergroup;
	@ViewInject(R.id.trip_more)
	LinearLayout trip_more;
	@ViewInject(R.id.scenic_more)
	LinearLayout scenic_more;
	@ViewInject(R.id.user_more)
	LinearLayout user_more;
	@ViewInject(R.id.ll_senic)
	LinearLayout ll_senic;
	@ViewInject(R.id.ll_user)
	LinearLayout ll_user;
	@ViewInject(R.id.ll_trip)
	LinearLayout ll_trip;
	/**
	 * Scratch holders reused by the parsing loops. Each holds the last parsed item of its type.
	 */
	LocInfo sight;
	ArrayList<LocInfo> sights = new ArrayList<LocInfo>();
	/**
	 * Holds the last query actually sent, not what is currently in the edit box. The "more"
	 * buttons forward this value, so it stays empty until a search has been submitted.
	 */
	private String spotname="";
	ArrayList<CreateJourneyList> topics = new ArrayList<CreateJourneyList>();
	ArrayList<UserInfo> users = new ArrayList<UserInfo>();
	UserInfo user;
	ImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The voice result callback fills the edit box and then sends the same request as the
		// confirm button. setSpanString reads the box to highlight matches, so the box must hold
		// the query before the response arrives.
		iatListenserControll = new IatListenserControll(this);
		iatListenserControll
				.setSendLocaltionListenser(new IatListenserControll.SendLocaltionListenser() {

					@Override
					public void send(String text) {
						spotname=text;
						tukutitle.setText(spotname);
						// Uri.encode escapes the query so spaces and non-ASCII text survive in the
						// query string.
						basehttpsendUtil.sendHttpGet("http://www.appserver.example/searchAction!searchAllInfo_mobile?spotName="+Uri.encode(text),"SearchAll");
					}
				});
		imageLoader=ImageLoader.getInstance();
		initTitle();
	}
	@Event(type = View.OnClickListener.class, value = R.id.back)
	private void clickBack(View v) {
		this.finish();
	}
	private void initTitle() {
		setok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty box only shows a toast, and no request is sent. A box holding only
				// spaces is not empty here, so it is still sent.
				if(tukutitle.getText().toString().equals("")){
					UTil.showToast(SearchActivity.this, "请填写搜索条件!");
					return;
				}
				spotname = tukutitle.getText().toString();
				basehttpsendUtil.sendHttpGet("http://www.appserver.example/searchAction!searchAllInfo_mobile?spotName="+Uri.encode(spotname),"SearchAll");
			}
		});
	}
	
	 //语音
    @Event(type = View.OnClickListener.class, value = R.id.searchyuyinorsend)
    private void clickyuyin(View v) {
    	MobclickAgent.onEvent(this, "e40002");
    	iatListenserControll.startListener();
    }
 //更多按钮
 @Event(type = View.OnClickListener.class, value ={R.id.scenic_more,R.id.trip_more,R.id.user_more})
 private void clickView(View v) {
	 Intent intent=new Intent(this,SeachMoreActivity.class);
	switch (v.getId()) {
	case R.id.scenic_more:
		intent.putExtra("type", 0);
		break;
	case R.id.trip_more:
		intent.putExtra("type", 1);
		break;
	case R.id.user_more:
		intent.putExtra("type", 2);
		break;

	default:
		break;
	}
	intent.putExtra("text", spotname);
	startActivity(intent);
 }
	
	private View createScenicView(final LocInfo loc) {
		View view = LayoutInflater.from(SearchActivity.this).inflate(
				R.layout.search_item_scenic, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tvscenic_name);
		TextView tv_address = (TextView) view
				.findViewById(R.id.tvscenic_address);
		// Only the first name in the location's name list is displayed and highlighted.
		setSpanString(loc.getNameList().get(0).getName(), tv_name);
		tv_address.setText(loc.getExtend().getAddress());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SearchActivity.this,
						SightDetailActivity.class);
				intent.putExtra("sightID", loc.getLocID());
				startActivity(intent);

			}
		});
		return view;
	}
	
	private View createTopicView(final CreateJourneyList createJourneyList) {
		View view = LayoutInflater.from(SearchActivity.this).inflate(
				R.layout.myzone_listitem, null);
		ImageView img=(ImageView)view.findViewById(R.id.jour_image);
		TextView tv_topic = (TextView) view.findViewById(R.id.jour_title);
		TextView tv_time = (TextView) view.findViewById(R.id.jour_date);
		TextView tv_talk = (TextView) view
				.findViewById(R.id.jour_commentnum);
		TextView jour_looknum = (TextView) view
				.findViewById(R.id.jour_looknum);
		TextView jour_likenum = (TextView) view
				.findViewById(R.id.jour_likenum);
		tv_talk.setTextColor(getResources().getColor(R.color.seachlight));
		jour_looknum.setTextColor(getResources().getColor(R.color.seachlight));
		jour_likenum.setTextColor(getResources().getColor(R.color.seachlight));
		// Without a photo ID the loader gets an empty URL. R.drawable.tourback is passed in its
		// display options for that case.
		String imageurl="";
		if(createJourneyList.getPhotoID() !=null){
			// Builds base URL + photo ID + "." + extension + a style suffix. Any "%5C" (an encoded
			// backslash) is stripped from the stored extension first.
			imageurl=Myapplication.ImageUrl+createJourneyList.getPhotoID()+"."+createJourneyList.getFileExt().replaceAll("%5C", "")+Myapplication.ImgStyle_Qiniu[0];
		}
		imageLoader.displayImage(imageurl, img, Myapplication.getSinstance().getOptions(0, R.drawable.tourback));
		setSpanString(createJourneyList.getTopicName(), tv_topic);
		// The server time splits at "T" into a date and a time. The time is cut at its first dot
		// to drop fractions, and the two parts are joined with a space for UTil.dateToChina. A
		// value without "T" would have no dates[1].
		String[] dates = createJourneyList.getCreateTime().get$date().split("T");
		tv_time.setText(UTil.dateToChina(dates[0] + " " + dates[1].split("\\.")[0],
				true));
		tv_talk.setText(createJourneyList.getRemarkNum()+"");
		jour_likenum.setText(createJourneyList.getSupportNum()+"");
		jour_looknum.setText(createJourneyList.getReadNum()+"");
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SearchActivity.this,
						JourneyActivity.class);
				intent.putExtra("topicId", createJourneyList.getTopicID());
				startActivity(intent);

			}
		});
		return view;
		
	}
	//用户
	private View createUserView(final UserInfo userinfo) {
		View view = LayoutInflater.from(SearchActivity.this).inflate(
				R.layout.search_item_user, null);
        ImageView iv_face=(ImageView)view.findViewById(R.id.iv_face);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		setSpanString(userinfo.getUserName(), tv_name);
		imageLoader.displayImage(userinfo.getIcon(),iv_face, Myapplication.getSinstance().getOptions(0, R.drawable.loadicon));
        view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping your own entry does nothing; only other users open NewZoneActivity.
				if(!userinfo.getUserID().equals(UTil.getUserId(SearchActivity.this))) {
					Intent intent = new Intent(SearchActivity.this,
							NewZoneActivity.class);
					intent.putExtra("userID", userinfo.getUserID());
					startActivity(intent);
				}
			}
		});
		return view;

	}
	//标题字体变颜色
	private void setSpanString(String title,TextView text){
		text.setTextColor(getResources().getColor(R.color.seachlight));
		String seachtext = tukutitle.getText().toString().trim();
		Spannable WordtoSpan = new SpannableString(title);
		if(title.contains(seachtext)){
			int indexfrom=title.indexOf(seachtext);
			int indexto=indexfrom+seachtext.length();
			WordtoSpan.setSpan(new ForegroundColorSpan(
	            		getResources().getColor(R.color.mainbar_textcolor)), indexfrom, indexto, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			text.setText(WordtoSpan);
		}else{
			text.setText(title);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the voice controller created in onCreate.
		iatListenserControll.destory();
	}
	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		// The payload's "returnInfo" value is turned back into text and parsed again, so it may
		// arrive as a JSON string or as an object.
		JSONObject json=(JSONObject) JSON.parse(((JSONObject)   abstractRequest.getObject()).get("returnInfo").toString());
		System.out.println(json.toString());
		// The lists are cleared first so a new search never shows entries from the previous
		// response.
		if(sights!=null){
			sights.clear();
		}
		if(users !=null){
			users.clear();
		}
		if(topics !=null){
			topics.clear();
		}
		// A missing category array is skipped, leaving that list empty.
		JSONArray json_sight = json.getJSONArray("sightList");
		if(json_sight !=null){
			for(Object object:json_sight){
				JSONObject jsonobject = (JSONObject) object;
				sight = JSON.toJavaObject(jsonobject, LocInfo.class);
				sights.add(sight);
			}
		}
		JSONArray json_user = json.getJSONArray("userList");
		if (json_user != null) {
			for (Object object : json_user) {
				JSONObject jsonobject = (JSONObject) object;
				user = JSON.toJavaObject(jsonobject, UserInfo.class);
				users.add(user);
			}
		}
		JSONArray json_topic = json.getJSONArray("topicList");
		if (json_topic != null) {
			for (Object object : json_topic) {
				CreateJourneyList topic;
				JSONObject jsonobject = (JSONObject) object;
				topic = JSON.toJavaObject(jsonobject, CreateJourneyList.class);
				topics.add(topic);
			}
		}
		// If at least one category has results, the result panel is shown and all three row groups
		// are emptied before rebuilding. Otherwise only the no-result panel is shown, and old rows
		// stay hidden in the result panel.
		if(topics.size() > 0 || users.size() >0 || sights.size()>0){
			search_result.setVisibility(View.VISIBLE);
			searchnoresult.setVisibility(View.GONE);
			sightgroup.removeAllViews();
			usergroup.removeAllViews();
			topicgroup.removeAllViews();
			// Each category displays at most two rows. Its "more" button appears only from three
			// results on, i.e. when some are hidden. For example, 5 sights give two rows with
			// "more" visible, 2 sights give two rows without it, and 0 sights hide the whole
			// section.
			int sightlength = 0;
			if(sights.size()>=2){
				sightlength=2;
			}else{
				sightlength=sights.size();
			}
			if(sights.size()>=3){
				scenic_more.setVisibility(View.VISIBLE);
			}else{
				scenic_more.setVisibility(View.GONE);
			}
			if(sightlength>0){
				ll_senic.setVisibility(View.VISIBLE);
			}else{
				ll_senic.setVisibility(View.GONE);
			}
			for (int i = 0; i < sightlength; i++) {
				sightgroup.addView(createScenicView(sights.get(i)));
			}
			// Same two-row and three-for-"more" rule as for sights, applied to users.
			if(users.size()>=3){
				user_more.setVisibility(View.VISIBLE);
			}else{
				user_more.setVisibility(View.GONE);
			}
			int userslength=0;
			if(users.size()>=2){
				userslength=2;
			}else{
			  userslength=users.size();	
			}
			if(userslength >0){
				ll_user.setVisibility(View.VISIBLE);
			}else{
				ll_user.setVisibility(View.GONE);
			}
			for(int i=0;i<userslength;i++){
				usergroup.addView(createUserView(users.get(i)));
			}
			// Same rule again for trips/topics.
			if(topics.size() >= 3){
				trip_more.setVisibility(View.VISIBLE);
			}else{
				trip_more.setVisibility(View.GONE);
			}
			int topicslength = 0;
			if(topics.size()>=2){
				topicslength=2;
			}else{
				topicslength = topics.size();
			}
			if(topicslength > 0){
				ll_trip.setVisibility(View.VISIBLE);
			}else{
				ll_trip.setVisibility(View.GONE);
			}
			for(int i=0;i<topicslength;i++){
				topicgroup.addView(createTopicView(topics.get(i)));
			}
		}else{
			search_result.setVisibility(View.GONE);
			searchnoresult.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
		
	}

}
