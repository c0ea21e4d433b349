/*
 * Shows the signed-in user's own profile screen. Every resume fetches the user's info over HTTP,
 * and `handler` parses the reply into `userInfo` and calls `filldata` to fill the header, the
 * counters and the list of created journeys. That list is paged inside a scroll view: it starts at
 * 15 rows and grows by 10 whenever a touch finds the scroll view at its bottom, while pulling down
 * at the top stretches the header. Each row has edit and delete actions; delete goes back through
 * the same `HttpSendUtil` and `handler`, which then drops the row locally. The activity expects to
 * sit inside a `TabActivity`, whose tabs it switches on back and on some results.
 */
package com.braravik.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.braravik.application.Myapplication;
import com.braravik.controll.PositionController;
import com.braravik.controll.TravelController;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.CreateJourneyList;
import com.braravik.entity.DistanceList;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.TripMap;
import com.braravik.entity.UserInfo;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;
import com.braravik.view.SlideCutListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.myzone)
public class MyZoneActivity extends BaseActivity {
	
	@ViewInject(R.id.username)
	TextView username;
	@ViewInject(R.id.userlevel)
	TextView userlevel;
	@ViewInject(R.id.userscore)
	TextView userscore;
	@ViewInject(R.id.newsnum)
	TextView newsnum;
	@ViewInject(R.id.usericon)
	ImageView usericon;
	
	@ViewInject(R.id.layoutBack)
	FrameLayout layoutBack;
	
	@ViewInject(R.id.setting)
	ImageView setting;
	
	UserInfo userInfo;
	
	@ViewInject(R.id.tourdistance)
	LinearLayout tourdistance;
	
	@ViewInject(R.id.myzone_list)
	SlideCutListView myzone_list;
	
	ImageLoader imageLoader;
	Myadapter myadapter;
	
	@ViewInject(R.id.myzone_scrollView)
	ScrollView myzone_scrollView;
	
	/**
	 * Number of journey rows the adapter exposes; starts at 15 and is raised in steps of 10 by
	 * `changeScrollViewState`, never past the list size.
	 */
	private int currentShowindex=15;
	
	@ViewInject(R.id.totaldistance)
	TextView totaldistance;
	@ViewInject(R.id.User_SightNum)
	TextView User_SightNum;
	@ViewInject(R.id.User_CityNum)
	TextView User_CityNum;
	@ViewInject(R.id.User_CountryNum)
	TextView User_CountryNum;
	@ViewInject(R.id.addtour)
	ImageView addtour;
	
	/**
	 * Row index picked for deletion; written by the delete dialog and read by `handler` when the
	 * "delete" reply is handled.
	 */
	private int position=0;
	private HttpSendUtil httpSendUtil;
	/**
	 * Receives the replies `HttpSendUtil` hands over; it branches on `httpSendUtil.getType()`, the
	 * type of the latest request sent, and ignores any type other than "init" and "delete".
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(httpSendUtil.getType().equals("init")||httpSendUtil.getType().equals("delete"))
			{
				if(httpSendUtil.getType().equals("delete"))
				{
					// The deleted row is removed from the current list before `userInfo` is
					// replaced below, so the list that is carried over already lacks it.
					userInfo.getCreateJourneyList().remove(userInfo.getCreateJourneyList().get(position));
					imageLoader.clearMemoryCache();
				}
				JSONObject json_userinfo=JSONObject.parseObject(httpSendUtil.getJson().getString("returnInfo"));
				if(httpSendUtil.getType().equals("delete"))
				{
					// On delete only the profile fields come from the reply; the trimmed local
					// journey list is moved onto the new `UserInfo`. For example, with 5 rows,
					// deleting index 2 leaves 4 rows shown, whatever list the reply holds.
					ArrayList<CreateJourneyList> createJourneyLists=userInfo.getCreateJourneyList();
					userInfo=JSON.toJavaObject(json_userinfo.getJSONObject("userInfo"), UserInfo.class);
					userInfo.setCreateJourneyList(createJourneyLists);
				}else
				{
					userInfo=JSON.toJavaObject(json_userinfo.getJSONObject("userInfo"), UserInfo.class);
				}
				filldata();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.openActivityDurationTrack(false);
		myzone_list.setmTouchSlop(180);
		// Binds the HTTP helper to `handler`, so every reply ends in `handleMessage`; this must
		// run before `onResume` sends the first request.
		httpSendUtil=new HttpSendUtil(MyZoneActivity.this, handler);
	}
	
	private void initdata(String type)
	{
		// The same user ID is sent as both target and requester, so the reply describes the
		// current user; the type string rides with the request and is read back in `handler`.
		httpSendUtil.sendHttpGet("http://www.tripsite.example/userAction!returnUserInfo_mobile?targetUserID="+UTil.getUserId(this)+"&userID="+UTil.getUserId(this),type);
	}
	
	@Event(value=R.id.statis,type=View.OnClickListener.class)
	private void clickstatis(View v)
	{
		Intent intent=new Intent(MyZoneActivity.this, StatisticsActivity.class);
		// The distance extra is only added once a reply has filled `userInfo`; before that the
		// statistics screen gets no extra.
		if(userInfo!=null)
		{
			intent.putExtra("totaldistance", totaldistance.getText());
		}
		startActivity(intent);
	}
	
	@Event(value=R.id.setting,type=View.OnClickListener.class)
	private void clicksetting(View v)
	{
		Intent intent=new Intent(MyZoneActivity.this, SettingActivity.class);
		// Started for a result; `onActivityResult` reacts to result codes 1 and 3.
		intent.putExtra("userinfo", userInfo);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so the profile and journey list are fetched again each time the
		// screen comes back to the front.
		initdata("init");
		super.onResume();
		MobclickAgent.onPageStart("p40001");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("p40001");
	}
	
	@Event(value=R.id.addtour,type=View.OnClickListener.class)
	private void addtour(View v)
	{
		// Static flag on `BraravikMainActivity`; set true on the add path, while row clicks and
		// edit set it false.
		BraravikMainActivity.isfabu=true;
		startActivity(new Intent(this, EditTripChangeActivity.class));
	}
	
	@Event(value=R.id.newsnumline,type=View.OnClickListener.class)
	private void clicknewsnumline(View v)
	{
		startActivity(new Intent(this, MessageListActivity.class));
	}
	
	private void filldata()
	{
		if(userInfo!=null)
		{
			setting.setVisibility(View.VISIBLE);
			
			// Names longer than 6 characters show their first 6 plus "...", e.g. an 11-character
			// name shows 6 characters then "..."; a null name is concatenated and so shows as
			// "null".
			if(userInfo.getUserName()!=null&&userInfo.getUserName().length()>6)
			{
				username.setText(userInfo.getUserName().substring(0,6)+"...");
			}else
			{
				username.setText(userInfo.getUserName()+"");
			}
			userlevel.setText("lv."+userInfo.getLevel());
			userscore.setText(userInfo.getIntegral()+"");
			if(userInfo.getNewsNum()!=0)
			{
				newsnum.setVisibility(View.VISIBLE);
				newsnum.setText(userInfo.getNewsNum()+"");
			}else
			{
				newsnum.setVisibility(View.INVISIBLE);
			}
			imageLoader=ImageLoader.getInstance();
			// The icon path is saved in "config" prefs under "usericon" before loading;
			// `getBigIcon` must be non-null, as `contains` is called on it next.
			getSharedPreferences("config", MODE_PRIVATE).edit().putString("usericon", userInfo.getBigIcon()).commit();
			// Values containing "http" are used as full URLs, others are appended to
			// `Myapplication.ImageUrl`; both get `ImgStyle_Qiniu[0]` appended.
			if(userInfo.getBigIcon().contains("http"))
			{
				imageLoader.displayImage(userInfo.getBigIcon()+Myapplication.ImgStyle_Qiniu[0], usericon,Myapplication.getSinstance().getOptions(46,R.drawable.loadicon));
			}else
			{
				imageLoader.displayImage(Myapplication.ImageUrl+userInfo.getBigIcon()+Myapplication.ImgStyle_Qiniu[0], usericon,Myapplication.getSinstance().getOptions(46, R.drawable.loadicon));
			}
			
			myzone_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false));
			
			// Only the entry whose manner is "TOTAL" is shown, its distance divided by 1000 with
			// "km" appended; with no such entry the view keeps its earlier text.
			for(DistanceList distance:userInfo.getDistanceList())
			{
				if(distance.getManner().equals("TOTAL"))
				{
					totaldistance.setText(distance.getDistance()/1000+"km");
				}
			}
			
			User_SightNum.setText(userInfo.getGoSightNum()+"");
			User_CityNum.setText(userInfo.getGoCityNum()+"");
			User_CountryNum.setText(userInfo.getGoCountryNum()+"");
			
			
			// A non-empty list shows the list and distance panel, hides the add button and sets
			// "isguide" in prefs; a null or empty list does the reverse.
			if(userInfo.getCreateJourneyList()!=null&&userInfo.getCreateJourneyList().size()>0)
			{
				getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("isguide", true).commit();
				myzone_list.setVisibility(View.VISIBLE);
				tourdistance.setVisibility(View.VISIBLE);
				addtour.setVisibility(View.GONE);
				
				// The adapter reads `userInfo` on every call, so later replies only need
				// `notifyDataSetChanged`, after which `restore` is called on the list.
				if(myadapter==null)
				{
					myadapter=new Myadapter();
					myzone_list.setAdapter(myadapter);
				}else
				{
					myadapter.notifyDataSetChanged();
					myzone_list.restore();
				}
				// The list height is recomputed after each data change, since the list is nested
				// in `myzone_scrollView`.
				UTil.initListViewHeight(myzone_list);
				myzone_scrollView.setVerticalScrollBarEnabled(false);
				myzone_list.setFocusable(false);
				myzone_scrollView.smoothScrollBy(0, 0);
				
				myzone_scrollView.requestDisallowInterceptTouchEvent(true);
				
			}else
			{
				myzone_list.setVisibility(View.GONE);
				tourdistance.setVisibility(View.GONE);
				addtour.setVisibility(View.VISIBLE);
			}
			
			
			myzone_list.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// While the list reports `isSlide`, the scroll view is told not to intercept,
					// so that gesture stays with the list; returning false keeps normal touch
					// handling.
					if(myzone_list.isSlide())
					{
						myzone_scrollView.requestDisallowInterceptTouchEvent(true);
					}else
					{
						myzone_scrollView.requestDisallowInterceptTouchEvent(false);
					}
					return false;
				}
			});
			
			
			myzone_scrollView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// Every scroll-view touch goes through here, which drives both the header
					// stretch and the paging check; returning false lets the view still scroll.
					changeScrollViewState(event);
					
					return false;
				}
			});
		}else
		{
			// Reached when a reply left `userInfo` null; the views keep their previous contents.
			UTil.showToast(this, "数据异常");
		}
		
	}
	
	private float startx;
	private float starty;
	private int startY=0;
	private int scrollheight=0;
	
	// Resets (1) or stretches (2) the header height while pulling down
	private void changeDrag(int state,int y) {
		LinearLayout.LayoutParams layoutParams;
		switch (state) {
		case 1:
			layoutParams = (LinearLayout.LayoutParams) layoutBack.getLayoutParams();
			// Rest height is 210 scaled by `Myapplication.rt`; state 2 adds the pull distance
			// before the same scaling.
			layoutParams.height = (int)(210*Myapplication.rt);
			layoutBack.setLayoutParams(layoutParams);
			break;
		case 2:
			layoutParams = (LinearLayout.LayoutParams) layoutBack.getLayoutParams();
			layoutParams.height = (int) ((210+ y) * Myapplication.rt);
			layoutBack.setLayoutParams(layoutParams);
			break;

		default:
			break;
		}
		
	}
	
	@Event(value=R.id.myzone_list,type=AdapterView.OnItemClickListener.class)
	private void listClick(AdapterView<?> parent,View view,int position,long id)
	{
		BraravikMainActivity.isfabu=false;
		Intent intentJourney=new Intent(MyZoneActivity.this,JourneyActivity.class);
		// The adapter position indexes `getCreateJourneyList` directly, since rows map one to one
		// from index 0.
		intentJourney.putExtra("topicId", userInfo.getCreateJourneyList().get(position).getTopicID());
		intentJourney.putExtra("userID", UTil.getUserId(MyZoneActivity.this));
		startActivity(intentJourney);
	}
	
	private void changeScrollViewState(MotionEvent event)
	{
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press calls `restore` on the list and records where the pull starts.
			myzone_list.restore();
			startY=(int)event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Release and cancel both snap the header back and clear `startY`, so moves are
			// ignored until the next press.
			changeDrag(1, 0);
			startY=0;
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int)(event.getY() - startY);
			// Stretches only when a press was recorded, the finger moves down, and the scroll view
			// is at its top. Example: a 200 px pull with `Phone_Height` 1920 gives 200*480/1920 =
			// 50 (integer division), so the header becomes (210+50)*rt.
			if(startY!=0&&y>0)
			{
				if(myzone_scrollView.getScrollY()==0)
				{
					y=y*480/Myapplication.Phone_Height;
					scrollheight=y;
					changeDrag(2, y);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			changeDrag(1, 0);
			startY=0;
			
			break;
		default:
			break;
		}
		
		// Show 10 more items once the scroll view reaches its bottom
		if(userInfo.getCreateJourneyList()!=null&&currentShowindex<userInfo.getCreateJourneyList().size())
		{
			if(userInfo.getCreateJourneyList()!=null&&userInfo.getCreateJourneyList().size()>0)
			{
				View childView = myzone_scrollView.getChildAt(0);  
				// Bottom is reached when `scrollY` equals the child's height minus the viewport
				// height. `myadapter` is non-null here, because `currentShowindex` below the size
				// implies a non-empty list, for which `filldata` created it.
				if (myzone_scrollView.getScrollY() == childView.getHeight()-myzone_scrollView.getHeight())  
				{  
					// Adds 10 rows capped at the size, e.g. with 32 journeys the count goes 15,
					// 25, 32.
					currentShowindex=currentShowindex+10>userInfo.getCreateJourneyList().size()?userInfo.getCreateJourneyList().size():currentShowindex+10;
					myadapter.notifyDataSetChanged();
					UTil.initListViewHeight(myzone_list);
				} 
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Result 1 closes this screen, 3 switches the parent's tab to index 2, and other codes are
		// ignored; the cast needs the parent to be a `TabActivity`.
		if(resultCode==1)
		{
			finish();
		}else if(resultCode==3)
		{
			((TabActivity)getParent()).getTabHost().setCurrentTab(2);
		}
	}
	
	/**
	 * Back never finishes this activity; it switches the parent to tab 0.
	 */
	@Override
	public void onBackPressed() {
		((TabActivity)getParent()).getTabHost().setCurrentTab(0);
	}
	
	
	private class Myadapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			// The smaller of `currentShowindex` and the list size, e.g. 15 with 12 journeys gives
			// 12.
			return currentShowindex>userInfo.getCreateJourneyList().size()?userInfo.getCreateJourneyList().size():currentShowindex;
		}

		@Override
		public Object getItem(int position) 
		{
			return userInfo.getCreateJourneyList().get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewholder;
			// Inflated rows keep their child views in a `ViewHolder` tag, so recycled rows skip
			// `findViewById`.
			if(convertView==null)
			{
				viewholder=new ViewHolder();
				convertView=LayoutInflater.from(MyZoneActivity.this).inflate(R.layout.myzone_listitem, null);
				viewholder.jour_comment_num=(TextView) convertView.findViewById(R.id.jour_commentnum);
				viewholder.jour_date=(TextView) convertView.findViewById(R.id.jour_date);
				viewholder.jour_likenum=(TextView) convertView.findViewById(R.id.jour_likenum);
				viewholder.jour_looknum=(TextView) convertView.findViewById(R.id.jour_looknum);
				viewholder.jour_title=(TextView) convertView.findViewById(R.id.jour_title);
				viewholder.jour_image=(ImageView) convertView.findViewById(R.id.jour_image);
				
				viewholder.myzoneedit=(TextView) convertView.findViewById(R.id.myzoneedit);
				viewholder.myzonedelete=(TextView) convertView.findViewById(R.id.myzonedelete);
				convertView.setTag(viewholder);
			}else
			{
				viewholder=(ViewHolder) convertView.getTag();
			}
			
			viewholder.jour_likenum.setText(userInfo.getCreateJourneyList().get(position).getSupportNum()+"");
			viewholder.jour_looknum.setText(userInfo.getCreateJourneyList().get(position).getReadNum()+"");
			viewholder.jour_comment_num.setText(userInfo.getCreateJourneyList().get(position).getRemarkNum()+"");
			
			// The timestamp is split at "T": the left part is the date, and the right part is cut
			// at its first "." to drop fractions; both parts must be present or `dates[1]` fails.
			String dates[]=userInfo.getCreateJourneyList().get(position).getCreateTime().get$date().split("T");
			
			viewholder.jour_date.setText(UTil.dateToChina(dates[0]+" "+dates[1].split("\\.")[0],true));
			
			viewholder.jour_title.setText(userInfo.getCreateJourneyList().get(position).getTopicName());
			
			// Listeners are set again on every bind, so a recycled row acts on its current
			// position, not the one it was built for.
			viewholder.myzoneedit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editMyzoneTripMapjumb(position);
				}
			});
			viewholder.myzonedelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myzone_list.setPressed(false);
					// The neutral button confirms the delete; the negative button has no listener
					// and just closes the dialog.
					new AlertDialog.Builder(MyZoneActivity.this).setTitle("是否删除此条数据?").setNeutralButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dia, int which) {
							dia.dismiss();
							httpSendUtil.sendHttpGet("http://www.tripsite.example/topicAction!deleteTopic.action?topicID="+userInfo.getCreateJourneyList().get(position).getTopicID()+"&userID="+UTil.getUserId(MyZoneActivity.this), "delete");
							// Stores the row so the "delete" branch of `handler` knows which entry
							// to remove.
							MyZoneActivity.this.position=position;
						}
					}).setNegativeButton("否", null).show();
				}
			});
			
			String imageurl="";
			
			if(userInfo.getCreateJourneyList().get(position).getPhotoID()!=null&&userInfo.getCreateJourneyList().get(position).getFileExt()!=null)
			{
				// The URL is `ImageUrl` + photo ID + "." + extension, with "%5C" (a
				// percent-encoded backslash) stripped, plus the style suffix; if either part is
				// null an empty URL is passed.
				imageurl=Myapplication.ImageUrl+userInfo.getCreateJourneyList().get(position).getPhotoID()+"."+userInfo.getCreateJourneyList().get(position).getFileExt().replaceAll("%5C", "")+Myapplication.ImgStyle_Qiniu[0];
			}
			imageLoader.displayImage(imageurl, viewholder.jour_image, Myapplication.getSinstance().getOptions(0,R.drawable.tourback));
			return convertView;
		}
		private class ViewHolder
		{
			TextView jour_title;
			TextView jour_date;
			TextView jour_likenum;
			TextView jour_looknum;
			TextView jour_comment_num;
			ImageView jour_image;
			TextView myzoneedit;
			TextView myzonedelete;
		}
	}
	
	private void editMyzoneTripMapjumb(int position)
	{
		myzone_list.setPressed(false);
		BraravikMainActivity.isfabu=false;
		// The contents are split on "@" and the first part is parsed as `TripMap` JSON; fewer than
		// two parts falls through to plain editing.
		String tripmapString=UTil.getStringFromFile("出行中");
		if(tripmapString!=null&&tripmapString.split("@").length>=2)
		{
			TripMap tripMap=JSON.toJavaObject(JSON.parseObject(tripmapString.split("@")[0]), TripMap.class);
			// A match means this journey is the one being travelled, so `TimeImageActivity` is
			// opened for a result instead of the editor.
			if(tripMap.getTopicID().equals(userInfo.getCreateJourneyList().get(position).getTopicID()))
			{
				TravelController travelcontroller=TravelController.getInstance(getApplicationContext());
				PositionController positionController=PositionController.getInstance(getApplicationContext());
				long middleTime=travelcontroller.getMiddleTime();
				Intent intent=new Intent(this,TimeImageActivity.class);
				// Passes the larger of the controller's key point ID and
				// `TravelActivity.keyPointId`.
				if(travelcontroller.getKeyPointId()>=TravelActivity.keyPointId)
				{
					intent.putExtra("keypointID", travelcontroller.getKeyPointId());
				}else
				{
					intent.putExtra("keypointID", TravelActivity.keyPointId);
				}
				intent.putExtra("isEndTravel",false);
				intent.putExtra("middleTime", middleTime);
				// Takes the last key point of the controller's list, which must be non-empty; ID 0
				// falls back to `getLastKeyPoint`, and null there returns without opening
				// anything.
				KeyPoint keyPoint=positionController.getKeyPointList().get(positionController.getKeyPointList().size()-1);
				if(keyPoint.getId()==0)
				{
					keyPoint=positionController.getLastKeyPoint();
					if(keyPoint==null)
					{
						return;
					}
				}
				// The static ID and the middle key point are updated before "LastTime" is read, so
				// "LastTime" holds the time after `setMiddleKeyPoint` while "middleTime" holds the
				// earlier value.
				TravelActivity.keyPointId=keyPoint.getId();
				travelcontroller.setMiddleKeyPoint(keyPoint,true);
				intent.putExtra("LastTime", travelcontroller.getMiddleTime());
				startActivityForResult(intent, 0);
				return;
			}
		}
		// Used when there is no travel file or no topic match; opens the editor with source 1 for
		// this journey.
		Intent intentTripEdit=new Intent(this, EditTripChangeActivity.class);
		intentTripEdit.putExtra("source", 1);
		intentTripEdit.putExtra("topicId", userInfo.getCreateJourneyList().get(position).getTopicID());
		intentTripEdit.putExtra("userID", UTil.getUserId(this));
		startActivity(intentTripEdit);
	}


	/**
	 * Left empty; this screen takes its replies through `handler` instead.
	 */
	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) 
	{
		
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) 
	{
		
	}
}
