/*
 * Lets the user edit a trip journal made of an ordered list of elements (spots and in-transit
 * traces), each with photos, a mood text and a day number, plus a title, cover photo and summary.
 * The "source" intent extra decides where the data comes from: a new empty trip, a server load or
 * copy, the trip map that TravelActivity holds, or a local draft file. onResume runs init once,
 * and init routes to one of the loaders. Each loader fills tripMapController and the static
 * topicInfo, then calls initTripFirst to build the path bar and the list. Child activities report
 * back through result codes in onActivityResult, and the draft is saved again after each edit. The
 * draft is stored as tripMap JSON, then "@", then topicInfo JSON. Submitting first checks photo
 * upload state in the local database. It then posts the whole trip, and the response comes back
 * through the handler chain that handlerSuccessHttp feeds.
 */
package com.braravik.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.controll.GetTripMapElementControll;
import com.braravik.controll.TripMapController;
import com.braravik.controll.tripEditController;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.AbstractHandlerFactory;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.DbPhoto;
import com.braravik.entity.DbTripMapPhoto;
import com.braravik.entity.Element;
import com.braravik.entity.Figure;
import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.entity.Path;
import com.braravik.entity.Photo;
import com.braravik.entity.PhotoInfo;
import com.braravik.entity.TextInfo;
import com.braravik.entity.TopicExtend;
import com.braravik.entity.TopicInfo;
import com.braravik.entity.TripMap;
import com.braravik.entity.TrivalDataTime;
import com.braravik.inter.AbstractHandler;
import com.braravik.inter.Functionhandle;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.braravik.view.DragSortGridView;
import com.braravik.view.GifMovieView;
import com.braravik.view.MyGirdAdapter;
import com.braravik.view.SlideCutListView;
import com.braravik.view.TrafficChooseMenu;
import com.braravik.view.VerticalPathView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.edittripchange)
public class EditTripChangeActivity extends BaseActivity {
	/**
	 * Traffic picker dialog. Its static CurrentPosition index picks both the white icon from
	 * traffics and the manner string in clickTraffic.
	 */
	TrafficChooseMenu circleMenu;
	/**
	 * Created in initTripFirst, so it stays null until a trip map has loaded. clickTraffic,
	 * initView and the adapter all assume it exists.
	 */
	VerticalPathView pathView;
	/**
	 * Container that pathView draws the vertical route bar into on every initView call.
	 */
	@ViewInject(R.id.verticalpathbar)
	LinearLayout verticalpathbar;
	// 定义所更换交通方式的图标
	private int[] traffics = { R.drawable.xqc_white, R.drawable.subway_white,
			R.drawable.bus_white, R.drawable.lc_white, R.drawable.train_white,
			R.drawable.mtc_white,R.drawable.plane_white,R.drawable.walk_white, R.drawable.rqq_white,
			R.drawable.zxc_white };
	@ViewInject(R.id.contentNum)
	TextView contentNum;
	SharedPreferences preferences;
	@ViewInject(R.id.coverPhoto)
	ImageView coverPhoto;
	public static final int MOOD_UPLOAD = 106;
	@ViewInject(R.id.uploadtiptv)
	TextView uploadtiptv;
	@ViewInject(R.id.scrolledittripchange)
	ScrollView scrolledittripchange;
	ImageLoader imageLoader;
	tripEditController editController;
    
	DBRawHelper dbRawHelper;
	@ViewInject(R.id.editguideback)
	ImageView editguide;
	@ViewInject(R.id.editguideimage)
	ImageView editguideimage;
	@ViewInject(R.id.iknow)
	ImageView Iknow;
	@ViewInject(R.id.edittriplist)
    SlideCutListView cutListView;
	/**
	 * Static, so it is shared with the rest of the process. It is replaced by the intent extra, a
	 * server response, a draft, or EditSummaryActivity's result, and set to null in onDestroy.
	 */
	static TopicInfo topicInfo;
	@ViewInject(R.id.edittripupload)
	FrameLayout edittripupload;
	@ViewInject(R.id.edittripuploadgif)
	GifMovieView edittripuploadgif;
	@ViewInject(R.id.edittripuploadiv)
	ImageView edittripuploadiv;
	@ViewInject(R.id.edittripuploadtv)
	TextView edittripuploadtv;
	GetTripMapElementControll getTripcontroll;
	public TripMapController tripMapController;
	/**
	 * Flattened element list taken from tripMapController. The adapter, path view and all result
	 * handlers index into it. onDestroy calls clear() on the list object itself, so any other
	 * holder of this reference also sees it empty.
	 */
	public static ArrayList<Element> spotArrayList;
	/**
	 * When true, initView scrolls the ScrollView down to the full list height. Edits in the middle
	 * of the list set it to false so the view stays where the user was.
	 */
	private boolean islast=true;
	/**
	 * Index of the expanded row, or -1 when none is open. Photo, mood, day and delete-photo
	 * results are applied to the element at this index, so it must be valid when a child activity
	 * returns.
	 */
	public static Integer CurrentPosition = -1;
	/**
	 * JSON snapshots taken right after a load. onBackPressed compares them with the current state
	 * to decide whether to ask about saving.
	 */
	String cloneTripMap = "";
	String cloneTopicInfo = "";
	/**
	 * Guide step kept in preferences under "guidenum": 0 shows the summary guide, 1 the
	 * slide/content guide, 2 the traffic guide, and 3 means the guides are finished.
	 */
	int guidenum = 0;
	String intentSource = "";
	/**
	 * Index into the current element's photo list that deletePhotoHandler removes. This class only
	 * resets it, to -1 in onDestroy, and -1 means nothing to delete.
	 */
	public static int deleteposition = -1;
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Turns off automatic activity timing so the page is tracked by hand with onPageStart in
	  // onResume and onPageEnd in onPause.
	  MobclickAgent.openActivityDurationTrack(false);
	  edittripuploadgif.setMovieResource(R.drawable.uploadgif);
	  preferences = getSharedPreferences("data", MODE_PRIVATE);
	  // Guide progress survives restarts through the "data" preferences file.
	  guidenum = preferences.getInt("guidenum", 0);
	  imageLoader = ImageLoader.getInstance();
	  dbRawHelper=DBRawHelper.getInstance(this);
	  Intent intent=getIntent();
	  // Source code that selects the loader in noDraftFromSourceInit and the draft file name in
	  // getDraftName. A missing extra means 0, a new trip.
	  source=intent.getIntExtra("source", 0);
	  // May be null. noDraftFromSourceInit then creates a default TopicInfo so later code can call
	  // getExtend and getTopicName.
	  topicInfo=(TopicInfo)intent.getSerializableExtra("topicInfo");
	  String sex=UTil.getSex(EditTripChangeActivity.this);
	  tripMapController = new TripMapController(UTil.getUserId(EditTripChangeActivity.this),new Figure(sex));
	  circleMenu = new TrafficChooseMenu(this, R.style.TrafficDialog,R.layout.trafficview);
	  // Runs after the user picks a transport in the menu. It swaps the icon on the path view's
	  // current element, writes the matching manner string, redraws the list and saves the draft,
	  // so the change is kept even if the app closes.
	  circleMenu.setClickListenser(new TrafficChooseMenu.ClickListenser() {
		@Override
		public void clickTraffic() {
			// TrafficChooseMenu.CurrentPosition indexes traffics directly, so the menu's item
			// positions must line up with this array and with the switch below.
			pathView.getImage().setBackgroundResource(traffics[TrafficChooseMenu.CurrentPosition]);
			switch (TrafficChooseMenu.CurrentPosition) {
			case 0:
				pathView.getCurrentelement().setManner("CAR");
				break;
			case 1:
				pathView.getCurrentelement().setManner("SUBWAY");
				break;
			case 2:
				pathView.getCurrentelement().setManner("BUS");
				break;
			case 3:
				pathView.getCurrentelement().setManner("LINER");
				break;
			case 4:
				pathView.getCurrentelement().setManner("TRAIN");
				break;
			case 5:
				pathView.getCurrentelement().setManner("MOTORCYCLE");
				break;
			case 6:
				pathView.getCurrentelement().setManner("PLANE");
				break;
			case 7:
				pathView.getCurrentelement().setManner("WALK");
				break;
			case 8:
				pathView.getCurrentelement().setManner("BALLOON");
				break;
			case 9:
				pathView.getCurrentelement().setManner("BICYCLE");
				break;
			default:
				break;
			}
			myadapter.notifyDataSetChanged();
			saveDraft();
		}});
	  // First upload-status check runs 2 s after creation. initUploadStatus restarts this timer
	  // while photos are still in progress, which turns it into a polling loop.
	  timer.start();
	  
	 }

	 @Override
	 protected void onResume() {
	  super.onResume();
	  MobclickAgent.onPageStart("p21001");
	  // updateDraftTimer is started when the mood editor opens. Coming back to this screen ends
	  // that periodic autosave.
	  updateDraftTimer.cancel();
	  // Safe to call on every resume, because init does its work only once per instance through
	  // isdraftshow.
	  init();
	 }
	 /**
	  * getAbstractHandler takes a name, a callback and a next handler. topicInfoHandler is given
	  * submitHandler, which is given this one, so handlerSuccessHttp feeds a chain that starts at
	  * topicInfoHandler. The names match the tags passed to sendHttpPost.
	  */
	 AbstractHandler deletePhotoHandler = AbstractHandlerFactory
				.getInstance().getAbstractHandler("deletePhoto",
						new Functionhandle() {
							@Override
							public void functionhandle(Object object) {
									// Acts only when a photo index was set and CurrentPosition
									// fits in the list. The photo is removed from the element, its
									// database row is deleted by id and extension, and the cover
									// is reassigned if this photo was the cover.
									if(deleteposition!=-1 && CurrentPosition<=spotArrayList.size()-1){
										Photo photo=null;
										// Bounds check on deleteposition before removing. For
										// example, with 3 photos only indexes 0 to 2 are removed.
										if(deleteposition<=spotArrayList.get(CurrentPosition).getPhotoList().size()-1){
											photo=spotArrayList.get(CurrentPosition).getPhotoList().get(deleteposition);
											spotArrayList.get(CurrentPosition).getPhotoList().remove(deleteposition);
										}
										DbPhoto dbPhoto=new DbPhoto();
										dbPhoto.setPhotoID(photo.getPhotoID());
										dbPhoto.setExt(photo.getFileExt());
										dbRawHelper.deleteOneDbPhoto(dbPhoto);
										// If the removed photo was the cover, this clears it and
										// picks the first photo of the first element that still
										// has photos.
										refactorOrSetTopicBack(photo);
									// Keeps the scroll position after deletion instead of jumping
									// to the bottom.
									islast=false;
									initView(false);
									saveDraft();
								}
							}}, null);
	 AbstractHandler submitHandler = AbstractHandlerFactory
				.getInstance().getAbstractHandler("sumbit",
						new Functionhandle() {
							@Override
							public void functionhandle(Object object) {
								// Removes the draft file but keeps the photo database rows, unlike
								// the discard paths, which pass true.
								deleteDraft(false);
									Intent intent=new Intent(EditTripChangeActivity.this, JourneyActivity.class);
									intent.putExtra("topicId",tripMapController.gotTopicID());
									startActivity(intent);
								// Source 3 clears TravelActivity.tripmap so that trip is not shown
								// again. Source 2 writes the draft once more right after deleting
								// it.
								if (source == 3) {
									TravelActivity.tripmap = null;
								}else if(source == 2){
									saveDraft();
								}	
								// Source 5 was started for a result, and result code 1 tells the
								// caller a copy was submitted.
								if(source==5){
									setResult(1);
								}
								finish();
							}}, deletePhotoHandler);
	 AbstractHandler topicInfoHandler = AbstractHandlerFactory
				.getInstance().getAbstractHandler("returnTopicInfoAll",
						new Functionhandle() {
							@Override
							public void functionhandle(Object object) {
								// The response holds returnInfo as a string, so it is parsed
								// again. topicInfo inside it is a further nested JSON string.
								JSONObject returnInfo = JSON.parseObject(((JSONObject)object).get("returnInfo").toString());
								System.out.println("返回数据结构：" + returnInfo);
								String topicInfoStr = returnInfo.getString("topicInfo");
								JSONObject topicInfoJson = JSONObject.parseObject(topicInfoStr);
								topicInfo = JSON.toJavaObject(topicInfoJson,TopicInfo.class);
								// A server title equal to the literal placeholder is replaced by
								// the localized R.string.topicName.
								if(topicInfo!=null && topicInfo.getTopicName().equals("未名之旅")){
									topicInfo.setTopicName(getResources().getString(R.string.topicName));
								}
								if(topicInfo==null){
									UTil.showToast(EditTripChangeActivity.this, "数据异常！");
									finish();
								}else{
									tripMapController.updateTopicID(topicInfo.getTopicID());
									// Source 5 is the copy request. Its trip arrives under
									// tripMapInfo and is saved as a "复制"+topicID draft under the
									// server's ids. Fresh UUIDs are then assigned so submitting
									// creates a separate trip.
									if(source==5){
										String tripMapList=returnInfo.getString("tripMapInfo");
										if(tripMapList!=null){
											tripMapController.formatTripMapJson(tripMapList);
											saveDraft(tripMapController.getTripMap().getTopicID());
											tripMapController.updateTripMapID(UTil.getUUId());
											tripMapController.updateTopicID(UTil.getUUId());
										}
									}else{
										// Other sources read tripMapList and use only its first
										// entry. If the array is empty, the controller keeps the
										// trip map it already had.
										JSONArray jsonarray=JSONArray.parseArray(returnInfo.getString("tripMapList"));
										if(jsonarray!=null && jsonarray.size()>0){
											JSONObject json=(JSONObject)jsonarray.get(0);
											TripMap tripMap=JSON.toJavaObject(json, TripMap.class);
											tripMapController.setTripMap(tripMap);
										}
									}
									initTripFirst();
									// Snapshots are taken after initTripFirst, so leaving without
									// edits does not prompt to save.
									cloneTripMap = JSON.toJSONString(tripMapController.getTripMap());
									cloneTopicInfo = JSON.toJSONString(topicInfo);	
								}	
							}}, submitHandler);
	 /**
	  * Two-second one-shot timer. It does nothing per tick and re-reads upload counts when it
	  * finishes.
	  */
	 CountDownTimer timer=new CountDownTimer(2000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			
			
		}
		
		@Override
		public void onFinish() {
			initUploadStatus();
		}
	};
	/**
	 * Last cover URL built by setBackPhoto. refactorOrSetTopicBack resets it to empty when the
	 * cover photo is removed.
	 */
	String imageurl = "";
	/**
	 * 0 new trip, 1 edit a server trip by topicId, 2 and 3 use TravelActivity.tripmap, 5 copy a
	 * server trip, 6 resume the "出行中" draft without asking.
	 */
	int source = 0;
	private void init(){
		// onResume calls this after every child activity, so this guard makes loading happen only
		// once per instance.
		if(!isdraftshow){
			String topicID=getIntent().getStringExtra("topicId");
			String userID=UTil.getUserId(EditTripChangeActivity.this);
			String topics=getDraft();
			System.out.println(getDraftName()+":"+topicID+":"+userID+topics);
			// No draft on disk for this source's file name, so data is loaded according to source.
			if (topics == null) {
				noDraftFromSourceInit(topicID, userID);
			}else if(source==2 || source==3){
				if(topics!=null){
					// Splits only at an "@" followed by `{"` or by "null" at the end. For example,
					// `{"t":"a@b"}@{"topicName":"x"}` splits at the second "@", and `{...}@null`
					// splits before null.
					String[] topicsandtripmap=topics.split("@(?=\\{\"|null$)");
					topicInfo=JSON.toJavaObject(JSONObject.parseObject(topicsandtripmap[1]), TopicInfo.class);
				}
				noDraftFromSourceInit(topicID, userID);
			}else if(source==5 && !getDraftName().contains(topicID)){
				noDraftFromSourceInit(topicID, userID);
			}else if(source==6){
				haveDraftFromSourceInit(topics, userID, topicID);
			}else{
				// Every other source with a draft asks whether to continue it.
				showDraftDialog( topics, userID, topicID);
			}
			// Set even while the draft dialog is still open, so a resume before the user answers
			// does not show a second dialog.
			isdraftshow=true;
		}
	}
	private void haveDraftFromSourceInit(String topics,String userID,String topicID) {
		// 草稿为 tripMap JSON + "@" + topicInfo JSON; 只在 topicInfo 之前分开, 文字里的 "@" 不算
		String[] topicsandtripmap=topics.split("@(?=\\{\"|null$)");
		// Index 0 is the tripMap half and index 1 the topicInfo half. Index 1 exists only if the
		// draft contains the separator.
		String tripmapString=topicsandtripmap[0];
		topicInfo=JSON.toJavaObject(JSONObject.parseObject(topicsandtripmap[1]), TopicInfo.class);
		tripMapController.formatTripMapJson(tripmapString);
		// Snapshots match the loaded draft, so backing out without changes finishes without a
		// prompt.
		cloneTripMap=JSON.toJSONString(tripMapController.getTripMap());
		cloneTopicInfo=JSON.toJSONString(topicInfo);
		initTripFirst();
		initUploadStatus();
	}

	/**
	 * 本地无草稿加载模式
	 * 
	 * @param topicID
	 * @param userID
	 */
	private void noDraftFromSourceInit(String topicID, String userID) {
		// Gives every load path a non-null topicInfo with an empty extend and the default title.
		// Cover and title code read both later.
		if (topicInfo == null) {
			topicInfo = new TopicInfo();
			TopicExtend extend = new TopicExtend();
			topicInfo.setExtend(extend);
			topicInfo.setTopicName(getResources().getString(R.string.topicName));
		}
		// Sources 1 and 5 only send a request here. The view is built later in topicInfoHandler.
		// Source 6, and any unknown value, loads nothing.
		switch (source) {
			case 0:
				editNewTripmap();
				break;
			case 1:
				modifyOrCopyTripmap(topicID, userID, 0);
				break;
			case 2:
			case 3:
				watchRouteOrEndRoute();
				break;
			case 5:
				modifyOrCopyTripmap(topicID, userID, 1);
				break;
			default:
				break;
		}
		initUploadStatus();
	}
	/**
	 * Counts read from the database for this trip map. As this class uses them, index 0 is photos
	 * still in progress, 1 is the total, and 2 is photos stopped without finishing. For example,
	 * {3,10,1} shows "4" on the badge and "6/10" in the tip.
	 */
	int[] uploadCounts;
	@Event(type = OnClickListener.class, value = R.id.edittripuploadtv)
	private void clickUploadTip(View v) {
		// Null until initUploadStatus has run once, and then the tip shows completed over total.
		if (uploadCounts != null) {
			uploadtiptv.setText("游记图片正在上传" + (uploadCounts[1] - uploadCounts[0] - uploadCounts[2]) + "/"
					+ uploadCounts[1] + "，您可继续记录照片故事");
			uploadtiptv.setVisibility(View.VISIBLE);
			uploadTipTimer.start();
		}
	}

	@Event(type = OnClickListener.class, value = R.id.edittripuploadgif)
	private void clickedittripuploadgif(View v) {
		// Asks the database to update this trip's photos, shows the animated icon again and
		// restarts the poll timer so the badge follows the retry.
		dbRawHelper.updateTripMapPhotos(tripMapController.getTripMap().getTripMapID());
		edittripuploadiv.setVisibility(View.GONE);
		edittripuploadgif.setVisibility(View.VISIBLE);
		if (timer != null) {
			timer.start();
		}
		uploadtiptv.setText("您的网络不稳定，正在为你重新上传图片");
		uploadtiptv.setVisibility(View.VISIBLE);
		uploadTipTimer.start();
	}

	/**
	 * Hides the upload tip 3 s after it is shown. Starting it again while it is running restarts
	 * the 3 s.
	 */
	CountDownTimer uploadTipTimer = new CountDownTimer(3000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			uploadtiptv.setVisibility(View.GONE);
		}
	};

	private void initUploadStatus() {
		//初始化游记图片上传显示
		uploadCounts = dbRawHelper.getTripMapPhotos(tripMapController.getTripMap().getTripMapID());
		System.out.println("更新" + tripMapController.getTripMap().getTripMapID() + ":" + uploadCounts[0] + ":" + uploadCounts[1] + ":" + uploadCounts[2]);
		// Photos still in progress: the submit button is hidden and replaced by the upload badge,
		// and polling continues.
		if (uploadCounts[0] != 0) {
			edittripchange_sumbit.setVisibility(View.GONE);
			edittripupload.setVisibility(View.VISIBLE);
			edittripuploadtv.setText((uploadCounts[0] + uploadCounts[2]) + "");
			if (timer != null) {
				timer.start();
			}
		} else {
			// Nothing in progress or stopped: the submit button is shown again.
			if (uploadCounts[2] == 0) {
				edittripupload.setVisibility(View.GONE);
				edittripchange_sumbit.setVisibility(View.VISIBLE);
			} else {
				edittripchange_sumbit.setVisibility(View.GONE);
				edittripupload.setVisibility(View.VISIBLE);
				edittripuploadiv.setVisibility(View.VISIBLE);
				edittripuploadgif.setVisibility(View.GONE);
				// A stopped count above 99 is capped in the badge. For example, 150 shows "99+".
				if (uploadCounts[2] > 99) {
					edittripuploadtv.setText("99+");
				} else {
					edittripuploadtv.setText(uploadCounts[2] + "");
				}
			}
			// No photos in progress, so polling stops until a retry or a new check restarts the
			// timer.
			if (timer != null) {
				timer.cancel();
			}
		}
		
	}
	private void watchRouteOrEndRoute(){
		// Uses the trip map object TravelActivity holds. If it is null, nothing is drawn and no
		// draft is written.
		tripMapController.setTripMap(TravelActivity.tripmap);
		if (tripMapController.getTripMap()!=null) {
			// A route started while travelling may not have ids yet, so new UUIDs are assigned for
			// both trip map and topic.
			if (tripMapController.gotTripMapID() == null) {
				tripMapController.updateTripMapID(UTil.getUUId());
				tripMapController.updateTopicID(UTil.getUUId());
			}
			// Writes the "出行中" draft at once so the route is on disk before any edits.
			saveDraft();
			initTripFirst();
		}
	}
	/**
	 * 通过网络加载游记数据或者复制游记
	 * 
	 * @param topicID
	 * @param userID
	 * @param type 0：查找游记  1:复制游记
	 */
	private void modifyOrCopyTripmap(String topicID,String userID,int type){
		// Values and keys are matched by index: topicID under "topicID", userID under "userID",
		// and "ANDROID" under "type".
		ArrayList<String> jsonarray = new ArrayList<String>();
		ArrayList<String> key = new ArrayList<String>();
		jsonarray.add(topicID);
		jsonarray.add(userID);
		jsonarray.add("ANDROID");
		key.add("topicID");
		key.add("userID");
		key.add("type");
		// Both endpoints reply under the same tag, so topicInfoHandler handles both. It tells them
		// apart by source, not by which endpoint was called.
		if (type==0) {
			basehttpsendUtil.sendHttpPost(
					"http://www.travelnotes.example/topicAction!returnTopicInfoAll", jsonarray,
					"returnTopicInfoAll", key);
		}else{
			basehttpsendUtil.sendHttpPost(
					"http://www.travelnotes.example/tripMapAction!copyTripMapInfo", jsonarray,
					"returnTopicInfoAll", key);
		}
	}
	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		// Every successful request enters the chain here, and each handler acts on the tag it was
		// named with.
		topicInfoHandler.handleRequest(abstractRequest);
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
		
	}

	/**
	 * 初始化功能按钮，游记对象创建
	 */
	private void editNewTripmap() {
		// A caller may pass a prefilled trip map as JSON. Otherwise the controller's own trip map
		// is used.
		String tripMapInfo = getIntent().getStringExtra("tripMapInfo");
		if (tripMapInfo != null) tripMapController.formatTripMapJson(tripMapInfo);
		// New trips have no ids yet, so new UUIDs are assigned.
		if (tripMapController.gotTripMapID() == null) {
			tripMapController.updateTripMapID(UTil.getUUId());
			tripMapController.updateTopicID(UTil.getUUId());
		}
		cloneTripMap = JSON.toJSONString(tripMapController.getTripMap());
		cloneTopicInfo = JSON.toJSONString(topicInfo);
		initTripFirst();
	}
	boolean isdraftshow=false;
	/**
	 * The dialog cannot be cancelled, so one of the two choices always runs. The neutral button
	 * deletes the draft and its photo rows, then loads fresh. The negative button loads the draft.
	 */
	private void showDraftDialog(final String topics,final String userID,final String topicID) {
		new android.app.AlertDialog.Builder(this)
				.setMessage("是否继续编辑上一次的游记?")
				.setNeutralButton("不编辑", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteDraft(true);
						noDraftFromSourceInit(topicID, userID);
					}
				})
				.setNegativeButton("继续编辑", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						haveDraftFromSourceInit(topics,userID,topicID);
					}
				}).setCancelable(false).show();
	}

	@ViewInject(R.id.edittripchange_sumbit)
	TextView edittripchange_sumbit;
@Event(type=OnClickListener.class,value=R.id.edittripchange_summary)
private void clickSummary(View v){
     // Analytics event for opening the summary editor. It is logged before the network check.
     MobclickAgent.onEvent(this, "e33001");
     // Editing the summary is blocked while offline.
     if(!UTil.isconnected(this)){
    	 UTil.showToast(this, "网络异常！");
    	 return;
     }
	 Intent intent=new Intent(EditTripChangeActivity.this,EditSummaryActivity.class);
	 // The summary's start/end time is passed only when a summary exists. The edited values return
	 // with result code 3.
	 if (tripMapController.gotSummary()!=null) {
    	  intent.putExtra("startorendTime",tripMapController.gotSummary().getTime());
	 }
      intent.putExtra("topicInfo", topicInfo);
      startActivityForResult(intent, 0);
}
@Event(type=OnClickListener.class,value=R.id.editchangeback)
private void clickback(View v){
      // Same path as the system back key, including the save prompt.
      onBackPressed();
}
@Event(type=OnClickListener.class,value=R.id.edittripchange_sumbit)
	private void clicktuku_sumbit(View v){
		// Photo records in the database for this trip. isFlag decides whether submission is
		// allowed at all.
		final DbTripMapPhoto dbTripMapPhoto = dbRawHelper.getPhotos(tripMapController.gotTripMapID());
		HashMap<String, DbPhoto> hashMaps = dbTripMapPhoto.getPhotoMap();
		if (dbTripMapPhoto.isFlag()) {
			// 进行上传处理
			if (topicInfo.getExtend() != null) {
				if (topicInfo.getExtend().getPhotoID() != null) {
					DbPhoto dbPhoto = hashMaps.get(topicInfo.getExtend().getPhotoID());
					if (dbPhoto != null) {
						topicInfo.getExtend().setPhotoID(dbPhoto.getPhotoID());
						topicInfo.getExtend().setFileExt(dbPhoto.getExt());
					}
				}
			}
			// Rebuilds each element's photo list for sending. Photos that already have a server id
			// are kept, and uploaded versions from the database record are added. Local edited
			// copies are deleted along the way.
			for (Element element : spotArrayList) {
				if (element.getPhotoList() != null) {
					if (element.getPhotoList().size() > 0) {
						ArrayList<Photo> photos = new ArrayList<Photo>();
						for (Photo photo : element.getPhotoList()) {
							deleteModifiedPhoto(photo.getFileaddress());
							Photo uploadedPhoto = dbTripMapPhoto.uploaded(photo);
							if (photo.getPhotoID() != null && !photo.getPhotoID().equals("")) {
								photos.add(photo);
							}
							if (uploadedPhoto != null) {
								photos.add(uploadedPhoto);
							}
						}
						element.getPhotoList().clear();
						element.setPhotoList(photos);
					}
				}
			}
			// Checked after the photo pass. An empty trip aborts with a toast before anything is
			// posted.
			if (spotArrayList.size() <= 0) {
				UTil.showToast(this, "请先添加旅行出发地!");
				return;
			}
			TripMap tripMap = tripMapController.getTripMap();
			// The title is generated from the elements of the trip's first child path.
			int topPathId = tripMap.getChildrenPathIDList().get(0).intValue();
			Path topPath = tripMap.getPath(topPathId);
			ArrayList<Element> topElements = topPath.getElementList();
			String topicName = topicInfo.getTopicName();
			
			// An auto title is generated only when the title is empty or still the default, and
			// the top path has elements.
			if ((topicName.equals("") || topicName.equals(getResources().getString(R.string.topicName))) && !topElements.isEmpty()) {
				String[] topicNameTemplets = getResources().getStringArray(R.array.topicNameTemplet);
				 topicName = createRondomTopicName(topElements, topicNameTemplets);
				 topicInfo.setTopicName(topicName);
			}
			
			
			String tripMapStr = JSON.toJSONString(tripMap);
			// Hand-built topic JSON: fixed scope, type and subtype, plus the title, extend and
			// full trip map. toJSONString quotes and escapes the title string.
			String topic = "{\"topicScope\":\"PUBLIC\",\"topicType\":\"JOURNEY\",\"subType\":\"JOURNEY_B\",\"topicName\":" + JSON.toJSONString(topicInfo.getTopicName()) + ",\"extend\":" + JSON.toJSONString(topicInfo.getExtend()) + ", \"tripMap\":" + tripMapStr + "}";

			ArrayList<String> json = new ArrayList<String>();
			json.add(topic);
			json.add(UTil.getUserId(this));
			ArrayList<String> key = new ArrayList<String>();
			key.add("topicInfo");
			key.add("userID");
			// Shows the progress window during submission. The reply arrives under the tag
			// "sumbit" and reaches submitHandler.
			basehttpsendUtil.setIsshowWindow(true);
			basehttpsendUtil.sendHttpPost("http://www.travelnotes.example/topicAction!addTopicOrChange", json, "sumbit", key);
		} else {
			UTil.showToast(this, "小酷正努力为您生成游记哦");
		}
	}
	/**
	 * @annotation:随机生成游记名称
	 * @param topElements
	 * @param topicNameTemplets
	 * @return
	 */
	private String createRondomTopicName(ArrayList<Element> topElements, String[] topicNameTemplets) {
		Random random = new Random();
		// nextInt(length-1) returns 0 to length-2, so the last template in the array is never
		// chosen.
		String topicNameTemplet = topicNameTemplets[random.nextInt(topicNameTemplets.length-1)];
		String spotName = "";
		int elementNum = topElements.size();
		ArrayList<Element> topSpots = new ArrayList<Element>();
		for (int i=0;i<elementNum;i++) {
			Element element = topElements.get(i);
			// Only elements of type "SPOT" can name the trip. Traces are skipped.
			if(element.getElementType().equals("SPOT")){
				topSpots.add(element);
			}
		}
		elementNum = topSpots.size();
		// One spot uses that spot. Two spots use the second one. With more spots a middle one is
		// chosen: for 5 spots, max is 3, nextInt gives 0 to 2, the modulo by 3 leaves it
		// unchanged, and +1 gives index 1 to 3, never the first or last.
		switch (elementNum) {
		case 1:
			spotName =  topSpots.get(0).getName();
			break;
		case 2:
			spotName =  topSpots.get(1).getName();
			break;
		default:
			int max = elementNum-2;
			int min = 1;
			int index = random.nextInt(max)%(max-min+1)+min;
			spotName = topSpots.get(index).getName();
			break;
		}
		if(!spotName.equals("")){
			// This one template is put before the spot name, and all others are appended after it.
			if(topicNameTemplet.equals("遇见最美")){
				spotName = topicNameTemplet+spotName;
			}else{
				spotName = spotName+topicNameTemplet;
			}
		}
		return spotName;
	}
		/**
	 * 删除本地修改后的图片文件
	 * 
	 * @param path
	 */
	public void deleteModifiedPhoto(String path) {
		try {
			File modifiedFile = new File(path);
			if (modifiedFile.exists() && modifiedFile != null) {
				// Only files whose path contains "braravik_image" are deleted. Other photos, such
				// as ones picked from the gallery, stay on disk.
				if (path.contains("braravik_image")) {
					// 删除修改后的图片
					if (modifiedFile.delete()) {
						Log.i("uploadPhoto", "删除修改后的图片成功: " + path);
					} else {
						Log.i("uploadPhoto", "删除修改后的图片失败: " + path);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Frees cached bitmaps while the screen is in the background.
		imageLoader.clearMemoryCache();
		System.gc();
		MobclickAgent.onPageEnd("p21001");
	}

	@Override
	public void onBackPressed() {
		// Source 2 is travelling mode. The draft is saved and the screen always finishes without
		// prompting.
		if (source == 2) {
			saveDraft();
		}
		String tripMapString = JSON.toJSONString(tripMapController.getTripMap());
		String topicinfoString = JSON.toJSONString(topicInfo);
		// Finishes at once when the trip and topic JSON match the snapshots taken at load.
		if ((tripMapString != null && cloneTripMap != null && tripMapString.equals(cloneTripMap) && topicinfoString.equals(cloneTopicInfo)) || (source == 2)) {
			finish();
		} else {
			// The neutral button discards the draft with its photo rows, the negative button saves
			// it, and the positive button only closes the dialog.
			new android.app.AlertDialog.Builder(this).setMessage("是否保存当前内容，下次继续编辑?").setNeutralButton("不保存", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDraft(true);
					dialog.dismiss();
					finish();
				}
			}).setNegativeButton("保存", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveDraft();
					dialog.dismiss();
					finish();
				}
			}).setPositiveButton("取消", null).show();
		}
	}
	@SuppressLint("ClickableViewAccessibility")
	private void initTripFirst() {
		// Builds the path bar, list, footer and listeners for the loaded trip. When no trip map is
		// present, only the title, cover and guide are updated.
		getTripcontroll = new GetTripMapElementControll();
		if(tripMapController.getTripMap()!=null){
		// Flattens the trip map before reading elements, so getElements returns the current order.
		tripMapController.serializeTripMap();
		spotArrayList=tripMapController.getElements();
		// Swipe threshold for revealing the row's insert and delete actions.
		cutListView.setmTouchSlop(140);
		pathView=new VerticalPathView(this);
		pathView.setClickaddListenser(new VerticalPathView.clickAddListenser() {
		           @Override
		           public void guideTraffic() {
			            showGuideTraffic();
		           }

		           @Override
		           public void clickAdd(View v) {
			    	 addLocationOrResumeTrip();
		           }
	   });
		pathView.initView(spotArrayList, verticalpathbar, false);
		//初始化listview的footview
		View v=LayoutInflater.from(this).inflate(R.layout.tripfooter, null);
	    // The footer label changes with context: continue travel in source 2, add a start point
	    // when empty, or add the next stop.
	    tv = (TextView) v.findViewById(R.id.tripeditfootertext);
		if (source==2) {
			tv.setText("继续旅行");
		}else if (spotArrayList.size()<=0) {
			tv.setText("旅行出发地");
		}else{
			tv.setText("添加下一站");
		}
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addLocationOrResumeTrip();
			}
		});
		cutListView.addFooterView(v);
		// While a row is being swiped, the outer ScrollView is told not to intercept, so the
		// horizontal gesture is not taken over. Returning false still lets the list handle the
		// touch.
		cutListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (cutListView.isSlide()) {
					scrolledittripchange.requestDisallowInterceptTouchEvent(true);
				} else {
					scrolledittripchange.requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});
		myadapter = new Myadapter();
		cutListView.setAdapter(myadapter);
		// The list's slide handling uses the same array the path view built.
		cutListView.setArray(pathView.getArrlist());
		// 如果存在游记Element则进行计算listview的height
		if (spotArrayList != null) {
			if (spotArrayList.size() > 0) {
				// The list sits inside a ScrollView, so its height is set explicitly. This is
				// skipped when it has no rows.
				UTil.initListViewHeight2(cutListView);
			}
		}
		// Posted scroll to the top after the first layout.
		scrollDistance(0);
		pathView.setClicktrafficlistenser(new VerticalPathView.ClicktrafficListenser() {
			@Override
			public void clicktrafficListenser() {
				// Prevents opening a second menu on top of one already showing.
				if (!circleMenu.isShowing()) {
					circleMenu.trafficshow();
				}
			}
		});
		//初始化顶部summary
		tripMapController.updataSummandStatis();
		updataInforBySummary(tripMapController.getTripMap());
		}
		// Runs even without a trip map, so the title and cover are always shown.
		updataInforByTopicInfo(topicInfo,true);
		isShowGuide();
	}
	/**
	 * Footer label created in initTripFirst and updated by initView.
	 */
	TextView tv;
	Myadapter myadapter;
	/**
	 * listview添加列表项、继续旅行公用
	 */
	private void addLocationOrResumeTrip(){
		// In source 2 the footer means continue travelling: the draft is saved and the screen
		// returns to the caller.
		if (source==2) {
			saveDraft();
			finish();
		}else{
			islast=true;
			// Passes the last index, so the new spot is added after the final element. An empty
			// list gives -1, which means no reference element.
			this.jumbAddLocation(spotArrayList.size() - 1);
		}
	}
	/**
	 * 
	 * @param position:选中的元素位置
	 */
	private void jumbAddLocation(int position){
		Element element=null;
		// An out-of-range position, such as -1, leaves element null. AddLocationActivity then
		// opens with no starting location.
		if (position < spotArrayList.size()&&position>=0) {
			element=spotArrayList.get(position);
		}
		// Collapses any expanded row before leaving, so later results are not applied to a stale
		// index.
		CurrentPosition=-1;
		if (element!=null) {
			// Marks the reference element in the controller before the new spot comes back with
			// result code 2.
			tripMapController.setSelectedElementID(element.getElementID());
		}
		Intent intent = new Intent(EditTripChangeActivity.this,AddLocationActivity.class);
		if (element!=null) {
			intent.putExtra("loc", element.getLocInfo().getALoc());
		}
		startActivityForResult(intent, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("触发OnActivity!");
		// Every child activity is started with request code 0. The result code decides what
		// happened, and the draft is saved after any result with data.
		if (data != null) {
			switch (resultCode) {
			case 1:
				selectPhotoOver(data);
				break;
			case 2:
				// 包含位置信息的添加逻辑
				LocInfo locinfo = (LocInfo) data.getSerializableExtra("locinfo");
				String name = locinfo.getNameList().get(0).getName();
				// These two names are given type "LOCALITY" before the spot is created.
				if (name.equals("澳门") || name.equals("台湾")) {
					locinfo.setType("LOCALITY");
				}
				Element spot = tripMapController.createSpot(locinfo);
				 // A positive id means the spot was added. Element states are then updated, the
				 // trip is reserialized and the slide guide may show.
				 int elementID = tripMapController.addSpotWithDistance(spot);
				if (elementID > 0) {
					tripMapController.changeElementsStateByInsertSpot(elementID);
					initView(true);
					islast=false;
					guideSlide();
				}
				break;
			case 3:
				editSummaryOver(data);
				break;
			case 4:
					WatchImageOrSetBack(data);
				break;
			case 5:
				//编辑讲述
				editMoodOver(data);
				break;
			default:
				break;
			}
			saveDraft();
		}
	}
	//编辑讲述完成
	private void editMoodOver(Intent data){
		// Drops a stale index. When no row is expanded, the returned text has nowhere to go and is
		// ignored.
		ValiateCurrentPosition();
		if (CurrentPosition == -1) return;
		TextInfo textinfo = (TextInfo) data.getSerializableExtra("textInfo");
		spotArrayList.get(CurrentPosition).setTextInfo(textinfo);
		myadapter.notifyDataSetChanged();
		tripMapController.updataSummandStatis();
		updataInforBySummary(tripMapController.getTripMap());
		updataInforByTopicInfo(topicInfo, false);
	}
	//查看或设置返回
	private void WatchImageOrSetBack(Intent data){
		ValiateCurrentPosition();
		if (CurrentPosition == -1) return;
		int position=data.getIntExtra("photoPosition", 0);
		// The cover is set only when the viewer asked for it and the index is still in range.
		if (data.getBooleanExtra("setBack", false)) {
			if (position<=spotArrayList.get(CurrentPosition).getPhotoList().size()-1) {
				if(topicInfo.getExtend()==null)
					topicInfo.setExtend(new TopicExtend());
				// An uploaded photo is referenced by server id and extension. A local one is
				// referenced by its file path with a null extension, which setBackPhoto turns into
				// a file URL.
				if (spotArrayList.get(CurrentPosition).getPhotoList().get(position).getPhotoID()!=null) {
					topicInfo
							.getExtend()
							.setPhotoID(
									spotArrayList
											.get(CurrentPosition)
											.getPhotoList()
											.get(position)
											.getPhotoID());
					topicInfo
							.getExtend()
							.setFileExt(
									spotArrayList
											.get(CurrentPosition)
											.getPhotoList()
											.get(position)
											.getFileExt());
				} else {
					topicInfo
							.getExtend()
							.setPhotoID(
									spotArrayList
											.get(CurrentPosition)
											.getPhotoList()
											.get(position)
											.getFileaddress());
					topicInfo.getExtend()
							.setFileExt(null);
				}
			}
		}
		// If the cover ends up empty, for example because its photo was removed in the viewer, the
		// first available photo is picked.
		if (topicInfo.getExtend() == null
				|| topicInfo.getExtend().getPhotoID() == null
				|| topicInfo.getExtend().getPhotoID().equals("")) {
			refactorOrSetTopicBack(null);
		}
		initView(false);
		myadapter.notifyDataSetChanged();
		setBackPhoto();
		// Photos may have changed in the viewer, so upload counts are read again.
		initUploadStatus();
	}
	//编辑旅行概要信息
	private void editSummaryOver(Intent data){
		TrivalDataTime dataTime = (TrivalDataTime) data.getSerializableExtra("startorendTime");
		// Replaces the static topicInfo with the edited copy EditSummaryActivity returns.
		topicInfo = (TopicInfo) data.getSerializableExtra("topicInfo");
		tripMapController.gotSummary().setTime(dataTime);
		updataInforBySummary(tripMapController.getTripMap());
		updataInforByTopicInfo(topicInfo, false);
	}
	//选择图片完成
	private void selectPhotoOver(Intent data){
		// No expanded row means no target element, and the picked photos are discarded.
		ValiateCurrentPosition();
		if (CurrentPosition == -1) return;
		@SuppressWarnings("unchecked")
		ArrayList<Photo> photolist = (ArrayList<Photo>) data.getSerializableExtra("photolist");
		// Replaces the element's whole photo list with the picker's list rather than merging.
		spotArrayList.get(CurrentPosition).setPhotoList(photolist);
		if (topicInfo.getExtend() == null)
			topicInfo.setExtend(new TopicExtend());
		// The first time photos are added, the cover is set automatically.
		if (topicInfo.getExtend().getPhotoID() == null || topicInfo.getExtend().getPhotoID().equals("")) {
			refactorOrSetTopicBack(null);
		}
		islast=false;
        initView(false);
		updataInforByTopicInfo(topicInfo, true);
		updataInforBySummary(tripMapController.getTripMap());
		initUploadStatus();
	}
	private void isShowGuide() {
		if (guidenum == 0) {
			editguideimage.setVisibility(View.VISIBLE);
			editguide.setVisibility(View.VISIBLE);
			Iknow.setVisibility(View.VISIBLE);
			// Image heights scale with screen width from a 1080 base. For example, a 720 px wide
			// screen gives 720*576/1080 = 384 px. The button sits 40 px below the image.
			int height = (Myapplication.Phone_width * 576) / 1080;
			int top = (int) (50.0 * Myapplication.rt);
			FrameLayout.LayoutParams guideImageParams = (FrameLayout.LayoutParams) editguideimage.getLayoutParams();
			guideImageParams.topMargin = top;
			guideImageParams.height = height;
			editguideimage.setLayoutParams(guideImageParams);
			imageLoader.displayImage("drawable://" + R.drawable.editsummary, editguideimage);
			FrameLayout.LayoutParams iknowParams = (FrameLayout.LayoutParams) Iknow.getLayoutParams();
			iknowParams.topMargin = top + height + 40;
			Iknow.setLayoutParams(iknowParams);
			Iknow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishing step 0 is saved at once, and the slide guide follows only if the
					// trip has elements.
					guidenum = 1;
					preferences.edit().putInt("guidenum", 1).commit();
					editguide.setVisibility(View.GONE);
					editguideimage.setVisibility(View.GONE);
					Iknow.setVisibility(View.GONE);
					editguide.setOnClickListener(null);
					if (spotArrayList.size() > 0) {
						guideSlide();
					}
				}
			});
			imageLoader.displayImage("drawable://" + R.drawable.iknow, Iknow);
			// The empty listener makes the overlay swallow taps so the screen behind it cannot be
			// used while a guide is shown.
			editguide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else if (guidenum == 1) {
			if (spotArrayList.size() > 0) {
				guideSlide();
			}
		} else if (guidenum == 2) {
			for (Element element : spotArrayList) {
				if (element.getElementType().equals("TRACE")) {
					showGuideTraffic();
					break;
				}
			}
		}
	}
	private void guideSlide() {
		// Does nothing unless the user is at step 1, so calling it after every added spot is
		// harmless.
		if (guidenum == 1) {
			editguideimage.setVisibility(View.VISIBLE);
			editguide.setVisibility(View.VISIBLE);
			Iknow.setVisibility(View.VISIBLE);
			int height = (Myapplication.Phone_width * 480) / 1080;
			int top = (int) (205.0 * Myapplication.rt);
			FrameLayout.LayoutParams guideImageParams = (FrameLayout.LayoutParams) editguideimage.getLayoutParams();
			guideImageParams.topMargin = top;
			guideImageParams.height = height;
			editguideimage.setLayoutParams(guideImageParams);
			imageLoader.displayImage("drawable://" + R.drawable.leftslide, editguideimage);
			FrameLayout.LayoutParams iknowParams = (FrameLayout.LayoutParams) Iknow.getLayoutParams();
			iknowParams.topMargin = top + height + 40;
			Iknow.setLayoutParams(iknowParams);
			Iknow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The second page of this guide reuses the same top but a 354/1080 height. On
					// a 1080 px screen that is 354 px.
					int height = (Myapplication.Phone_width * 354) / 1080;
					FrameLayout.LayoutParams guideImageParams = (FrameLayout.LayoutParams) editguideimage.getLayoutParams();
					guideImageParams.height = height;
					editguideimage.setLayoutParams(guideImageParams);
					FrameLayout.LayoutParams iknowParams = (FrameLayout.LayoutParams) Iknow.getLayoutParams();
					iknowParams.topMargin = top + height + 40;
					Iknow.setLayoutParams(iknowParams);
					imageLoader.displayImage("drawable://" + R.drawable.opencontent, editguideimage);
					Iknow.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Moving to step 2 shows the traffic guide right away if a trace is
							// already present.
							guidenum = 2;
							preferences.edit().putInt("guidenum", 2).commit();
							editguide.setVisibility(View.GONE);
							editguideimage.setVisibility(View.GONE);
							Iknow.setVisibility(View.GONE);
							editguide.setOnClickListener(null);
							for (Element element : spotArrayList) {
								if (element.getElementType().equals("TRACE")) {
									showGuideTraffic();
									break;
								}
							}
						}
					});
				}
			});
			imageLoader.displayImage("drawable://" + R.drawable.iknow, Iknow);
			editguide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
	private void showGuideTraffic() {
		// Final guide step. Confirming it stores 3, and no guide appears after that.
		if (guidenum == 2) {
			editguideimage.setVisibility(View.VISIBLE);
			editguide.setVisibility(View.VISIBLE);
			Iknow.setVisibility(View.VISIBLE);
			int height = (Myapplication.Phone_width * 426) / 1080;
			int top = (int) (310.0 * Myapplication.rt);
			FrameLayout.LayoutParams guideImageParams = (FrameLayout.LayoutParams) editguideimage.getLayoutParams();
			guideImageParams.topMargin = top;
			guideImageParams.height = height;
			editguideimage.setLayoutParams(guideImageParams);
			imageLoader.displayImage("drawable://" + R.drawable.guidetraffic, editguideimage);
			FrameLayout.LayoutParams iknowParams = (FrameLayout.LayoutParams) Iknow.getLayoutParams();
			iknowParams.topMargin = top + height + 40;
			Iknow.setLayoutParams(iknowParams);
			Iknow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					guidenum = 3;
					preferences.edit().putInt("guidenum", 3).commit();
					editguide.setVisibility(View.GONE);
					editguideimage.setVisibility(View.GONE);
					Iknow.setVisibility(View.GONE);
					editguide.setOnClickListener(null);
				}
			});
			imageLoader.displayImage("drawable://" + R.drawable.iknow, Iknow);
			editguide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
	/**
	 * 校验当前选中位置，无效时重置
	 */
	private void ValiateCurrentPosition(){
		// Resets the index when the list is missing or the index is past its end, such as after
		// deletions. The adapter is then created or refreshed so no row stays expanded.
		if (spotArrayList == null || CurrentPosition >= spotArrayList.size() || CurrentPosition == -1) {
			CurrentPosition = -1;
			if (myadapter == null) {
				myadapter = new Myadapter();
				cutListView.setAdapter(myadapter);
			} else {
				myadapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 本地存储草稿，默认名称
	 */
	private void saveDraft(){
		// The same format the loaders split. A null topicInfo is written as "null", which the
		// split pattern also accepts.
		String name=getDraftName();
		StringBuffer buffer=new StringBuffer();
		buffer.append(JSON.toJSONString(tripMapController.getTripMap()));
		buffer.append("@");
		buffer.append(JSON.toJSONString(topicInfo));
		UTil.SaveStringToFile(name, buffer.toString());
	}
	/**
	 * 本地存储草稿，指定名称
	 * @param topicId
	 */
	private void saveDraft(String topicId){
		// Deletes the draft under the current name, with its photo rows, before writing the "复制"
		// draft. getDraftName for source 5 later finds it by that prefix.
		deleteDraft(true);
		String name="复制"+topicId;
		StringBuffer buffer=new StringBuffer();
		buffer.append(JSON.toJSONString(tripMapController.getTripMap()));
		buffer.append("@");
		buffer.append(JSON.toJSONString(topicInfo));
		UTil.SaveStringToFile(name, buffer.toString());
	}
	/**
	 * 草稿获取，获取默认名称下的草稿内容
	 * @return
	 */
	private String getDraft(){
		// Returns whatever UTil reads for this source's file name. init treats null as no draft.
		String name=getDraftName();
		return UTil.getStringFromFile(name);
	}
	/**
	 * 删除草稿
	 * @param isDeletePhoto:是否删除Photo
	 */
	private void deleteDraft(boolean isDeletePhoto) {
		String name = getDraftName();
		String topics = getDraft();
		// With true, the photo rows stored for the current trip map id are deleted as well as the
		// draft file.
		if (isDeletePhoto) {
			if (topics != null) {
				String tripmapString = topics.split("@(?=\\{\"|null$)")[0];
				TripMap map = JSON.toJavaObject(JSONObject.parseObject(tripmapString),TripMap.class);
				dbRawHelper.deleteAllTripMapDbPhoto(tripMapController.gotTripMapID());
			}
		}
		UTil.deleteTripmapFile(name);
	}
	/**
	 * 根据source获取草稿名称
	 * @return
	 */
	private String getDraftName(){
		String name = "";
		switch (source) {
			case 0:
				name = "写游记";
				break;
			case 1:
				// Editing a server trip keeps a separate draft per topicId.
				name = getIntent().getStringExtra("topicId");
				break;
			case 2:
			case 3:
			case 6:
				name = "出行中";
				break;
			case 5:
				// Scans the app folder and keeps the last file name containing "复制", without its
				// extension. If there is none, the name stays empty.
				File file = new File(Myapplication.myAppPath);
				if (file.exists() && file.isDirectory()) {
					for (File fileiter : file.listFiles()) {
						if (fileiter.getName().contains("复制")) {
							name = fileiter.getName().split("\\.")[0];
						}
					}
				}
				break;
			default:
				break;
			}
			return name;
	}
	/**
	 * Five-second repeating autosave. onFinish saves and starts it again, so it runs until
	 * onResume or onDestroy cancels it.
	 */
	CountDownTimer updateDraftTimer = new CountDownTimer(5000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			System.out.println("over");
			saveDraft();
			updateDraftTimer.start();
		}
	};
	 @Override
	 protected void onDestroy() {
	  // Resets the statics so the next instance does not inherit this one's selection, topic or
	  // elements.
	  CurrentPosition = -1;
	  deleteposition = -1;
	  topicInfo = null;
	  if (spotArrayList != null) {
		  spotArrayList.clear();
	  }
	  updateDraftTimer.cancel();
	  updateDraftTimer = null;
	  if (timer != null) {
	   timer.cancel();
	   // onFinish is called directly so upload status is checked one last time before the timer is
	   // dropped.
	   timer.onFinish();
	   timer = null;
	  }
	  super.onDestroy();
	 }

	AlertDialog chooseDayDialog;
	NumberPicker numberPicker1;
	/**
	 * The dialog and picker are built once and reused. Later calls only reset the range and value.
	 */
	private void showChooseDay(final int position) {
		if (chooseDayDialog == null) {
			View chooseview = LayoutInflater.from(this).inflate(R.layout.chooseday, null);
			chooseDayDialog = new AlertDialog.Builder(this).setView(chooseview).create();
			numberPicker1 = (NumberPicker) chooseview.findViewById(R.id.numberPicker1);
			numberPicker1.setClickable(false);
			TextView choosecancel = (TextView) chooseview.findViewById(R.id.choosecancel);
			TextView chooseok = (TextView) chooseview.findViewById(R.id.chooseok);
			chooseok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Writes to the expanded row. The day button is only visible in that row, so
					// this matches the position the dialog was opened for.
					int day = numberPicker1.getValue();
					if (CurrentPosition != -1) {
						spotArrayList.get(CurrentPosition).setDaynum(day);
					}
					chooseDayDialog.dismiss();
					myadapter.notifyDataSetChanged();
					saveDraft();
				}
			});
			choosecancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseDayDialog.dismiss();
				}
			});
		}
		int max = 99;
		int min = 0;
		// The range keeps day numbers in order. min is the largest day before this row and max is
		// the smallest non-zero day after it, capped at 99. For example, days [1,0,3,5] at
		// position 1 allow 1 to 3.
		for (int i = 0; i < position; i++) {
			if (spotArrayList.get(i).getDaynum() > min)
				min = spotArrayList.get(i).getDaynum();
		}
		for (int i = position + 1; i < spotArrayList.size(); i++) {
			if (spotArrayList.get(i).getDaynum() != 0) {
				if (spotArrayList.get(i).getDaynum() <= max) {
					max = spotArrayList.get(i).getDaynum();
				}
			}
		}
		numberPicker1.setMaxValue(max);
		numberPicker1.setMinValue(min);
		// Zero means no day is set yet, and the picker starts at the lowest allowed day.
		if (spotArrayList.get(position).getDaynum() == 0) {
			numberPicker1.setValue(min);
		} else {
			numberPicker1.setValue(spotArrayList.get(position).getDaynum());
		}
		chooseDayDialog.show();
	}

	/**
	 * Trip length in days, set by updataInforBySummary.
	 */
	int day = 0;
	/**
	 * 初始化界面信息。数据改变都需要进行数据获取的初始化
	 * @param isinitialize:true：重新序列化游记，获取显示内容 false：显示
	 */
	private void initView(boolean isinitialize) {
		// With true, the trip map is flattened again and the element list replaced. Use it after
		// adding or deleting spots. With false, only the current list is redrawn.
		if (isinitialize) {
			tripMapController.serializeTripMap();
			spotArrayList=tripMapController.serializeTripMap();
		}
		// The path bar draws its selected state only while a row is expanded.
		if (CurrentPosition!=-1) {
			pathView.initView(spotArrayList, verticalpathbar, true);
		}else{
			pathView.initView(spotArrayList, verticalpathbar, false);
		}
		if (spotArrayList == null)
			spotArrayList = new ArrayList<Element>();
		if (source==2) {
			tv.setText("继续旅行");
		}else if (spotArrayList.size()<=0) {
			tv.setText("旅行出发地");
		}else{
			tv.setText("添加下一站");
		}
		myadapter.notifyDataSetChanged();
		// Height is recalculated after the data change, and with islast true the ScrollView moves
		// to that height.
		int height = UTil.initListViewHeight2(cutListView);
		if (islast) {
			scrollDistance(height);
		}
		cutListView.setArray(pathView.getArrlist());
		tripMapController.updataSummandStatis();
		updataInforBySummary(tripMapController.getTripMap());
	}
	/**
	 * 滚动到指定高度
	 */
	private void scrollDistance(final int height) {
		// Posted so the scroll happens after the next layout, once the list has its new height.
		scrolledittripchange.post(new Runnable() {
			@Override
			public void run() {
				scrolledittripchange.scrollTo(0, height);
			}
		});
	}

	@ViewInject(R.id.topicName)
	TextView topicName;
	private void updataInforByTopicInfo(TopicInfo topicInfo,boolean isLoadingBack) {
		String topicNameStr = getResources().getString(R.string.topicName);
		if (topicInfo != null)
			if (topicInfo.getTopicName() != null)
				topicNameStr = topicInfo.getTopicName();
		topicName.setText(topicNameStr);
		// Reloads the cover image only when asked, so text-only refreshes do not trigger image
		// loads.
		if (isLoadingBack) {
			setBackPhoto();
		}
	}
	@ViewInject(R.id.travelTime)
	TextView travelTime;
	@ViewInject(R.id.sightNum)
	TextView sightNum;
	@ViewInject(R.id.distance)
	TextView distance;

	private void updataInforBySummary(TripMap tripMap) {
		String startTimeString = "";
		String endTimeString = "";
		if (tripMap.getSummary().getTime() != null
				&& tripMap.getSummary().getTime().getStartTime() != null) {
			startTimeString = tripMap.getSummary().getTime().getStartTime();
		}
		if (tripMap.getSummary().getTime() != null
				&& tripMap.getSummary().getTime().getEndTime() != null) {
			endTimeString = tripMap.getSummary().getTime().getEndTime();
		}
		//得到出行时间天数
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null, date2 = null;
		try {
			// No dates set means the range shows today to today and counts as 1 day.
			if (startTimeString.equals("") && endTimeString.equals("")) {
				startTimeString = dateFormat.format(new Date());
				endTimeString = dateFormat.format(new Date());
				day=1;
			} else {
				if (endTimeString.equals("") && !startTimeString.equals("")) {
					Date date = new Date();
					endTimeString = dateFormat.format(date);
					date2 = dateFormat.parse(startTimeString);
					day=(int)((date2.getTime()-date.getTime())/(1000*60*60*24))+1;
				} else {
					// Both dates set: whole days between them plus one. A start three days before
					// the end gives 4.
					date1 = dateFormat.parse(startTimeString);
					date2 = dateFormat.parse(endTimeString);
					day=(int)((date2.getTime()-date1.getTime())/(1000*60*60*24))+1;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String travelTimeString = String.valueOf(startTimeString) + "至" + endTimeString;
		travelTime.setText(travelTimeString);
		int sightNumInt = tripMap.getSummary().getSightNum();
		String sightNumStr = Integer.toString(sightNumInt);
		sightNum.setText(sightNumStr);

		int distanceInt = 0;
		String distanceString = "";
		if (tripMap.getStatistics() != null) {
			if (tripMap.getStatistics().getDistanceList() != null) {
				for (int j = 0; j < tripMap.getStatistics().getDistanceList()
						.size(); j++) {
					String manner = tripMap.getStatistics().getDistanceList()
							.get(j).getManner();
					// Only the "TOTAL" entry is shown. The value is divided by 1000 for display in
					// km.
					if (manner.equals("TOTAL")) {
						distanceInt = tripMap.getStatistics().getDistanceList()
								.get(j).getDistance();
					}
				}
			}
		}
		// Above 1000 the integer division drops the fraction, so 2500 shows "2". At or below 1000
		// a decimal is formatted, so 800 shows as 0.8 in UTil's format.
		if (distanceInt > 1000) {
			distanceString = Integer.toString(distanceInt / 1000);
		} else {
			float f = (float) distanceInt / 1000;
			distanceString = String.valueOf(UTil.DecimalFormat(f));
		}
		distance.setText(distanceString);

		int contentNumInt = tripMap.getSummary().getContentNum();
		contentNum.setText(String.valueOf(contentNumInt));
	}

	private void refactorOrSetTopicBack(Photo photo) {
		boolean pickNewCover = false;
		// With a photo, the cover changes only if that photo is the current cover, matched by
		// server id or by local path.
		if (photo != null && topicInfo.getExtend() != null) {
			if ((photo.getPhotoID() != null && photo.getPhotoID().equals(topicInfo.getExtend().getPhotoID()))
					|| (photo.getFileaddress() != null && photo.getFileaddress().equals(topicInfo.getExtend().getPhotoID()))) {
				topicInfo.getExtend().setPhotoID(null);
				imageurl = "";
				pickNewCover = true;
			}
		} else {
			// Without a photo, or with no extend, a cover is always picked, creating the extend if
			// needed.
			if (topicInfo.getExtend() == null)
				topicInfo.setExtend(new TopicExtend());
			pickNewCover = true;
		}
		if (pickNewCover) {
			int length = spotArrayList.size();
			// Takes the first photo of the first element that has photos. A local photo uses its
			// path with a null extension, and an uploaded one uses id and extension. If none
			// exists, the cleared cover stays empty and the default background is shown.
			for (int i = 0; i < length; i++) {
				Element element = spotArrayList.get(i);
				if (element.getPhotoList() != null) {
					if (element.getPhotoList().size() > 0) {
						if (element.getPhotoList().get(0).getPhotoID() == null) {
							topicInfo.getExtend().setPhotoID(element.getPhotoList().get(0).getFileaddress());
							topicInfo.getExtend().setFileExt(null);
							break;
						} else {
							topicInfo.getExtend().setPhotoID(element.getPhotoList().get(0).getPhotoID());
							topicInfo.getExtend().setFileExt(element.getPhotoList().get(0).getFileExt());
							break;
						}
					}
				}
			}
		}
		setBackPhoto();
	}
	/**
	 * 设置游记背景图
	 */
	private void setBackPhoto() {
		if (topicInfo != null && topicInfo.getExtend() != null
				&& topicInfo.getExtend().getPhotoID() != null) {
			// A non-empty extension means an uploaded photo: base URL, id, extension with "%5C"
			// removed, then the first image style suffix.
			if (topicInfo.getExtend().getFileExt() != null
					&& !topicInfo.getExtend().getFileExt().equals("")) {
				imageurl = Myapplication.ImageUrl
						+ topicInfo.getExtend().getPhotoID()
						+ "."
						+ topicInfo.getExtend().getFileExt().replaceAll("%5C", "")
						+ Myapplication.ImgStyle_Qiniu[0];
			} else {
				// No extension means photoID holds a local file path.
				imageurl = "file:///" + topicInfo.getExtend().getPhotoID();
			}
			imageLoader.displayImage(imageurl, coverPhoto);
		} else {
			// No cover set, so the bundled default background is shown.
			imageLoader.displayImage("drawable://" + R.drawable.summaryback, coverPhoto);
		}
	}
	/**
	 * List adapter that reads the static spotArrayList directly. Callers must call
	 * notifyDataSetChanged after changing that list or CurrentPosition.
	 */
	private class Myadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return spotArrayList.size();
		}
		@Override
		public Object getItem(int position) {
			return spotArrayList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			final Element element = spotArrayList.get(position);
			ViewHolder viewHolder = null;
			// Holder pattern: child views are looked up once per inflated row. Listeners are
			// attached again on every call because recycled rows change position.
			if (convertView == null) {
				viewHolder= new ViewHolder();
				convertView = LayoutInflater.from(EditTripChangeActivity.this).inflate(R.layout.edittripitem, null);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.tripname);
				viewHolder.triptext = (TextView) convertView.findViewById(R.id.triptext);
				viewHolder.tripshowimage = (ImageView) convertView.findViewById(R.id.tripshowimage);
				viewHolder.tripphoto = (ImageView) convertView.findViewById(R.id.tripphoto);
				viewHolder.tripmood = (ImageView) convertView.findViewById(R.id.tripmood);
				viewHolder.tripday = (ImageView) convertView.findViewById(R.id.tripday);
				viewHolder. tripgird = (DragSortGridView) convertView.findViewById(R.id.tripgird);
				viewHolder.insertsight = (TextView) convertView.findViewById(R.id.insertsight);
				viewHolder.deletesight = (TextView) convertView.findViewById(R.id.deletesight);
				viewHolder.edittripitem = (LinearLayout) convertView.findViewById(R.id.edittripitem);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			viewHolder.tripmood.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	                MobclickAgent.onEvent(EditTripChangeActivity.this, "e22001");
					// Starts the periodic autosave while the mood editor is open. onResume stops
					// it.
					updateDraftTimer.start();
					Intent intent = new Intent(EditTripChangeActivity.this,EditMessageActivity.class);
					intent.putExtra("TextInfo", element.getTextInfo());
					startActivityForResult(intent, 0);
				}
			});
			viewHolder.tripday.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	                MobclickAgent.onEvent(EditTripChangeActivity.this, "e22002");
					showChooseDay(position);
				}
			});
			viewHolder.tripphoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening the picker is refused once the element already holds more than 12
					// photos.
					if (element.getPhotoList() != null && element.getPhotoList().size() > 12) {
						UTil.showToast(EditTripChangeActivity.this, "照片上传已达上限");
						return;
					}
					Intent intent = new Intent(EditTripChangeActivity.this, ImageFold.class);
					PhotoInfo info = new PhotoInfo();
					info.setPhotoList(element.getPhotoList());
					info.setRefExtend(tripMapController.takeRefextend(element));
					// Elements without location info get a 0,0 location so the picker always
					// receives one.
					if (element.getLocInfo() == null) {
						info.setLoc(new Loc(0.0, 0.0));
					} else {
						info.setLoc(element.getLocInfo().getLoc());
					}
					intent.putExtra("photoInfo", info);
					startActivityForResult(intent, 0);
				}
			});
			// Only the expanded row shows its tools, with each icon in its filled or empty state.
			if (CurrentPosition == position) {
				viewHolder.edittripitem.setVisibility(View.VISIBLE);
				if (element.getDaynum() != 0) {
					viewHolder.triptext.setText(element.getDaynum() + "");
					viewHolder.triptext.setVisibility(View.VISIBLE);
					viewHolder.tripday.setBackgroundResource(R.drawable.notes_day_select);
				} else {
					viewHolder.tripday.setBackgroundResource(R.drawable.notes_day);
					viewHolder.triptext.setVisibility(View.INVISIBLE);
				}
				if (element.getTextInfo() != null && !element.getTextInfo().getText().equals("")) {
					viewHolder.tripmood.setBackgroundResource(R.drawable.notes_mood_select);
				} else {
					viewHolder.tripmood.setBackgroundResource(R.drawable.notes_mood);
				}
				if (element.getPhotoList() != null && element.getPhotoList().size() > 0) {
					viewHolder.tripphoto.setBackgroundResource(R.drawable.notes_takephoto_select);
				} else {
					viewHolder.tripphoto.setBackgroundResource(R.drawable.notes_takephoto);
				}
				if (element.getPhotoList() != null && element.getPhotoList().size() > 0) {
					viewHolder.tripgird.setVisibility(View.VISIBLE);
					// A new grid adapter is built on each bind, and the header summary is
					// refreshed while this row is visible.
					MyGirdAdapter girdAdapter = new MyGirdAdapter(EditTripChangeActivity.this,basehttpsendUtil,tripMapController.takeRefextend(element));
					viewHolder.edittripitem.setVisibility(View.VISIBLE);
					viewHolder.tripgird.setAdapter(girdAdapter);
					viewHolder.tripshowimage.setBackgroundResource(R.drawable.trip_up);
					tripMapController.updataSummandStatis();
					updataInforBySummary(tripMapController.getTripMap());
					updataInforByTopicInfo(topicInfo, false);
				} else {
					viewHolder.tripgird.setVisibility(View.GONE);
				}
			} else {
				viewHolder.edittripitem.setVisibility(View.GONE);
				viewHolder.tripshowimage.setBackgroundResource(R.drawable.trip_down);
			}
			viewHolder.insertsight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	                MobclickAgent.onEvent(EditTripChangeActivity.this, "e21102");
					cutListView.restore();
					islast=false;
					jumbAddLocation(position);
				}
			});
			viewHolder.deletesight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	                MobclickAgent.onEvent(EditTripChangeActivity.this, "e21101");
					new android.app.AlertDialog.Builder(EditTripChangeActivity.this)
							.setTitle("是否删除这个点?")
							.setNeutralButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
				                        // Photo rows of the element and of its child elements are
				                        // updated in the database before the spot is removed. The
				                        // ids are needed while the element still exists.
				                        ArrayList<Integer> elements = tripMapController.gotChildrenElementIDList(element.getElementID());
				                        if(elements==null){
				                         elements=new ArrayList<Integer>();
				                        }
				                        elements.add(element.getElementID());
				                        dbRawHelper.updateDbPhotoStateFromElementId(elements,tripMapController.getTripMap().getTripMapID());
									cutListView.restore();
									tripMapController.deleSpot(element.getElementID());
									islast=false;
									// Deletion changes the structure, so the trip is reserialized,
									// then the draft is saved.
									initView(true);
									saveDraft();
								}
							}).setNegativeButton("否", null).show();
				}
			});
			viewHolder.tripshowimage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the expanded row collapses it. Tapping another row closes any open
					// swipe and expands that row instead.
					if (CurrentPosition == position) {
						CurrentPosition = -1;
						pathView.initView(spotArrayList, verticalpathbar, false);
						myadapter.notifyDataSetChanged();
						UTil.initListViewHeight2(cutListView);
					} else {
						cutListView.restore();
						CurrentPosition = position;
						pathView.initView(spotArrayList, verticalpathbar, true);
						myadapter.notifyDataSetChanged();
						UTil.initListViewHeight2(cutListView);
					}
				}
			});
			String distancestring="";
			if (spotArrayList.get(position).getDistance() > 1000) {
				distancestring = element.getDistance() / 1000 + "";
			} else {
				float f = (float) element.getDistance() / 1000;
				distancestring = UTil.DecimalFormat(f) + "";
			}
			// Elements with this name are shown as a leg of travel, labelled by manner with the
			// distance. An unknown manner falls back to the walking label.
			if (element.getName().equals("途中")) {
				String manner=element.getManner();
				switch (manner) {
				case "SUBWAY":
					viewHolder.tv.setText("坐地铁      " +distancestring+ "km");
					break;
				case "BUS":
					viewHolder.tv.setText("坐公交      " +distancestring+ "km");
					break;
				case "CAR":
					viewHolder.tv.setText("驾车       " +distancestring+ "km");
					break;
					case "WALK":
						viewHolder.tv.setText("步行      " +distancestring+ "km");
						break;
					case "LINER":
						viewHolder.tv.setText("坐轮船      " +distancestring+ "km");
						break;
					case "PLANE":
						viewHolder.tv.setText("乘飞机      " +distancestring+ "km");
						break;
					case "TRAIN":
						viewHolder.tv.setText("坐火车      " +distancestring+ "km");
						break;
				case "BALLOON":
					viewHolder.tv.setText("乘热气球      " +distancestring+ "km");
					break;
					case "BICYCLE":
						viewHolder.tv.setText("骑自行车      " +distancestring+ "km");
						break;
					case "MOTORCYCLE":
						viewHolder.tv.setText("骑摩托      " +distancestring+ "km");
						break;
					default:
						viewHolder.tv.setText("步行      " +distancestring+ "km");
						break;
					}
					viewHolder.tv.setTextColor(getResources().getColor(R.color.mainbar_textcolor));
			} else {
				viewHolder.tv.setText(element.getName());
				viewHolder.tv.setTextColor(getResources().getColor(R.color.black));
			}
			return convertView;
		}
		/**
		 * Child views of one row, cached on the row through setTag.
		 */
		private class ViewHolder{
			TextView tv;
			TextView triptext;
			ImageView tripshowimage;
			ImageView  tripphoto;
			ImageView tripmood;
			ImageView  tripday;
			DragSortGridView tripgird;
			TextView insertsight;
			TextView deletesight;
			LinearLayout edittripitem;
		}
	}
}
