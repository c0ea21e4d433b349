/*
 * Shows a paged list of travel topics fetched from the server, five per page, with radio buttons
 * to switch between two feeds and an ad banner at the top. Every request goes through
 * basehttpsendUtil with a type string ("refresh", "load", "LIKE", "refreshNum" or "isSupport").
 * Successful replies are unwrapped in handlerSuccessHttp and passed down a chain of handlers that
 * starts at refreshHandler. Each handler is built with a type string and updates journeyList. The
 * shared field position records which row a like, remark or detail action is about; it is read
 * when the reply or activity result arrives and then reset to -1. MyAdapter draws journeyList and
 * wires each row's buttons back into those requests.
 */
package com.braravik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractHandlerFactory;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.MetrojourneyResponseObject;
import com.braravik.inter.AbstractHandler;
import com.braravik.inter.Functionhandle;
import com.braravik.omapmobile.R;
import com.braravik.util.JsontoJavaObject;
import com.braravik.util.UTil;
import com.braravik.view.AutoListView;
import com.braravik.view.GifMovieView;
import com.braravik.view.ViewpageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_tuku)
public class TourcoolistActivity extends BaseActivity implements android.widget.CompoundButton.OnCheckedChangeListener{

	@ViewInject(R.id.listView1)
	AutoListView list;
	/**
	 * Created lazily on the first listComplete, together with the ad header, so it stays null
	 * until the first successful reply.
	 */
	MyAdapter myAdapter;

	@ViewInject(R.id.tjradio)
	RadioButton tjradio;

	@ViewInject(R.id.newradio)
	RadioButton newradio;

	@ViewInject(R.id.setting)
	ImageView search;
	
	/**
	 * Drives the ad banner header; it is null until the adapter is first built, hence the null
	 * checks in the lifecycle methods.
	 */
	ViewpageUtil util;
	/**
	 * Screen width in pixels, read in onCreate and used to size each row's picture area.
	 */
	private int width;
	private boolean isconnect = true;
	private SharedPreferences preferences;
	private ImageLoader imageLoader;    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content view is set, so it comes before
		// super.onCreate; the injected views are only touched after that call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		tjradio.setOnCheckedChangeListener(this);
		newradio.setOnCheckedChangeListener(this);
		
		isconnect=UTil.isconnected(this);
		
		list.setVerticalScrollBarEnabled(false);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(TourcoolistActivity.this,SearchActivity.class));
			}
		});
		search.setImageDrawable(getResources().getDrawable(R.drawable.selectsearch));
		// The display size is stored in Myapplication and then used to pick the scale factor rt.
		DisplayMetrics metric = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(metric);
		 width = metric.widthPixels;
		 Myapplication.Phone_width=metric.widthPixels;
		 Myapplication.Phone_Height=metric.heightPixels;

		System.out.println(Myapplication.Phone_width+":"+Myapplication.Phone_Height);
	    // The model name takes precedence over height; otherwise height bands choose rt, so a
	    // 1920-pixel-high screen gets 3 and a 1280 one gets 2. Heights of exactly 780, 1080 or
	    // 1700, or of 240 and below, match no branch and leave rt unchanged.
	    if (Build.MODEL.contains("MI NOTE")) {
	    	Myapplication.rt=2.75;
		}else 
			if(1700>Myapplication.Phone_Height&&Myapplication.Phone_Height>1080){
			Myapplication.rt=2;
			}else if(Myapplication.Phone_Height>1700){
				Myapplication.rt = 3;
			}else if((1080>Myapplication.Phone_Height)&&Myapplication.Phone_Height>780){
				Myapplication.rt=1.5;
			}else if(240<Myapplication.Phone_Height&&Myapplication.Phone_Height<780){
				Myapplication.rt=1;
			}

		 basehttpsendUtil.setIsshowWindow(false);
		 basehttpsendUtil.setSendFail(true);
		 
		 imageLoader = ImageLoader.getInstance();
		preferences=getSharedPreferences("config", MODE_PRIVATE);
		
		// The default feed is the tjradio endpoint; initdata appends the page number and user id
		// to this prefix.
		url="homeAction!returnTopicList?metroJourneyNum=5&pageNum=";
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(util!=null){
			util.resume();
		}
		
		// Page 1 is loaded only when nothing is shown yet, so returning from another screen keeps
		// the current list.
		if(journeyList.size()<=0){
			pageNum=1;
			initdata("refresh");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Frees decoded images while the screen is hidden; rows fetch them again through
		// displayImage when they are redrawn.
		imageLoader.clearMemoryCache();
		System.gc();
		if(util!=null){
			util.pause();
		}
	}
	/**
	 * listMode 1 allows pull-to-refresh only, while 2 also attaches the load-more listener. The
	 * refresh runs 2000 ms later through handler and restarts at page 1.
	 */
	private void addlistlistenser(int listMode){
		list.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum=1;
						initdata("refresh");
					}
				}, 2000);
			}
		});
		if(listMode==2){
			list.setOnLoadListener(new AutoListView.OnLoadListener() {
				@Override
				public void onLoad() {
					MobclickAgent.onEvent(TourcoolistActivity.this, "e40003");
					// pageNum is advanced before the request; handlerFailHttp steps it back if the
					// "load" request fails, so a retry asks for the same page.
					pageNum++;
					initdata("load");
						
				}
			});
			
		}else{
			list.setOnLoadListener(null);
		}
	}
	
	/**
	 * 加载header和loadermore
	 * @param nodata
	 */
	private void ListStateChanged(boolean nodata) {
		// An empty list drops the header and the loading footer. Otherwise the header is added
		// once; nodata true removes the footer and allows refresh only, and false shows the footer
		// and enables load-more.
		if (journeyList.size() == 0) {
			list.removeHeaderView(list.getHeader());
			list.setIsaddLoading(false);
		} else {
			if(list.getHeaderViewsCount()==0){
				list.addHeaderView(list.getHeader(), null, false);
				addlistlistenser(1);
			}

			if (nodata) {
				list.removeFooterView(list.getFooter());
				addlistlistenser(1);
			} else {
				if(list.getFooterViewsCount()==0){
					list.setIsaddLoading(true);	
				}
				addlistlistenser(2);
			}
		}
	}
	/**
	 * With headers present, ListView reports id -1 for header rows and the adapter's getItemId for
	 * data rows, which is the journeyList index. The range check therefore ignores header clicks.
	 * JourneyActivity's result returns with request code 0.
	 */
	@Event(value=R.id.listView1,type=AdapterView.OnItemClickListener.class)
	private void listItemClick(AdapterView<?> list,View cell,int positon,long id){
		if (id >= 0 && id < journeyList.size()) {
			System.out.println("点击list");
			position=(int) id;
			MobclickAgent.onEvent(TourcoolistActivity.this, "e40004");
			Intent intent = new Intent(this, JourneyActivity.class);
			intent.putExtra("topicId", journeyList.get((int) id).getTopicid());
			startActivityForResult(intent, 0);
		}
		
	}
	
	/**
	 * Endpoint prefix ending in "pageNum=", set in onCreate and by the radio buttons.
	 */
	String url="";
	/**
	 * The type string routes the reply: "refresh" replaces journeyList and "load" appends to it.
	 */
	private void initdata(String type) {		
		basehttpsendUtil.sendHttpGet("http://www.travelapp.example/"+url+pageNum+"&userID="+UTil.getUserId(this), type);
	}	
	
	/**
	 * A 1-based page index; the handlers treat five topics as a full page.
	 */
	int pageNum = 1;
	ArrayList<MetrojourneyResponseObject> journeyList = new ArrayList<MetrojourneyResponseObject>();
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(util!=null){
			util.detory();
		}
	}
	/**
	 * Index into journeyList of the row awaiting a reply or activity result, or -1 when there is
	 * none.
	 */
	int position=-1;
	/** the row just liked, whose next drawing plays the like animation */
	int likedPosition=-1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// JourneyActivity and ReMarkActivity are both started with request code 0. On return, the
		// read, remark and like counts for the row in position are fetched again as "refreshNum".
		if(requestCode==0){
			if(myAdapter!=null){
				//request Num
				basehttpsendUtil.sendHttpGet("http://www.travelapp.example/"+"remarkAction!getRemarkNum?topicID="+ journeyList.get(position).getTopicid(),"refreshNum");
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking also fires this listener, but only the newly checked button acts. Both
		// branches restart at page 1 with their own endpoint, so the reply replaces the list.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.tjradio:
				pageNum=1;
				url="homeAction!returnTopicList?metroJourneyNum=5&pageNum=";
				break;
			case R.id.newradio:
				pageNum=1;
				url="homeAction!returnLastTopicList?lastTopicNum=5&pageNum=";
				break;
			default:
				break;
			}
			initdata("refresh");
			list.setSelection(1);
		}
	}
	
	
	/**
	 * Stops both the refresh and load spinners. The first call also creates the adapter and
	 * inserts the ad banner header; its listener removes that header on removeAd and opens
	 * BraravikAdvActivity with the ad url on click.
	 */
	private void listComplete(){
		list.onRefreshComplete();
		list.onLoadComplete();
		if(myAdapter==null){
			myAdapter = new MyAdapter();
			list.setAdapter(myAdapter);	
			
			View v=LayoutInflater.from(this).inflate(R.layout.viewpagerxml, null);
			list.addHeaderView(v, null, false);
			util=new ViewpageUtil(v,this);
			util.setAdListenser(new ViewpageUtil.clickAdListenser() {
				@Override
				public void removeAd() {
					list.removeHeaderView(v);
				}
				@Override
				public void clickAd(String url) {
					Intent intent=new Intent(TourcoolistActivity.this,BraravikAdvActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
			util.initViewHttp("http://www.travelapp.example/adminAction!returnAdListMoblie");
			
			
		}else{
			myAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
		// Both spinners are stopped on every failure.
		list.onRefreshComplete();
		list.onLoadComplete();		
		if(abstractRequest.getType().equals("load")){
			pageNum--;
		}
		// Once the adapter exists, a failed refresh empties the list, and ListStateChanged(true)
		// then removes the header and the loading footer.
		if(myAdapter!=null&&abstractRequest.getType().equals("refresh")){
			journeyList.clear();
			ListStateChanged(true);
			myAdapter.notifyDataSetChanged();
			
		}
	
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		
		// The reply carries its payload as a JSON string under "returnInfo". It is parsed and put
		// back on the request, so every handler receives that inner object.
		JSONObject object = (JSONObject) JSON.parse(((JSONObject)abstractRequest.getObject()).get("returnInfo").toString());
		abstractRequest.setObject(object);
		refreshHandler.handleRequest(abstractRequest);
		
	}
	
	/**
	 * Handlers are chained through their last argument: refreshHandler to loadHandler to
	 * likeHandler to refreshNumHandler to isSupportHandler. Field initializers run top to bottom
	 * and cannot refer forward, so each handler must be declared after the one it names as next.
	 */
	AbstractHandler isSupportHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("isSupport", new Functionhandle() {

		@Override
		public void functionhandle(Object obj) {
			JSONObject jsonobject=(JSONObject) obj;
			boolean isSupport = jsonobject.getBoolean("isSupport");
			// A topic that is already liked gets deleteSupport, otherwise addSupport is sent; both
			// replies come back as "LIKE" for the same position.
			if (isSupport) {
					basehttpsendUtil.sendHttpGet("http://www.travelapp.example/" + "topicAction!deleteSupport?userID="+ UTil.getUserId(TourcoolistActivity.this)+"&topicID="+journeyList.get(position).getTopicid(),"LIKE");
			} else {
					basehttpsendUtil.sendHttpGet("http://www.travelapp.example/" + "topicAction!addSupport?userID="+ UTil.getUserId(TourcoolistActivity.this)+"&topicID="+journeyList.get(position).getTopicid(),"LIKE");
			}

		}
	}, null);
	AbstractHandler refreshNumHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("refreshNum", new Functionhandle() {

		@Override
		public void functionhandle(Object obj) {
			JSONObject returnInfo = (JSONObject) obj;
			int supportNum = returnInfo.getIntValue("supportNum");
			int remarkNum = returnInfo.getIntValue("remarkNum");
			int readNum = returnInfo.getIntValue("readNum");
			journeyList.get(position).setSupportNum(supportNum);
			journeyList.get(position).setRemarkNum(remarkNum);
			journeyList.get(position).setReadNum(readNum);
			position=-1;
			listComplete();
		}
	},isSupportHandler);
	AbstractHandler likeHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("LIKE", new Functionhandle() {
		@Override
		public void functionhandle(Object obj) {
			JSONObject returnInfo=(JSONObject) obj;
			// The reply's isSupport is the state before the toggle. False means the topic was just
			// liked, so it becomes supported, its count rises by one (for example 12 to 13) and
			// likedPosition marks the row for the animation.
			boolean isSupport = returnInfo.getBoolean("isSupport");
			journeyList.get(position).setSupport(!isSupport);
			journeyList.get(position).setSupportNum(journeyList.get(position).getSupportNum() + (isSupport ? -1 : 1));
			if(!isSupport){
				likedPosition=position;
			}
			position=-1;
			listComplete();

		}
	},refreshNumHandler);
	
	AbstractHandler loadHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("load", new Functionhandle() {
		@Override
		public void functionhandle(Object obj) {
			JSONObject returnInfo = (JSONObject) obj;
			// Either key is read because the two feeds name their arrays differently.
			JSONArray topicArray = returnInfo.getJSONArray("metroJourneyList");
			if(topicArray==null)
				topicArray = returnInfo.getJSONArray("lastTopicList");
			if (topicArray != null && topicArray.size() > 0) {
				ArrayList<MetrojourneyResponseObject> arrayListcurrent= JsontoJavaObject.parseJsontoMetrojourneyResponseObject(topicArray);
				journeyList.addAll(arrayListcurrent);
				// A full page, that is a nonzero multiple of 5, means more may follow and keeps
				// load-more on, while 3 items means the end. An empty or missing array appends
				// nothing and leaves the list state unchanged.
				if(arrayListcurrent.size()%5==0&&arrayListcurrent.size()!=0){
					ListStateChanged(false);
				}else{
					ListStateChanged(true);
				}
			}
			listComplete();
		}
	},likeHandler);
	
	
	AbstractHandler refreshHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("refresh", new Functionhandle() {
		@Override
		public void functionhandle(Object obj) {
			JSONObject returnInfo = (JSONObject) obj;
			JSONArray topicArray = returnInfo.getJSONArray("metroJourneyList");
			if(topicArray==null)
			 topicArray = returnInfo.getJSONArray("lastTopicList");
			if (topicArray != null && topicArray.size() > 0) {
				ArrayList<MetrojourneyResponseObject> arrayListcurrent= JsontoJavaObject.parseJsontoMetrojourneyResponseObject(topicArray);
				// The list is replaced only when the reply has rows. Exactly 5 turns load-more on
				// and fewer turns it off; an empty reply keeps the old rows.
				journeyList.clear();
				journeyList.addAll(arrayListcurrent);
				if(arrayListcurrent.size()!=5){
					ListStateChanged(true);
				}else{
					ListStateChanged(false);
				}
			}
			listComplete();
		}
	},loadHandler);
	
	/**
	 * getItemId returns the index itself, which listItemClick relies on.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return journeyList.size();
		}
		@Override
		public Object getItem(int position) {
			return journeyList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewholder;
			// Row views are inflated once and their children are cached in a ViewHolder stored as
			// the tag, so recycled views reuse it.
			if (convertView == null) {
				view = LayoutInflater.from(TourcoolistActivity.this).inflate(R.layout.item1list, null);
				viewholder = new ViewHolder();
				viewholder.icon = (ImageView) view.findViewById(R.id.icon);
				viewholder.line = (ImageView) view.findViewById(R.id.background);
				viewholder.name = (TextView) view.findViewById(R.id.name);
				viewholder.topic = (TextView) view.findViewById(R.id.topic);
				viewholder.readnum = (TextView) view.findViewById(R.id.readnum);
				viewholder.remarknum = (TextView) view.findViewById(R.id.remarknum);
				viewholder.likenum = (TextView) view.findViewById(R.id.likenum);
				viewholder.dayimage = (TextView) view.findViewById(R.id.dayimage);
				viewholder.listremark = (ImageView) view.findViewById(R.id.listremark);
				viewholder.framelayout = (FrameLayout) view.findViewById(R.id.framelayout);
				viewholder.islike = (ImageView) view.findViewById(R.id.islike);
				viewholder.zhezaobackground = (ImageView) view.findViewById(R.id.zhezaobackground);
				viewholder.islikegif = (GifMovieView) view.findViewById(R.id.islikegif);
				view.setTag(viewholder);
			} else {
				view = convertView;
				viewholder = (ViewHolder) view.getTag();
			}
			if(journeyList.get(index).isSupport()){
				// likedPosition is cleared on first use so only one drawing plays the gif. After
				// 500 ms the captured holder switches back to the static liked icon.
				if(likedPosition==index){
					likedPosition=-1;
					viewholder.islike.setVisibility(View.GONE);
					viewholder.islikegif.setVisibility(View.VISIBLE);
					viewholder.islikegif.setMovieResource(R.drawable.likegif);
					final ViewHolder holder =viewholder;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							holder.islike.setVisibility(View.VISIBLE);
							holder.islike.setBackgroundResource(R.drawable.yeslike);
							holder.islikegif.setVisibility(View.GONE);
						}
					}, 500);
				}else{
					viewholder.islike.setVisibility(View.VISIBLE);
					viewholder.islike.setBackgroundResource(R.drawable.yeslike);
					viewholder.islikegif.setVisibility(View.GONE);
				}
			}else{
				viewholder.islike.setBackgroundResource(R.drawable.nolike);
				viewholder.islikegif.setVisibility(View.GONE);
			}
			
			// The picture area is half the screen width high, for example 540 px on a 1080 px wide
			// screen.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewholder.framelayout.getLayoutParams();
			params.height = (int) (width * 0.5);
			viewholder.framelayout.setLayoutParams(params);
			imageLoader.displayImage(journeyList.get(index).getBackgroundUrl(), viewholder.line,Myapplication.getSinstance().getOptions(0,R.drawable.tourback));
			
			imageLoader.displayImage(journeyList.get(index).getIconUrl(),viewholder.icon,Myapplication.getSinstance().getOptions(45,R.drawable.loadicon));
			
			imageLoader.displayImage("drawable://" + R.drawable.suggest_zhazhao, viewholder.zhezaobackground,Myapplication.getSinstance().getOptions(0,R.drawable.suggest_zhazhao));
			viewholder.name.setText(journeyList.get(index).getMemberName());
			viewholder.readnum.setText(UTil.formatNum(journeyList.get(index).getReadNum()));
			viewholder.remarknum.setText(UTil.formatNum(journeyList.get(index).getRemarkNum()));
			viewholder.likenum.setText(UTil.formatNum(journeyList.get(index).getSupportNum()));
			viewholder.topic.setText(journeyList.get(index).getTitle());
			viewholder.dayimage.setText(journeyList.get(index).getDayNum() + "天  " + journeyList.get(index).getPhotoNum() + "图");

			viewholder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TourcoolistActivity.this, NewZoneActivity.class);
					intent.putExtra("userID", journeyList.get(index).getUserID());
					startActivity(intent);
				}
			});
			// A remark click sets position so that onActivityResult refreshes this row's counts on
			// return.
			viewholder.listremark.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();		
					intent.setClass(TourcoolistActivity.this,ReMarkActivity.class);
					intent.putExtra("topicID", journeyList.get(index).getTopicid());
					position=index;
					startActivityForResult(intent, 0);
				}
			});
			// Liking first asks the server whether the user already supports the topic;
			// isSupportHandler then sends the toggle.
			viewholder.islike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					position=index;
					basehttpsendUtil.sendHttpGet("http://www.travelapp.example/"+"topicAction!isSupport?userID="+ UTil.getUserId(TourcoolistActivity.this)+"&topicID="+journeyList.get(index).getTopicid(),"isSupport");
				}
			});
			return view;
		}
		
		private class ViewHolder {
			ImageView icon;
			ImageView line;
			TextView name;
			TextView topic;
			TextView readnum;
			TextView remarknum;
			TextView likenum;
			TextView dayimage;
			ImageView listremark;
			FrameLayout framelayout;
			ImageView islike,zhezaobackground;
			GifMovieView islikegif;
		}
	}

}
