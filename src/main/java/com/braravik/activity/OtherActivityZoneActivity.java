/*
 * Shows another user's profile natively. On create it fetches that user's info with a GET tagged
 * "init", and the handler parses it into a UserInfo that filldata writes into the header,
 * counters, total distance and journey list. The ListView sits inside a ScrollView, so its height
 * is set from its rows, and it starts with 15 journeys shown, adding 10 more each time the scroll
 * view reaches the bottom. The same touch listener stretches the background header when the user
 * pulls down at the top and snaps it back on release. Tapping a journey opens JourneyActivity.
 */
package com.braravik.activity;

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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.CreateJourneyList;
import com.braravik.entity.DistanceList;
import com.braravik.entity.UserInfo;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.otherzone)
public class OtherActivityZoneActivity extends BaseActivity {
	@ViewInject(R.id.myzone_back)
	ImageView myzone_back;//返回按钮
	@ViewInject(R.id.mymessagetip)
	ImageView mymessagetip;//消息提示
	@ViewInject(R.id.setting)
	ImageView  setting;//设置按钮
	@ViewInject(R.id.newsnum)
	TextView   newsnum;//未读数量
	@ViewInject(R.id.username)
	TextView   username;//用户昵称 姓名
	@ViewInject(R.id.userscore)
	TextView   userscore;//用户积分
	@ViewInject(R.id.userlevel)
	TextView   userlevel;//用户等级
	
	@ViewInject(R.id.usericon)
	ImageView  usericon;//头像
	@ViewInject(R.id.totaldistance)
	TextView   totaldistance;//总里程数
	@ViewInject(R.id.myzone_list)
	ListView   myzone_list; //游记列表
	@ViewInject(R.id.tukutitlef)
	TextView   tukutitlef;  //最中间的标题
	@ViewInject(R.id.addtour)
	ImageView  addtour;     //添加游记按钮
	@ViewInject(R.id.tourdistance)
	LinearLayout tourdistance;//里程信息布局
	@ViewInject(R.id.myzone_scrollView)
	ScrollView   myzone_scrollView;//滚动view
	@ViewInject(R.id.linebjzl)
	LinearLayout linebjzl;//背景图片
	@ViewInject(R.id.User_SightNum)
	TextView     User_SightNum;//去过景点的个数
	@ViewInject(R.id.User_CityNum)
	TextView     User_CityNum;//去过城市的个数
	@ViewInject(R.id.User_CountryNum)
	TextView     User_CountryNum;//去过国家的个数
	@ViewInject(R.id.layoutBack)
	FrameLayout  layoutBack;//背景布局
	
	
	Myadapter myadapter;//ListView的适配器
	ImageLoader imageLoader;//网络图片加载器
	UserInfo userInfo;//用户信息
	private HttpSendUtil httpSendUtil;
	/**
	 * Upper bound on rows the adapter reports; grows by 10, capped at the list size, whenever the
	 * scroll view hits bottom.
	 */
	private int  currentShowindex =15;//当前显示的游记数量
	
	/**
	 * Y of the last ACTION_DOWN. 0 means no drag is tracked, so a move after it is ignored; a
	 * touch that starts exactly at y 0 counts the same way.
	 */
	private int startY=0;//开始滑动的起始位点
	private int position=0;
	/**
	 * Last scaled pull distance computed during a downward drag at the top.
	 */
	private int scrollheight=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsnum.setVisibility(View.INVISIBLE);
		mymessagetip.setVisibility(View.INVISIBLE);
		initdata();
	}
	
	private void initdata() {
		//获取用户消息
		httpSendUtil = new HttpSendUtil(this, handler);
		// The "init" tag lets the handler recognise this reply. Both the viewed user's id from the
		// intent and the viewer's own id are sent.
		httpSendUtil.sendHttpGet("http://www.travel-site.example/userAction!returnUserInfo_mobile?targetUserID="+getIntent().getStringExtra("userID")+"&userID="+UTil.getUserId(this),
				"init");
	}
	/**
	 * Created on the main thread, so filldata can touch views. It reads the type and JSON kept in
	 * httpSendUtil rather than the Message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(httpSendUtil.getType().equals("init")){
				JSONObject json = httpSendUtil.getJson();
				// returnInfo holds a JSON string, so it is parsed a second time before its
				// userInfo object is converted.
				JSONObject json_userinfo = JSONObject.parseObject(json.getString("returnInfo"));
				userInfo = JSON.toJavaObject(json_userinfo.getJSONObject("userInfo"), UserInfo.class);
				filldata();
			}
		};
	};
	private void filldata() {
		if(userInfo!=null){
			tukutitlef.setText(userInfo.getUserName()+"的个人空间");
			// Names longer than 6 characters are cut to their first 5 plus "...": an 8-character
			// name shows 5 characters and the dots. Names of 6 or fewer are shown whole.
			if(userInfo.getUserName()!=null&&userInfo.getUserName().length()>6)
				username.setText(userInfo.getUserName().substring(0, 5)+"..."	);
			else
				username.setText(userInfo.getUserName()+""	);
			userlevel.setText("lv."+userInfo.getLevel());
			userscore.setText(userInfo.getIntegral()+"");
			imageLoader = ImageLoader.getInstance();
			// Icon paths that contain "http" are used as they are; all others get
			// Myapplication.ImageUrl prefixed.
			if(userInfo.getBigIcon().contains("http"))
			imageLoader.displayImage(userInfo.getBigIcon(), usericon,
					Myapplication.getSinstance().getOptions(44, R.drawable.loadicon));
			else
				imageLoader.displayImage(Myapplication.ImageUrl+userInfo.getBigIcon(), usericon,
						Myapplication.getSinstance().getOptions(44, R.drawable.loadicon));
			// Pauses image loading while the list is scrolled by touch, but not while it flings.
			myzone_list.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false));
			for(DistanceList distance:userInfo.getDistanceList()){
				// Only entries with manner "TOTAL" set the total, divided by 1000 and labelled km.
				// With several such entries the last one wins, and with none the text is left
				// unchanged.
				if(distance.getManner().equals("TOTAL"))
					totaldistance.setText((distance.getDistance()/1000+"km"));
			}
			User_SightNum.setText(userInfo.getGoSightNum()+"");
			User_CityNum.setText(userInfo.getGoCityNum()+"");
			User_CountryNum.setText(userInfo.getGoCountryNum()+"");
			
		// A non-empty journey list sets "isguide" in the "config" preferences, shows the list and
		// distance rows and hides the add button. The adapter is created only on the first call;
		// later calls just notify it.
		if(userInfo.getCreateJourneyList()!=null&&userInfo.getCreateJourneyList().size()>0){
			getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("isguide", true).commit();
			myzone_list.setVisibility(View.VISIBLE);
			tourdistance.setVisibility(View.VISIBLE);
			addtour.setVisibility(View.GONE);
			if(myadapter==null){
				myadapter = new Myadapter();
				myzone_list.setAdapter(myadapter);
			}else{
				myadapter.notifyDataSetChanged();
			}
			// The list's height is set from its current rows, so it must be set again whenever
			// getCount changes, as the load-more step below does.
			UTil.initListViewHeight(myzone_list);	
			myzone_scrollView.setVerticalScrollBarEnabled(false);
			myzone_list.setFocusable(false);
			myzone_scrollView.smoothScrollBy(0, 0);
			myzone_scrollView.requestDisallowInterceptTouchEvent(true);
		}else{
			myzone_list.setVisibility(View.GONE);
			tourdistance.setVisibility(View.GONE);
			addtour.setVisibility(View.VISIBLE);
		}
			/**
			 * 监听用户滑动状套，进而作对应的布局处理
			 */
		 myzone_scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false leaves scrolling to the scroll view; this listener only observes
				// events.
				changeScrollViewState(event);
				return false;
			}
		});
		} else{
			UTil.showToast(this, "数据异常");
		}  
	}
	/**
	 * 根据拖动状态调整背景布局高度
	 */
	private void changeDrag(int state,int y) {
		// State 1 resets the background to 210 scaled by Myapplication.rt. State 2 adds the pull
		// distance first: y 50 gives (210+50)*rt. Other states leave the height alone.
		switch (state) {
		case 1:
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) layoutBack.getLayoutParams();
			lp.height=(int) (210*Myapplication.rt);
			layoutBack.setLayoutParams(lp);
			
			break;
		case 2:
			lp=(LinearLayout.LayoutParams) layoutBack.getLayoutParams();
			lp.height=(int) ((210+y)*Myapplication.rt);
			layoutBack.setLayoutParams(lp);
			break;
		default:
			break;
		}
	}

	@Event(type=AdapterView.OnItemClickListener.class,value=R.id.myzone_list)
	private void listClick(AdapterView<?> parent , View view , int index , long id){
		BraravikMainActivity.isfabu = false;
		Intent intentJourney = new Intent(this, JourneyActivity.class);
		// The row index maps straight to the journey list, because the adapter shows that list in
		// order from 0. The viewer's own id is sent as userID.
		intentJourney.putExtra("topicId", userInfo.getCreateJourneyList().get(index).getTopicID());
		intentJourney.putExtra("userID", UTil.getUserId(this));
		startActivity(intentJourney);
	}
	//游记列表滚动至底部加载更多游记数据

	
	/**
	 * // 滑动状态
	 */
	private void changeScrollViewState(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY=(int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			changeDrag(1,0);
			startY=0;
			break;
		case MotionEvent.ACTION_MOVE:
			// The pull counts only while the finger is below its down point and the scroll view is
			// at the top. It is scaled to a 480 base with integer math: on a Phone_Height of 960,
			// a 100px pull gives y 50.
			int y=(int) (event.getY()-startY);
			if(startY!=0&&y>0){
				//滚动scroll到顶部
				if(myzone_scrollView.getScrollY()==0){
					y=y*480/Myapplication.Phone_Height;
					scrollheight=y;
					changeDrag(2, y);
				}
			}
			break;
		default:
			break;
		}
		
		//处理游记列表滚动
				if(userInfo.getCreateJourneyList()!=null&&currentShowindex<userInfo.getCreateJourneyList().size()&&userInfo.getCreateJourneyList().size()>0){
					View childView=  myzone_scrollView.getChildAt(0);
					if(myzone_scrollView.getScrollY()==childView.getHeight()-myzone_scrollView.getHeight()){
						currentShowindex=currentShowindex+10>userInfo.getCreateJourneyList().size()?userInfo.getCreateJourneyList().size():currentShowindex+10;
						myadapter.notifyDataSetChanged();
						UTil.initListViewHeight(myzone_list);
						}
					}
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
	}
	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
		
	}
	private class Myadapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Returns the smaller of currentShowindex and the journey count, so a short list is
			// never over-reported.
			return currentShowindex>userInfo.getCreateJourneyList().size()?userInfo.getCreateJourneyList().size():currentShowindex;
		}

		@Override
		public Object getItem(int position) {
			return userInfo.getCreateJourneyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder=null;
			// Rows are reused. A new row is inflated only when no recycled view exists, and its
			// child views are cached in a ViewHolder stored as the row's tag.
			if(convertView==null){
				viewholder=new ViewHolder();
				convertView = LayoutInflater.from(OtherActivityZoneActivity.this).inflate(R.layout.myzone_listitem, null);
				viewholder.jour_comment_num=(TextView) convertView.findViewById(R.id.jour_commentnum);
				viewholder.jour_date=(TextView) convertView.findViewById(R.id.jour_date);
				viewholder.jour_likenum=(TextView) convertView.findViewById(R.id.jour_likenum);
				viewholder.jour_looknum=(TextView) convertView.findViewById(R.id.jour_looknum);
				viewholder.jour_title=(TextView) convertView.findViewById(R.id.jour_title);
				viewholder.jour_image=(ImageView) convertView.findViewById(R.id.jour_image);
				convertView.setTag(viewholder);
			}else
				viewholder=(ViewHolder) convertView.getTag();
			viewholder.jour_comment_num.setText(userInfo.getCreateJourneyList().get(position).getRemarkNum()+"");
			// The timestamp is split at 'T' into date and time. The time is cut at its first '.'
			// to drop fractional seconds, then both are joined with a space for UTil.dateToChina.
			String[] dates = userInfo.getCreateJourneyList().get(position).getCreateTime().get$date().split("T");//讲UTC时间转成正常时间格式 
			viewholder.jour_date.setText(UTil.dateToChina(dates[0]+" "+dates[1].split("\\.")[0], true));
			viewholder.jour_likenum.setText(userInfo.getCreateJourneyList().get(position).getSupportNum()+"");
			viewholder.jour_looknum.setText(userInfo.getCreateJourneyList().get(position).getReadNum()+"");
			viewholder.jour_title.setText(userInfo.getCreateJourneyList().get(position).getTopicName());
			// Without a photo id the empty url is still handed to the loader, with tourback as the
			// drawable in its options.
			String imageurl="";
			if(userInfo.getCreateJourneyList().get(position).getPhotoID()!=null)
				imageurl=Myapplication.ImageUrl+userInfo.getCreateJourneyList().get(position).getPhotoID()+"."+userInfo.getCreateJourneyList().get(position).getFileExt().replaceAll("%5C", "")+Myapplication.ImgStyle_Qiniu[0];
			imageLoader.displayImage(imageurl,viewholder.jour_image
					, Myapplication.getSinstance().getOptions(0, R.drawable.tourback));
			return convertView;
		}
			private class ViewHolder{
				TextView jour_comment_num;
				TextView jour_date;
				TextView jour_likenum;
				TextView jour_looknum;
				TextView jour_title;
				ImageView jour_image;
				
			}
	}
}
