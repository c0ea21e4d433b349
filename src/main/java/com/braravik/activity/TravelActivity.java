/*
 * Drives a trip-recording map screen: it shows the user's position, records a route as key points,
 * and sends those points to a server in batches. Behaviour is organised as a state machine, where
 * a TravelStateController holds one TravelState (Original, Before, Record, Pause or End) and every
 * click, timer tick and map callback is delegated to it. Startup goes onCreate → initcontroll →
 * Original.initializeState, which loads the avatar marker; that load, or the later location
 * broadcast, then switches to Before or Record depending on whether a trip is already running. A
 * repeating timer refreshes distance and time and triggers uploads. HTTP replies enter one handler
 * chain keyed by request tag. Static fields hold key-point progress and test fixtures.
 */
package com.braravik.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.braravik.application.Myapplication;
import com.braravik.controll.InitKeyPointContentControll;
import com.braravik.controll.PositionController;
import com.braravik.controll.TravelController;
import com.braravik.controll.TripMapController;
import com.braravik.controll.ZoneController;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.AbstractHandlerFactory;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.DbPhoto;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.entity.SimpleKeypoint;
import com.braravik.entity.TCMarkerOptions;
import com.braravik.entity.TCPolylineOptions;
import com.braravik.entity.TestPhoto;
import com.braravik.entity.TripMap;
import com.braravik.inter.AbstractHandler;
import com.braravik.inter.Functionhandle;
import com.braravik.inter.TCMapView;
import com.braravik.inter.TCMarker;
import com.braravik.mapadapter.AmapViewAdapter;
import com.braravik.omapmobile.R;
import com.braravik.service.GPSLocationService;
import com.braravik.util.TCMapUtil;
import com.braravik.util.TimerUtil;
import com.braravik.util.UTil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Map screen whose views are injected by annotation; the TimerUtil.OnTimer callback supplies the
 * periodic tick that drives position, line and status updates.
 */
@ContentView(R.layout.tripping) public class TravelActivity extends BaseActivity
		implements TimerUtil.OnTimer {
	/**
	 * Loads the user's avatar into the inflated marker layout before the user marker is created.
	 */
	ImageLoader imageLoader;
	@ViewInject(R.id.mapview_line)
	LinearLayout mapview_line;
	/**
	 * Map abstraction created in onCreate; every state draws markers, polylines and camera moves
	 * through it, so it must exist before any state is initialized.
	 */
	private TCMapView tcmapView;
	TravelController travelController;
	PositionController positionController;
	private LocationReceiver locationReceiver;
	@ViewInject(R.id.tripingstartLine)
	LinearLayout tripingstartLine;
	@ViewInject(R.id.tripingroute)
	ImageView tripingroute;
	@ViewInject(R.id.travelstop)
	ImageView travelstop;
	@ViewInject(R.id.travelpause)
	ImageView travelpause;
	@ViewInject(R.id.tripingmood)
	RadioButton tripingmood;
	@ViewInject(R.id.tripingwatchroute)
	ImageView tripingwatchroute;
	@ViewInject(R.id.travelstatus)
	LinearLayout travelstatus;
	@ViewInject(R.id.tripinglocation)
	ImageView isFollowView;
	@ViewInject(R.id.tx_road)
	TextView tx_road;
	@ViewInject(R.id.tx_time)
	TextView tx_time;
	private TripMapController tripMapController;

	public static TripMap tripmap;
	/**
	 * Id of the last key point already accepted by the server; sendKeyPointToBack asks for points
	 * after it, and it is reset to 0 when a fresh trip begins.
	 */
	public static int keyPointId = 0;
	ZoneController zoneController;
	private TimerUtil UIUpdateTimer;
	public static int sumbitfail = 0;
	/**
	 * Test fixtures filled by iniDataHandler when istest is set; arrayKeypoints1 grows by one
	 * fixture per timer tick to simulate movement, with keypointcount as the next index.
	 */
	public static ArrayList<SimpleKeypoint> arrayKeypoints = new ArrayList<>();
	public static ArrayList<TestPhoto> arrayListphotos = new ArrayList<>();
	public static ArrayList<SimpleKeypoint> arrayKeypoints1 = new ArrayList<>();
	public static int handledPhotoNum = 0;
	public static boolean istest = false;
	public static int keypointcount = 0;

	private TravelStateController travelStateController;
	private TravelStateTable travelStateTable;

	/**
	 * Last key point at the moment of an upload, kept so the reply handler can advance keyPointId
	 * to it.
	 */
	KeyPoint keyPointlast;
	/**
	 * Created and registered at most once, on the first entry into Record, and unregistered in
	 * onDestroy only if it exists.
	 */
	MyCameraReceiver cameraReceiver;

	/**
	 * Handles replies tagged "getMarker". randomcode tags the latest zone query, so replies whose
	 * matchCode differs from it are stale and ignored; a reply with no matchCode is always
	 * accepted. Tapping a marker in the list opens its detail screen.
	 */
	AbstractHandler markerHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("getMarker",
			new Functionhandle() {
				@Override public void functionhandle(Object object) {
					JSONObject returnInfo = (JSONObject)object;
					if (returnInfo.getString("matchCode") == null || returnInfo.getString("matchCode").equals(randomcode)) {
						zoneController.dealBackData(returnInfo);
						zoneController.showMarkerList(new Functionhandle() {
							@Override public void functionhandle(Object object) {
								if (object != null) {
									String markerId = (String)object;
									Intent intent = new Intent(TravelActivity.this, SightDetailActivity.class);
									intent.putExtra("sightID", markerId);
									startActivity(intent);
								}
							}
						});
					}

				}
			}, null);

	/**
	 * Handles the reply to a key-point upload. It stores the returned trip map id so later uploads
	 * include it, then moves keyPointId to the point captured before sending, so the next batch
	 * starts after it.
	 */
	AbstractHandler keyPointHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("sendKeyPoint",
			new Functionhandle() {
				@Override public void functionhandle(Object object) {
					JSONObject returnInfo = (JSONObject)object;
					String tripMapID = returnInfo.getString("tripMapID");
					travelController.setTripMapID(tripMapID);
					if (keyPointlast != null) {
						keyPointId = keyPointlast.getId();
						travelController.setMiddleKeyPoint(keyPointlast, false);
					}
				}
			}, markerHandler);



	/**
	 * Last known user position; once created it is mostly updated in place through setLng/setLat
	 * rather than replaced.
	 */
	Loc currentPositon = null;
	TCMarker usersCurrentMarker;

	private boolean isWatchRoute = false;
	private boolean isShowFailGps = true;


	/**
	 * In test mode controller setup waits until the fixture request returns, and iniDataHandler
	 * then calls initcontroll; otherwise it runs immediately. The location receiver is registered
	 * here on every create, which is why onDestroy can unregister it without a check.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("Travel:onCreate");
		MobclickAgent.openActivityDurationTrack(false);
		tcMapUtil = new TCMapUtil();
		tcmapView = new AmapViewAdapter();
		// The map is created and sized before anything else because the states draw into it as
		// soon as they initialize.
		tcmapView.createMap(mapview_line, null, TravelActivity.this);
		tcmapView.onCreate(savedInstanceState);
		tcmapView.setMinZoom(17.5f);
		tcmapView.changeInfowindowAdapter();
		imageLoader = ImageLoader.getInstance();
		if (locationReceiver == null) {
			locationReceiver = new LocationReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.GPSLocation_RECEIVER");
		registerReceiver(locationReceiver, filter);

		if (istest) {
			basehttpsendUtil.sendHttpGet("http://app.example/tripMapAction!getKeyPointList?tripMapID=" + "56d818770cf2e9bb7fda2e0e",
					"testIniData");
		} else {
			initcontroll();
		}
	}

	/**
	 * Order matters: the zone, travel and position controllers must exist before the
	 * TravelStateController is built, because Original.initializeState uses all of them. The
	 * constructor only sets Original, so initializeState is called explicitly at the end.
	 */
	private void initcontroll() {
		zoneController = new ZoneController(basehttpsendUtil, tcmapView, this);
		travelController = TravelController.getInstance(getApplicationContext());
		// Restores the last uploaded key point id from the persisted controller, so a resumed trip
		// continues uploading where it stopped.
		keyPointId = travelController.getKeyPointId();
		boolean istravling = travelController.getIsTraveling();
		travelStateTable = new TravelStateTable();
		travelStateTable.setIstravling(istravling);
		travelStateTable.setFollow(true);
		travelStateTable.setIsoverAllView(false);
		// The map starts in non-travelling mode; the recording state sets up travelling visuals
		// itself.
		tcmapView.setIsTraveling(false);
		positionController = PositionController.getInstance(getApplicationContext());
		positionController.updataTSWithKPList();

		// In test mode previous records are wiped and the trip is forced to started, with the
		// simulated position placed on the second fixture.
		if (istest) {
			positionController.clearRecord();
			travelController.setStatus(true);
			GPSLocationService.currentPosition = new Loc(arrayKeypoints.get(1).getLnt(), arrayKeypoints.get(1).getLat());
			UTil.deleteTripmapFile("出行中");
		}
		travelStateController = new TravelStateController();
		travelStateController.getTravelState().initializeState();
	}

	/**
	 * Timer tick from UIUpdateTimer; ignored while the user is logged out, otherwise the current
	 * state decides what a tick means.
	 */
	@Override public void OnTimeOut() {
		if (UTil.isLogin(this)) {
			travelStateController.getTravelState().handleOnTimeOut();
		}
	}


	/**
	 * Sets a one-shot flag before moving the camera; the camera-change listener in initMapListener
	 * sees it, clears it and fits the view around the whole route.
	 */
	@Event(value ={ R.id.tripingroute }, type = View.OnClickListener.class)
	private void tripingrouteClick(View v) {
		MobclickAgent.onEvent(TravelActivity.this, "e33002");
		travelStateTable.setIsoverAllView(true);
		tcmapView.setCenter(currentPositon, 18);
	}

	/**
	 * Starting a trip from Before first asks the server whether the user may add a topic;
	 * canWriteHandler calls handleOnClickTS only on "YES". In other states the click goes straight
	 * to the state.
	 */
	@Event(value ={ R.id.tripingstartLine }, type = View.OnClickListener.class)
	private void clickistripingtv(View v) {
		if (travelStateController.getTravelState() instanceof Travelling_Before) {
			basehttpsendUtil.sendHttpGet(
					"http://app.example/userAction!canAddTopic?userID=" + UTil.getUserId(TravelActivity.this),
					"isCanWrite");
		} else {
			travelStateController.getTravelState().handleOnClickTS();
		}
	}

	@Event(value ={ R.id.travelstop }, type = View.OnClickListener.class)
	private void clicktravelstop(View v) {
		System.out.println("结束旅行" + travelController.getIsTraveling());
		travelStateController.getTravelState().handleOnClickStop();

	}

	@Event(value ={ R.id.travelpause }, type = View.OnClickListener.class)
	private void clicktravelstart(View v) {

		travelStateController.getTravelState().handleOnClickSorP();

	}

	/**
	 * Sends the map centre as "lat,lng"; a chosen place returns through onActivityResult with
	 * result code 1.
	 */
	@Event(value ={ R.id.tripingmood }, type = View.OnClickListener.class)
	private void clicktripingseach(View v) {
		Intent intent = new Intent(TravelActivity.this, TripingSeachActivity.class);
		intent.putExtra("latlon", tcmapView.getCenter().getLat() + "," + tcmapView.getCenter().getLng());
		startActivityForResult(intent, 0);
	}

	@Event(value ={ R.id.tripingwatchroute }, type = View.OnClickListener.class)
	private void clicktripingwatchroute(View v) {
		// Passes null, so states that use the context argument receive nothing; the map's own
		// route callback passes a real context.
		travelStateController.getTravelState().handleWatchRouteListener(null);
	}

	/**
	 * When a saved draft trip file exists and no trip is running, asks whether to keep editing it
	 * or delete it; the editor is opened with source 6.
	 */
	@Override protected void onResume() {
		super.onResume();
		tcmapView.onResume();
		MobclickAgent.onPageStart("p30001");
		if (!istest) {
			if (UTil.isExistTripmapFile("出行中") && !travelController.getIsTraveling()) {
				new AlertDialog.Builder(TravelActivity.this)
						.setTitle("您有一篇未发布的游记，是否继续编辑上一次的游记?")
						.setNeutralButton("不编辑",
								new DialogInterface.OnClickListener() {
									@Override public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										UTil.deleteTripmapFile("出行中");
									}
								})
						.setNegativeButton("继续编辑",
								new DialogInterface.OnClickListener() {
									@Override public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intent = new Intent();
										intent.setClass(TravelActivity.this, EditTripChangeActivity.class);
										intent.putExtra("source", 6);
										startActivity(intent);
									}
								})
						.show();
			}
		}
	}

	/**
	 * Location is only started here when no trip is running and the screen is not paused, since
	 * during a trip the service keeps tracking. Skipped in test mode, where the controllers may
	 * not exist yet.
	 */
	@Override protected void onStart() {
		super.onStart();
		if (!istest) {
			boolean isPauseState = travelStateController.getTravelState() instanceof Travelling_Pause;
			if (!travelController.getIsTraveling() && !isPauseState) {
				UTil.sendMessageToService(TravelActivity.this, "startLocation",
						"android.intent.action.TravelActivity_RECEIVER");
			}
		}
	}



	/**
	 * Shared view flags read by all states: isFollow means the camera tracks the user marker, and
	 * isoverAllView is the one-shot request to fit the whole route on the next camera change.
	 */
	private class TravelStateTable {  
		boolean istravling;
		boolean isFollow;
		boolean isoverAllView;
		
		private boolean istravling() {
			return istravling;
		}
		private void setIstravling(boolean istravling) {
			this.istravling = istravling;
		}
		private boolean isFollow() {
			return isFollow;
		}
		private void setFollow(boolean isFollow) {
			this.isFollow = isFollow;
		}
		private boolean isoverAllView() {
			return isoverAllView;
		}
		private void setIsoverAllView(boolean isoverAllView) {
			this.isoverAllView = isoverAllView;
		}
	}

	/**
	 * One method per event; a state that ignores an event leaves the method empty, so callers can
	 * always delegate without checking the state's type.
	 */
	public interface TravelState {
		public void initializeState();

		public void handleOnTimeOut();

		public void handleOnClickTS();

		public void handleOnClickSorP();

		public void handleOnClickStop();

		public void handleGuideClickListener(Object context);

		public void handleWatchRouteListener(Object context);
	}

	/**
	 * Holds the active state. Each switch builds a fresh state object and initializes it at once,
	 * so state classes keep no data between visits.
	 */
	public class TravelStateController {
		private TravelState travelState;

		public TravelState getTravelState() {
			return travelState;
		}

		public void setTravelState(TravelState travelState) {
			this.travelState = travelState;
		}

		public TravelStateController() {
			setTravelState(new Travelling_Original());
		}

		/**
		 * Example: switchTravelState("Travelling_Pause") replaces the state with a new
		 * Travelling_Pause and runs its initializeState, which shows the stop and pause buttons
		 * and redraws the route. An unknown name matches no case and leaves the current state
		 * unchanged.
		 */
		public void switchTravelState(String travelState) {
			switch (travelState) {
				case "Travelling_Original":
					setTravelState(new Travelling_Original());
					getTravelState().initializeState();
					break;
				case "Travelling_Pause":
					setTravelState(new Travelling_Pause());
					getTravelState().initializeState();
					break;
				case "Travelling_Before":
					setTravelState(new Travelling_Before());
					getTravelState().initializeState();
					break;
				case "Travelling_End":
					setTravelState(new Travelling_End());
					getTravelState().initializeState();
					break;
				case "Travelling_Record":
					setTravelState(new Travelling_Record());
					getTravelState().initializeState();
					break;
			}
		}
	}

	/**
	 * Entry state: resets a finished trip, hides the travel controls and creates the user marker,
	 * whose avatar load then moves on to Before or Record.
	 */
	public class Travelling_Original implements TravelState {

		/**
		 * Records are cleared only when no trip is running, so reopening the screen during a trip
		 * keeps its key points and upload progress.
		 */
		@Override public void initializeState() {
			if (!travelController.getIsTraveling()) {
				positionController.clearRecord();
				travelController.clearTravelstatus();
				zoneController.clear();
				// With count reset and maxCount at 2, timeOuttoUpdate uploads on every third tick:
				// count becomes 1, 2, 3, and 3 > 2 triggers sendKeyPointToBack and resets count to
				// 0.
				keyPointId = 0;
				count = 0;
				maxCount = 2;
			}
			checkGPS();
			tcmapView.initvalite();
			travelstatus.setVisibility(View.INVISIBLE);
			tripingstartLine.setVisibility(View.INVISIBLE);
			if (tripingroute.getVisibility() != View.INVISIBLE)
				tripingroute.setVisibility(View.INVISIBLE);
			if (tripingwatchroute.getVisibility() != View.INVISIBLE)
				tripingwatchroute.setVisibility(View.INVISIBLE);

			// Without a GPS fix the marker is placed at (0, 0) so it can still be created; later
			// fixes move it.
			if (GPSLocationService.currentPosition != null) {
				currentPositon = new Loc(GPSLocationService.currentPosition.getLng(),
						GPSLocationService.currentPosition.getLat());
			} else
				currentPositon = new Loc(0.00d, 0.00d);
			// Starts the asynchronous avatar load; its callbacks create the marker and choose the
			// next state, so the switch happens after this method returns.
			loadUIconAndCMarker(currentPositon);
			initMapListener();
			startTimer();
		}

		@Override public void handleOnTimeOut() {

		}

		@Override public void handleOnClickTS() {

		}

		@Override public void handleOnClickSorP() {

		}

		@Override public void handleOnClickStop() {

		}

		@Override public void handleGuideClickListener(Object context) {

		}

		@Override public void handleWatchRouteListener(Object context) {

		}

	}

	/**
	 * Ready-to-start state: the start button is clickable, the travel controls are hidden, and the
	 * marker tracks GPS until the user starts.
	 */
	public class Travelling_Before implements TravelState {

		@Override public void initializeState() {
			// Without a fix the state is first reset to Original, which reloads the marker and
			// waits for a location.
			if (GPSLocationService.currentPosition == null)
				travelStateController.switchTravelState("Travelling_Original");
			System.out.println("设置为false");
			travelController.setStatus(false);

			travelstatus.setVisibility(View.INVISIBLE);
			tripingroute.setVisibility(View.INVISIBLE);
			tripingwatchroute.setVisibility(View.INVISIBLE);
			travelstop.setVisibility(View.INVISIBLE);
			travelpause.setVisibility(View.INVISIBLE);
			travelpause.setBackgroundResource(R.drawable.selecttravelplay);

			if (tripingstartLine.getVisibility() != View.VISIBLE)
				tripingstartLine.setVisibility(View.VISIBLE);

			tripingstartLine.setBackgroundResource(R.drawable.tripingstart_click);
			tripingstartLine.setClickable(true);
			// The follow button is configured only when it becomes visible; while following it has
			// no click action, otherwise a click turns following back on and recentres on the
			// marker.
			if (isFollowView.getVisibility() != View.VISIBLE) {
				isFollowView.setVisibility(View.VISIBLE);
				if (travelStateTable.isFollow()) {
					isFollowView.setBackgroundResource(R.drawable.travellinglocation_enable);
					isFollowView.setOnClickListener(null);
				} else {
					isFollowView.setBackgroundResource(R.drawable.travellinglocation_disable);
					isFollowView.setOnClickListener(new OnClickListener() {
						@Override public void onClick(View arg0) {
							travelStateTable.setFollow(true);
							tcmapView.setCenter(usersCurrentMarker.getPosition(), travelController.getZoom());
						}
					});
				}
			}
			Loc loc = GPSLocationService.currentPosition;
			if (loc != null) {
				if (currentPositon == null) {
					currentPositon = new Loc(loc.getLng(), loc.getLat());
				} else {
					currentPositon.setLng(loc.getLng());
					currentPositon.setLat(loc.getLat());
				}
				// Moves the marker to the latest fix and centres on it at the stored zoom,
				// bringing the marker above other overlays.
				usersCurrentMarker.setPosition(currentPositon, "0");
				System.out.println("设置中心点");
				tcmapView.setCenter(usersCurrentMarker.getPosition(), travelController.getZoom());
				usersCurrentMarker.setTop();
			}
			tcmapView.setIsTraveling(false);
			// Before a trip starts the distance shown on the map is always zero.
			tcmapView.setDistance("0.00公里");
		}

		/**
		 * Each tick copies the service's latest fix into currentPositon. The marker and camera are
		 * touched only when the position changed, and the camera moves only if following is on and
		 * the point has left the visible area.
		 */
		@Override public void handleOnTimeOut() {
			Loc loc = GPSLocationService.currentPosition;
			if (loc != null) {
				Loc currentloc = new Loc(loc.getLng(), loc.getLat());
				if (currentPositon == null) {
					currentPositon = currentloc;
					if (usersCurrentMarker != null) {
						usersCurrentMarker.setPosition(currentPositon, "0");
						if (travelStateTable.isFollow()) {
							if ((!tcmapView.isVisible(currentPositon)))
								tcmapView.setCenter(currentPositon, travelController.getZoom());
						}
					}
				} else {
					if (!currentPositon.equals(currentloc)) {
						currentPositon.setLng(loc.getLng());
						currentPositon.setLat(loc.getLat());
						if (usersCurrentMarker != null) {
							usersCurrentMarker.setPosition(currentPositon, "0");
							if (travelStateTable.isFollow()) {
								if ((!tcmapView.isVisible(currentPositon))) {
									tcmapView.setCenter(currentPositon, travelController.getZoom());
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Starts recording: marks the trip active, stores the start time, saves a START key point
		 * at the current fix as both the first and the middle key point, enters Record, then
		 * broadcasts "travelling".
		 */
		@Override public void handleOnClickTS() {
			System.out.println("切换为记录状态");
			travelController.setStatus(true);
			travelController.setTravelTime(new Date());
			KeyPoint keyPoint = new KeyPoint(GPSLocationService.currentPosition, new Date(), 0);
			keyPoint.setType("START");

			positionController.insertKeyPoints(keyPoint);
			if (keyPoint != null) {
				travelController.setMiddleKeyPoint(keyPoint, true);
			}
			travelStateController.switchTravelState("Travelling_Record");
			Intent intent = new Intent();
			intent.setAction("android.intent.action.TravelActivity_RECEIVER");
			intent.putExtra("travelMessage", "travelling");
			sendBroadcast(intent);
		}

		@Override public void handleOnClickSorP() {

		}

		@Override public void handleOnClickStop() {

		}

		/**
		 * The first name is kept as destinationName, which the fallback navigation intent in
		 * guideLine uses as the destination label.
		 */
		@Override public void handleGuideClickListener(Object context) {
			LocInfo locInfo = (LocInfo)context;
			if (locInfo != null) {
			destinationName = locInfo.getNameList().get(0).getName();
				guideLine(locInfo);
			}
		}

		@Override public void handleWatchRouteListener(Object context) {


		}

	}


	/**
	 * Paused trip: the controls stay visible with a resume icon, the marker sits on the last
	 * recorded point and the full route is drawn; ticks still refresh time, distance and the
	 * upload counter.
	 */
	public class Travelling_Pause implements TravelState {

		@Override public void initializeState() {
			if (isFollowView.getVisibility() != View.VISIBLE) {
				isFollowView.setVisibility(View.VISIBLE);
				if (travelStateTable.isFollow()) {
					isFollowView.setBackgroundResource(R.drawable.travellinglocation_enable);
					isFollowView.setOnClickListener(null);
				} else {
					isFollowView.setBackgroundResource(R.drawable.travellinglocation_disable);
					isFollowView.setOnClickListener(new OnClickListener() {
						@Override public void onClick(View arg0) {
							travelStateTable.setFollow(true);
							tcmapView.setCenter(usersCurrentMarker.getPosition(), travelController.getZoom());
						}
					});
				}
			}
			if (tripingroute.getVisibility() != View.VISIBLE)
				tripingroute.setVisibility(View.VISIBLE);
			if (tripingwatchroute.getVisibility() != View.VISIBLE)
				tripingwatchroute.setVisibility(View.VISIBLE);

			tripingstartLine.setBackgroundResource(R.drawable.btn_map_start);
			tripingstartLine.setClickable(false);
			if (travelstop.getVisibility() != View.VISIBLE)
				travelstop.setVisibility(View.VISIBLE);
			if (travelpause.getVisibility() != View.VISIBLE)
				travelpause.setVisibility(View.VISIBLE);
			travelpause.setBackgroundResource(R.drawable.selecttravelpause);
			if (travelstatus.getVisibility() != View.VISIBLE)
				travelstatus.setVisibility(View.VISIBLE);
			// The marker goes to the last stored key point rather than the live fix, because
			// recording is paused.
			KeyPoint keyPoint = positionController.getLastKeyPoint();
			if (keyPoint != null) {
				if (currentPositon == null)
					currentPositon = new Loc(keyPoint.getPosition().getLng(), keyPoint.getPosition().getLat());
				else {
					currentPositon.setLng(keyPoint.getPosition().getLng());
					currentPositon.setLat(keyPoint.getPosition().getLat());
				}
				usersCurrentMarker.setPosition(currentPositon, "0");
				usersCurrentMarker.setTop();
			}
			drawAllLine();
		}

		@Override public void handleOnTimeOut() {
			timeOuttoUpdate();
		}

		@Override public void handleOnClickTS() {

		}

		/**
		 * Resuming tells the location service before switching, so Record's initializeState finds
		 * location running again.
		 */
		@Override public void handleOnClickSorP() {
			UTil.sendMessageToService(TravelActivity.this, "resumeLocation",
					"android.intent.action.TravelActivity_RECEIVER");
			travelStateController.switchTravelState("Travelling_Record");
		}

		/**
		 * After confirmation, a final key point is stored at the current fix and the summary
		 * screen opens with isEndTravel true; the neutral button just closes the dialog.
		 */
		@Override public void handleOnClickStop() {
			new AlertDialog.Builder(TravelActivity.this).setTitle("真的要结束旅程么？")
					.setNegativeButton("结束旅程", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface arg0, int arg1) {
							KeyPoint keyPoint = new KeyPoint(GPSLocationService.currentPosition, new Date(), 0);
							positionController.insertKeyPoints(keyPoint);
							jumbToTimeImageActivity(true);
						}
					}).setNeutralButton("继续记录", null).show();
		}

		@Override public void handleGuideClickListener(Object context) {
			LocInfo locInfo = (LocInfo)context;
			if (locInfo != null) {
				destinationName = locInfo.getNameList().get(0).getName();
				guideLine(locInfo);
			}
		}

		/**
		 * Stores the current fix as a key point so the route screen includes it, then opens the
		 * summary screen without ending the trip.
		 */
		@Override public void handleWatchRouteListener(Object context) {
			KeyPoint keyPoint = new KeyPoint(GPSLocationService.currentPosition, new Date(), 0);
			positionController.insertKeyPoints(keyPoint);
			jumbToTimeImageActivity(false);
		}

	}


	/**
	 * Active recording: the route grows from stored key points on each tick, the status panel
	 * updates, and new camera photos are watched.
	 */
	public class Travelling_Record implements TravelState {

		/**
		 * Runs on every entry into Record, including after resume, so it restores controls,
		 * markers and the route from the database each time.
		 */
		@Override public void initializeState() {
			if (isFollowView.getVisibility() != View.VISIBLE) {
				isFollowView.setVisibility(View.VISIBLE);
				if (travelStateTable.isFollow()) {
					isFollowView.setBackgroundResource(R.drawable.travellinglocation_enable);
					isFollowView.setOnClickListener(null);
				} else {
					isFollowView.setBackgroundResource(R.drawable.travellinglocation_disable);
					isFollowView.setOnClickListener(new OnClickListener() {
						@Override public void onClick(View arg0) {
							travelStateTable.setFollow(true);
							tcmapView.setCenter(usersCurrentMarker.getPosition(), travelController.getZoom());
						}
					});
				}
			}
			if (tripingroute.getVisibility() != View.VISIBLE)
				tripingroute.setVisibility(View.VISIBLE);
			if (tripingwatchroute.getVisibility() != View.VISIBLE)
				tripingwatchroute.setVisibility(View.VISIBLE);
			if (tripingstartLine.getVisibility() != View.VISIBLE)
				tripingstartLine.setVisibility(View.VISIBLE);

			tripingstartLine.setBackgroundResource(R.drawable.btn_map_start);
			tripingstartLine.setClickable(false);
			if (travelstop.getVisibility() != View.VISIBLE)
				travelstop.setVisibility(View.VISIBLE);
			if (travelpause.getVisibility() != View.VISIBLE)
				travelpause.setVisibility(View.VISIBLE);
			travelpause.setBackgroundResource(R.drawable.selecttravelplay);
			if (travelstatus.getVisibility() != View.VISIBLE)
				travelstatus.setVisibility(View.VISIBLE);
			// Recomputes the time and distance panel from the key point list before anything is
			// drawn.
			iniTravelStatus();
			KeyPoint keyPoint;
			if (istest) {
				keyPoint = new KeyPoint();
				keyPoint.setPosition(new Loc(arrayKeypoints.get(0).getLnt(), arrayKeypoints.get(0).getLat()));
			} else {
				// The first stored key point is shown as the START marker.
				keyPoint = positionController.getFirstKeyPoint();
			}
			if (keyPoint != null) {
				keyPoint.setType("START");
				tcmapView.addCustomMarker(keyPoint);
			}
			// The marker is placed on the last stored key point; if there is none it keeps the
			// current currentPositon.
			keyPoint = positionController.getLastKeyPoint();
			if (keyPoint != null) {
				if (currentPositon == null)
					currentPositon = new Loc(keyPoint.getPosition().getLng(), keyPoint.getPosition().getLat());
				else {
					currentPositon.setLng(keyPoint.getPosition().getLng());
					currentPositon.setLat(keyPoint.getPosition().getLat());
				}
			}
			usersCurrentMarker.setPosition(currentPositon, "0");
			tcmapView.setCenter(usersCurrentMarker.getPosition(), travelController.getZoom());
			usersCurrentMarker.setTop();
			drawAllLine();
			// The null check keeps the receiver from being registered twice when Record is entered
			// again after a pause.
			if (cameraReceiver == null) {
			cameraReceiver = new MyCameraReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.hardware.action.NEW_PICTURE");
			try {
				// Restricts the new-picture broadcast to image MIME types; a malformed type is
				// only logged and the receiver is still registered.
				filter.addDataType("image/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				e.printStackTrace();
			}
			registerReceiver(cameraReceiver, filter);
			}
			// Scans the media store in the background for photos newer than the last recorded one.
			updatePhotoToSqlite();
			startTimer();
			// Tells the location service that recording has started, after the UI is ready for its
			// updates.
			UTil.sendMessageToService(TravelActivity.this, "iniTravelRecord",
					"android.intent.action.TravelActivity_RECEIVER");
		}

		/**
		 * Each tick gets recent key points and moves the marker to the newest one. In normal mode
		 * getLastKeyPointList is read with element 0 as the newest; in test mode the list is
		 * rebuilt from fixtures and its last element is the newest. Test mode only advances while
		 * maxCount is below 3, so simulation stops while the summary screen is open.
		 */
		@Override public void handleOnTimeOut() {
			ArrayList<KeyPoint> keyPointList = null;
			if (istest) {
				if (maxCount < 3) {
					keyPointList = new ArrayList<>();
					// Locks the shared fixture list because the camera-change listener reads it to
					// build bounds.
					synchronized (arrayKeypoints1) {
						if (keypointcount < arrayKeypoints.size()) {
							arrayKeypoints1.add(arrayKeypoints.get(keypointcount));
							for (int i = 0; i < arrayKeypoints1.size(); i++) {
								// Each fixture is converted to a KeyPoint through a JSON round
								// trip, and its position is set explicitly from lat and lnt, since
								// the fixture's coordinate fields do not map onto the KeyPoint
								// position.
								KeyPoint keyPoint = JSON.toJavaObject((JSONObject) JSON.toJSON(arrayKeypoints1.get(i)),
										KeyPoint.class);
								keyPoint.setPosition(
										new Loc(arrayKeypoints1.get(i).getLnt(), arrayKeypoints1.get(i).getLat()));
								keyPointList.add(keyPoint);
							}
							if (keypointcount != arrayKeypoints.size() - 1) {
								keypointcount++;
							}
						}
					}
				}
			} else {
				keyPointList = positionController.getLastKeyPointList();
			}
			// Nothing is redrawn or counted when no new points arrived, so the upload counter only
			// advances on ticks that had data.
			if (keyPointList != null && keyPointList.size() > 0) {
				System.out.println("打印最后1个点," + keyPointList.get(0).getPosition().getLat() + ","
						+ keyPointList.get(0).getPosition().getLng());
				KeyPoint keyPoint;
				if (istest) {
					keyPoint = keyPointList.get(keyPointList.size() - 1);
				} else
					keyPoint = keyPointList.get(0);
				Loc currentloc = new Loc(keyPoint.getPosition().getLng(), keyPoint.getPosition().getLat());
				if (currentPositon == null) {
					currentPositon = currentloc;
					if (usersCurrentMarker != null) {
						usersCurrentMarker.setPosition(currentPositon, "0");
						if (travelStateTable.isFollow()) {
							if ((!tcmapView.isVisible(currentPositon)))
								tcmapView.setCenter(currentPositon, travelController.getZoom());
						}
					}
				} else {
					if (!currentPositon.equals(currentloc)) {
						currentPositon.setLng(keyPoint.getPosition().getLng());
						currentPositon.setLat(keyPoint.getPosition().getLat());
						if (usersCurrentMarker != null) {
							usersCurrentMarker.setPosition(currentPositon, "0");
							if (travelStateTable.isFollow()) {
								if ((!tcmapView.isVisible(currentPositon)))
									tcmapView.setCenter(currentPositon, travelController.getZoom());
							}
						}
					}
				}
				// Draws the returned points as a polyline, then refreshes the status and upload
				// counter on the handler.
				drawLine(keyPointList);
				timeOuttoUpdate();
			}
		}

		@Override public void handleOnClickTS() {

		}

		/**
		 * Pausing broadcasts "stopLocation", switches to Pause, and then asks the service to pause
		 * location.
		 */
		@Override public void handleOnClickSorP() {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.TravelActivity_RECEIVER");
			intent.putExtra("travelMessage", "stopLocation");
			sendBroadcast(intent);
			travelStateController.switchTravelState("Travelling_Pause");
			UTil.sendMessageToService(TravelActivity.this, "pauseLocation",
					"android.intent.action.TravelActivity_RECEIVER");
		}

		@Override public void handleOnClickStop() {
			new AlertDialog.Builder(TravelActivity.this).setTitle("真的要结束旅程么？")
					.setNegativeButton("结束旅程", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface arg0, int arg1) {
							KeyPoint keyPoint = new KeyPoint(GPSLocationService.currentPosition, new Date(), 0);
							positionController.insertKeyPoints(keyPoint);
							jumbToTimeImageActivity(true);
						}
					}).setNeutralButton("继续记录", null).show();
		}

		@Override public void handleGuideClickListener(Object context) {
			LocInfo locInfo = (LocInfo)context;
			if (locInfo != null) {
				destinationName = locInfo.getNameList().get(0).getName();
				guideLine(locInfo);
			}
		}

		@Override public void handleWatchRouteListener(Object context) {
			KeyPoint keyPoint = new KeyPoint(GPSLocationService.currentPosition, new Date(), 0);
			positionController.insertKeyPoints(keyPoint);
			jumbToTimeImageActivity(false);
		}

	}


	/**
	 * Terminal state: entering it opens the summary screen as the end of the trip; every other
	 * event is ignored.
	 */
	public class Travelling_End implements TravelState {

		@Override public void initializeState() {
			jumbToTimeImageActivity(true);

		}

		@Override public void handleOnTimeOut() {
		}

		@Override public void handleOnClickTS() {

		}

		@Override public void handleOnClickSorP() {

		}

		@Override public void handleOnClickStop() {

		}

		@Override public void handleGuideClickListener(Object context) {

		}

		@Override public void handleWatchRouteListener(Object context) {

		}

	}


	/**
	 * Upload counter and threshold used by timeOuttoUpdate: an upload happens when count exceeds
	 * maxCount. States set maxCount to 2, opening the summary screen sets it to Integer.MAX_VALUE
	 * to hold uploads, and returning restores 2.
	 */
	int count = 0;
	int maxCount = 40;




	/**
	 * Tag of the newest zone marker query; each camera move or search result sets a new
	 * six-character value so markerHandler can discard older replies.
	 */
	private String randomcode = "000001";
	/**
	 * Screen corners from (0, 0) to the phone's width and height, passed as the area for zone
	 * marker queries.
	 */
	Point[] points;

	/**
	 * Location is stopped when leaving the screen only if no trip is running; during a trip
	 * tracking continues in the background.
	 */
	@Override protected void onPause() {
		super.onPause();
		tcmapView.onPause();
		isShowFailGps = false;
		MobclickAgent.onPageEnd("p30001");
		if (!travelController.getIsTraveling()) {
			UTil.sendMessageToService(TravelActivity.this, "stopLocation",
					"android.intent.action.TravelActivity_RECEIVER");
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		tcmapView.onSaveInstanceState(outState);
	}

	/**
	 * Back switches the parent tab host to its first tab instead of finishing; this needs the
	 * activity to be hosted in a TabActivity.
	 */
	public void onBackPressed() {
		((TabActivity)TravelActivity.this.getParent()).getTabHost().setCurrentTab(0);
	}

	/**
	 * Releases receivers, map and timer before the superclass call; the camera receiver exists
	 * only if Record was ever entered.
	 */
	@Override protected void onDestroy() {
		unregisterReceiver(locationReceiver);
		if (cameraReceiver != null)
			unregisterReceiver(cameraReceiver);
		tcmapView.onDestroy();
		if (UIUpdateTimer != null)
			UIUpdateTimer.StopTimer();
		super.onDestroy();
	}

	/**
	 * Posted to the base activity's handler so the status views change on its thread. Example with
	 * maxCount 2: ticks 1 and 2 only refresh, tick 3 also uploads.
	 */
	private void timeOuttoUpdate() {
		handler.post(new Runnable() {
			@Override public void run() {
				setTravelStatues();
				count++;
				if (count > maxCount) {
					count = 0;
					sendKeyPointToBack();
				}
			}
		});
	}


	/**
	 * Request code 0 serves both the search and the summary screen, so the result code tells them
	 * apart: 1 carries a searched Loc, and 2 or 3 come back from the summary screen. Watch route
	 * is re-enabled here because jumbToTimeImageActivity disabled it.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		tripingwatchroute.setClickable(true);
		travelController.setStatus(travelController.getIsTraveling());
		if (resultCode == 1) {
			Loc loc = (Loc)data.getSerializableExtra("loc");
			if (loc != null) {
				tcmapView.setCenter(loc, travelController.getZoom());
				// A search result recentres the map and reloads zone markers for the whole screen
				// under a new query tag.
				points = new Point[] { new Point(0, 0), new Point(Myapplication.Phone_width, Myapplication.Phone_Height) };
				randomcode = UUID.randomUUID().toString().substring(0, 6);
				zoneController.getZoneMarkerList(points, "", randomcode);
			}
		} else if (resultCode == 2 || resultCode == 3) {
			// Uploads resume every third tick after the summary screen closes.
			maxCount = 2;
			if (data != null && data.getBooleanExtra("isEndTravel", false)) {

				// The marker reference is dropped so the location receiver will not move it until
				// Original rebuilds it.
				usersCurrentMarker = null;

				Intent intent = new Intent();
				intent.setAction("android.intent.action.TravelActivity_RECEIVER");
				intent.putExtra("travelMessage", "Before_travel");
				sendBroadcast(intent);
				travelController.setStatus(false);
				// An ended trip returns to Original, which clears the records now that the
				// travelling status is false.
				travelStateController.switchTravelState("Travelling_Original");

			}
		}
	}

	/**
	 * Runs only with network access and outside test mode, and only when there are points after
	 * keyPointId. Values and field names go in two parallel lists whose order must match. The trip
	 * map id is added only once known: the first upload goes without it, keyPointHandler stores
	 * the returned id, and later uploads include it.
	 */
	private void sendKeyPointToBack() {
		if (UTil.isconnected(getApplicationContext()) && !istest) {
			ArrayList<SimpleKeypoint> keyPoints = positionController.getMiddleKeyPointList(keyPointId);
			// Captured before sending, so keyPointHandler can advance keyPointId even if more
			// points are recorded while the request is in flight.
			keyPointlast = positionController.getLastKeyPoint();
			if (keyPointlast != null
					&& keyPoints != null && keyPoints.size() > 0) {
				InitKeyPointContentControll contentControll = new InitKeyPointContentControll(
						keyPoints, this);
				// Prepares the selected points with InitKeyPointContentControll before they are
				// serialized into the request.
				contentControll.init();
				ArrayList<String> json = new ArrayList<>();
				json.add(JSON.toJSONString(keyPoints));
				json.add(UTil.getUserId(this));
				json.add("1.2");
				ArrayList<String> key = new ArrayList<>();
				key.add("keyPointList");
				key.add("userID");
				key.add("versionID");
				String tripMapID = travelController.getTripMapId();
				if (tripMapID != null && !tripMapID.equals("")) {
					json.add(tripMapID);
					key.add("tripMapID");
				}
				basehttpsendUtil.sendHttpPost("http://app.example/tripMapAction!saveKeyPoints"
						, json, "sendKeyPoint", key);
			}
		}
	}


	/**
	 * Runs on a worker thread. It compares every image in external storage with the modification
	 * time of the last recorded photo's file, and stores each newer image as a new photo record
	 * with type 0. Nothing is scanned when there is no recorded photo, and the cursor is closed in
	 * either case.
	 */
	private void updatePhotoToSqlite() {
		new Thread(new Runnable() {

			@Override public void run() {
				DBRawHelper dbrawhelper = DBRawHelper.getInstance(TravelActivity.this);
				Uri originalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = TravelActivity.this.getContentResolver().query(originalUri, projection, null, null,
						null);
				DbPhoto dbphoto = dbrawhelper.getRecordPhotoToDbPhoto();
				if (cursor != null&&dbphoto!=null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
						File file = new File(data);
						File filedb = new File(dbphoto.getFilePath());
						// Example: the recorded photo file was modified at 1000 and an image at
						// 1500, so 1000 < 1500 and the image is inserted with time 1500.
						if (filedb.lastModified() < file.lastModified()) {
							System.out.println(data + ":" + dbphoto.getFilePath());
							DbPhoto newPhoto = new DbPhoto();
							newPhoto.setTime(file.lastModified());
							newPhoto.setFilePath(data);
							newPhoto.setPhotoType(0);
							dbrawhelper.insertRecordPhoto(newPhoto);
						}
						cursor.moveToNext();
					}
				}
				if (cursor != null)
					cursor.close();
			}
		}).start();
	}

	TCMapUtil tcMapUtil;


	/**
	 * Offers to open the system GPS settings when GPS is off; declining just closes the dialog.
	 */
	private void checkGPS() {
		if (!tcMapUtil.isGPSEnable(this)) {
			new AlertDialog.Builder(this).setTitle("您还没有打开GPS定位设备，要打开吗？")
					.setNegativeButton("是", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							tcMapUtil.openGPSSetting(TravelActivity.this);
						}
					}).setNeutralButton("否", null).show();
		}
	}


	/**
	 * Removes any old marker, inflates the marker layout and loads the saved avatar URL into it.
	 * Success and failure behave the same: they create the marker, and then either ask the service
	 * to start pre-trip location when there is no fix yet (the location broadcast finishes the
	 * switch later), or go straight to Record or Before depending on whether a trip is running.
	 */
	private void loadUIconAndCMarker(final Loc loc) {
		if (usersCurrentMarker != null) {
			usersCurrentMarker.delMarker();
			usersCurrentMarker = null;
		}
		if (usersCurrentMarker == null) {
			SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
			String iconUrl = sp.getString("usericon", "");
			userMarkView = LayoutInflater.from(TravelActivity.this).inflate(R.layout.marker, null);
			ImageView image = (ImageView)userMarkView.findViewById(R.id.tripingself);
			imageLoader.displayImage(iconUrl, image, Myapplication.getSinstance().getOptions(30, R.drawable.loadicon),
					new ImageLoadingListener() {
						@Override public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							createUserMarker();
							if (GPSLocationService.currentPosition == null) {
								UTil.sendMessageToService(TravelActivity.this, "iniTravelBefore",
										"android.intent.action.TravelActivity_RECEIVER");
							} else {
								boolean istravling = travelController.getIsTraveling();
								if (istravling) {
									System.out.println("第一次定位成功，且进入旅行记录状态！！！！！！！！！！," + istravling);
									travelStateController.switchTravelState("Travelling_Record");
								} else {
									System.out.println("第一次定位成功，且进入旅行前状态！！！！！！！！！！," + istravling);
									travelStateController.switchTravelState("Travelling_Before");
								}
							}
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							createUserMarker();
							if (GPSLocationService.currentPosition == null) {
								UTil.sendMessageToService(TravelActivity.this, "iniTravelBefore",
										"android.intent.action.TravelActivity_RECEIVER");
							} else {
								boolean istravling = travelController.getIsTraveling();
								if (istravling) {
									System.out.println("第一次定位成功，且进入旅行记录状态！！！！！！！！！！," + istravling);
									travelStateController.switchTravelState("Travelling_Record");
								} else {
									System.out.println("第一次定位成功，且进入旅行前状态！！！！！！！！！！," + istravling);
									travelStateController.switchTravelState("Travelling_Before");
								}
							}
						}

						@Override public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		}
	}

	View userMarkView;

	/**
	 * Uses currentPositon and the inflated userMarkView, so it must run after loadUIconAndCMarker
	 * has inflated the view.
	 */
	private void createUserMarker() {
		TCMarkerOptions markerOptions = new TCMarkerOptions();
		markerOptions.setLoc(currentPositon);
		markerOptions.setView(userMarkView);
		usersCurrentMarker = tcmapView.addUserMarker(markerOptions);
	}

	/**
	 * Redraws the full stored route; nothing is drawn when there are no key points.
	 */
	private void drawAllLine() {
		TCPolylineOptions tcPolylineOptions = new TCPolylineOptions();
		ArrayList<Loc> arrayList = new ArrayList<>();
		for (KeyPoint keyPoint : positionController.getKeyPointList()) {
			arrayList.add(keyPoint.getPosition());
		}
		if (positionController.getKeyPointList().size() > 0) {
			tcPolylineOptions.setPath(arrayList);
			tcmapView.drawPolyline(tcPolylineOptions);
		}
	}

	/**
	 * Draws exactly the given points, with no empty check; callers check the list first.
	 */
	private void drawLine(ArrayList<KeyPoint> keyPointList) {
		TCPolylineOptions tcPolylineOptions = new TCPolylineOptions();
		ArrayList<Loc> arrayList = new ArrayList<>();
		for (KeyPoint keyPoint : keyPointList) {
			arrayList.add(keyPoint.getPosition());
		}
		tcPolylineOptions.setPath(arrayList);
		tcmapView.drawPolyline(tcPolylineOptions);
	}


	/**
	 * Following stays on only when the map centre equals the marker position exactly. Otherwise
	 * following is turned off and the button gets a click action that turns it back on and
	 * recentres.
	 */
	private void isLocationCenter() {
		if (tcmapView.getCenter().equals(usersCurrentMarker.getPosition())) {
			isFollowView.setBackgroundResource(R.drawable.travellinglocation_disable);
			isFollowView.setOnClickListener(null);
			travelStateTable.setFollow(true);
		} else {
			travelStateTable.setFollow(false);
			isFollowView.setBackgroundResource(R.drawable.travellinglocation_enable);
			isFollowView.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View arg0) {
						travelStateTable.setFollow(true);
						tcmapView.setCenter(usersCurrentMarker.getPosition(), travelController.getZoom());
					}
				});
		}
	}

	/**
	 * Binds map callbacks by event name. Guide and watch-route events go to the current state, so
	 * their effect changes with the state.
	 */
	private void initMapListener() {
		tcmapView.bind("onSightClickListener", new Functionhandle() {
				@Override public void functionhandle(Object object) {
					LocInfo locInfo = (LocInfo)object;
					if (locInfo != null)
						startActivity(new Intent(TravelActivity.this, SightDetailActivity.class)
								.putExtra("sightID", locInfo.getLocID()));
				}
			});
		tcmapView.bind("OnMapClickListenser", null);

		tcmapView.bind("OnCameraChangeListenser", new Functionhandle() {

				@Override public void functionhandle(Object object) {
					// Consumes the one-shot overview request set by tripingrouteClick and fits the
					// camera around all key points, or around the simulated points in test mode.
					if (travelStateTable.isoverAllView) {
						travelStateTable.setIsoverAllView(false);
						if (istest) {
							ArrayList<KeyPoint> keyPoints = new ArrayList<>();
							for (int i = 0; i < arrayKeypoints1.size(); i++) {
								KeyPoint keyPoint = JSON.toJavaObject((JSONObject) JSON.toJSON(arrayKeypoints1.get(i)),
										KeyPoint.class);
								keyPoint.setPosition(
										new Loc(arrayKeypoints1.get(i).getLnt(), arrayKeypoints1.get(i).getLat()));
								keyPoints.add(keyPoint);
							}
							tcmapView.buildBounds(keyPoints);
						} else
						tcmapView.buildBounds(positionController.getKeyPointList());
					}

					points = new Point[]
							{ new Point(0, 0), new Point(Myapplication.Phone_width, Myapplication.Phone_Height) };
					// Every camera change reloads zone markers under a new tag, so only the newest
					// reply is shown.
					randomcode = UUID.randomUUID().toString().substring(0, 6);
					zoneController.getZoneMarkerList(points, "", randomcode);
					if (usersCurrentMarker != null) {
						isLocationCenter();
					}
				}
			});
		tcmapView.bind("onGuideClickListener", new Functionhandle() {
			@Override public void functionhandle(Object context) {
				travelStateController.getTravelState().handleGuideClickListener(context);
			}
		});
		tcmapView.bind("onClickWatchRouteListener", new Functionhandle() {

				@Override public void functionhandle(Object context) {
					travelStateController.getTravelState().handleWatchRouteListener(context);
				}
			});
	}


	/**
	 * Receives location broadcasts from the service. Expects extras on the intent, since getExtras
	 * is read without a check.
	 */
	private class LocationReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			boolean location = intent.getExtras().getBoolean("location");
			// Before the user marker exists, the icon's loading switches the state once it has made it.
			if (location && usersCurrentMarker != null) {
				boolean istravling = travelController.getIsTraveling();
				if (istravling) {
					System.out.println("第一次定位成功，且进入旅行记录状态！！！！！！！！！！," + istravling);
					travelStateController.switchTravelState("Travelling_Record");
				} else {
					System.out.println("第一次定位成功，且进入旅行前状态！！！！！！！！！！," + istravling);
					travelStateController.switchTravelState("Travelling_Before");
				}
			}
			// While the marker exists, each broadcast moves it to the service's current position
			// and centres the map there with zoom 0.
			if (usersCurrentMarker != null) {
				usersCurrentMarker.setPosition(GPSLocationService.currentPosition, null);
				tcmapView.setCenter(GPSLocationService.currentPosition, 0);
			}
		}
	}



	/**
	 * Builds a route request from currentPositon to the place, aimed at one external navigation
	 * package. If starting it throws, a second intent in intent-URI form targets another map
	 * package. If that also throws, a toast asks the user to install a navigation app. A place
	 * without coordinates shows a toast and stops.
	 */
	private void guideLine(final LocInfo locInfo) {
		System.out.println("daohang");
		try {
			if (locInfo != null) {
				if (locInfo.getALoc() == null) {
					UTil.showToast(TravelActivity.this, "坐标未获取");
					return;

				}
			}
			// Start coordinates come from currentPositon and destination coordinates from getBLoc,
			// with the first name as the destination label.
			Intent intent = new Intent("android.intent.action.VIEW",
					android.net.Uri.parse("androidamap://route?sourceApplication=" + "com.braravik.omapmobile" + "&slat="
							+ currentPositon.getLat() + "&slon=" + currentPositon.getLng() + "&sname=" + "当前位置"
							+ "&dlat=" + locInfo.getBLoc().getLat() + "&dlon=" + locInfo.getBLoc().getLng() + "&dname="
							+ locInfo.getNameList().get(0).getName() + "&dev=" + "0" + "&m=" + "0" + "&t=" + "4"));
			// Setting the package makes startActivity throw when that app is absent, which is what
			// sends control to the fallback.
			intent.setPackage("com.autonavi.minimap");
			startActivity(intent);
			tcmapView.hiddenInfoWindow();
		} catch (Exception e) {
			try {
				if (locInfo != null) {
					if (locInfo.getBLoc() == null) {
						UTil.showToast(TravelActivity.this, "坐标未获取");
						return;
					}
				}
				Intent baiduIntent = Intent.getIntent(

				"intent://map/direction?origin=latlng:" + currentPositon.getLat() + "," + currentPositon.getLng()
						+ "|name:当前位置&destination=latlng:" + locInfo.getBLoc().getLat() + ","
						+ locInfo.getBLoc().getLng() + "|name:" + destinationName
						+

						"&mode=driving&src=com.braravik.omapmobile#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				startActivity(baiduIntent);
				tcmapView.hiddenInfoWindow();
			} catch (Exception ex) {
				UTil.showToast(TravelActivity.this, "请安装导航插件！");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Destination label for the fallback intent, set by the states before they call guideLine.
	 */
	String destinationName = "";


	/**
	 * Opens the summary screen for the route so far. The watch-route button is disabled and
	 * uploads held until onActivityResult restores them. The key point id sent is the larger of
	 * the local and stored ids: local 12 and stored 15 send 15, local 20 sends 20. If there are no
	 * key points, the method returns without opening anything.
	 */
	private void jumbToTimeImageActivity(boolean isEndTravel) {
		tripingwatchroute.setClickable(false);
		maxCount = Integer.MAX_VALUE;

		long middleTime = travelController.getMiddleTime();
		Intent intent = new Intent(TravelActivity.this, TimeImageActivity.class);
		if (keyPointId <= travelController.getKeyPointId()) {
			intent.putExtra("keypointID", travelController.getKeyPointId());
		} else {
			intent.putExtra("keypointID", keyPointId);
		}
		intent.putExtra("isEndTravel", isEndTravel);
		intent.putExtra("middleTime", middleTime);
		if (istest) {
			intent.putExtra("StartKeyPointID", keyPointId);
		} else
			intent.putExtra("StartKeyPointID", travelController.getStartKeyPointID());
		intent.putExtra("StartKeyPointID", travelController.getStartKeyPointID());
		if (positionController.getKeyPointList().size() == 0) {
			System.out.println("关键点数据库为空！！！！！！！！！");
			return;
		} else {
			KeyPoint keyPoint = positionController.getLastKeyPoint();
			if (keyPoint == null) {
				System.out.println("11关键点数据库为空！！！！！！！！！");
				return;
			} else {
				if (istest) {
					int i = keypointcount - 1 >= 0 ? keypointcount - 1 : 0;
					keyPointId = arrayKeypoints.get(i).getId();
				} else
					keyPointId = keyPoint.getId();
				// The last point becomes the middle key point and the new start id, so the next
				// summary begins after it.
				travelController.setMiddleKeyPoint(keyPoint, true);
				travelController.setStartKeyPointID(keyPointId);
				intent.putExtra("LastTime", travelController.getMiddleTime());
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Recomputes the trip status from the stored key points, then writes it to the views.
	 */
	private void iniTravelStatus() {
		positionController.updataTSWithKPList();
		setTimeandTravelmileage();
	}


	/**
	 * Writes distance and time with their unit text in a smaller size of 10 × Myapplication.rt
	 * pixels. The span covers all of "  km" and "min" but only the letter of "d " and "h ".
	 * getTravelTime must return day, hour and minute in that order. The distance is also set on
	 * the user marker, so the marker must exist.
	 */
	private void setTimeandTravelmileage() {
		String travelMileageString = positionController.getTravelMileage();
		int size = (int)(10 * Myapplication.rt);
		SpannableString kmUnit = new SpannableString("  km");
		kmUnit.setSpan(new AbsoluteSizeSpan(size), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tx_road.setText(travelMileageString);
		tx_road.append(kmUnit);
		usersCurrentMarker.setObject(travelMileageString + "km");
		String[] travelTimeString = positionController.getTravelTime();
		SpannableString dayUnit = new SpannableString("d ");
		dayUnit.setSpan(new AbsoluteSizeSpan(size), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		SpannableString hourUnit = new SpannableString("h ");
		hourUnit.setSpan(new AbsoluteSizeSpan(size), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		SpannableString minuteUnit = new SpannableString("min");
		minuteUnit.setSpan(new AbsoluteSizeSpan(size), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tx_time.setText(travelTimeString[0]);
		tx_time.append(dayUnit);
		tx_time.append(travelTimeString[1]);
		tx_time.append(hourUnit);
		tx_time.append(travelTimeString[2]);
		tx_time.append(minuteUnit);
	}


	/**
	 * Elapsed time is now minus the stored start time; without a start time, start is taken as
	 * now, so elapsed is 0. Example: start 1000, now 4000 gives 3000 in the units of
	 * UTil.ChangeDate2Long.
	 */
	private void setTravelStatues() {
		positionController.getTravelMileage();
		Date nowDate = new Date();
		Long nowDateLong = UTil.ChangeDate2Long(nowDate);
		Long travelStartTimeLong = travelController.getTravelStartTime();
		if (travelStartTimeLong == null)
			travelStartTimeLong = nowDateLong;
		positionController.setTravelTime(nowDateLong - travelStartTimeLong);
		setTimeandTravelmileage();
	}

	/**
	 * The first call builds the timer with initSchedule(1000, 15 * 1000) and starts it; later
	 * calls from Original or Record only resume it, so at most one timer exists per activity.
	 */
	private void startTimer() {
		if (UIUpdateTimer == null) {
			UIUpdateTimer = new TimerUtil();
			UIUpdateTimer.setOnTimer(this);
			UIUpdateTimer.initSchedule(1000, 15 * 1000);
			UIUpdateTimer.startTimer();
		} else {
			UIUpdateTimer.resumeTask();
		}
	}

	/**
	 * Every successful reply carries its payload as a "returnInfo" string, parsed here into a
	 * JSONObject that replaces the request's object. The request then enters canWriteHandler,
	 * which links through its last argument to iniDataHandler, keyPointHandler and markerHandler,
	 * each handling its own tag.
	 */
	@Override public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		JSONObject returnInfo = JSON.parseObject(((JSONObject)abstractRequest.getObject()).get("returnInfo").toString());
		abstractRequest.setObject(returnInfo);
		canWriteHandler.handleRequest(abstractRequest);
	}

	@Override public void handlerFailHttp(AbstractRequest abstractRequest) {
	}

	/**
	 * Test-mode startup: copies the fetched key points and photos into the static fixture lists,
	 * then runs the controller setup that onCreate skipped.
	 */
	AbstractHandler iniDataHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("testIniData",
			new Functionhandle() {
				@Override public void functionhandle(Object object) {
					JSONObject returnInfo = (JSONObject)object;
					JSONArray jsonarraykeypoints = returnInfo.getJSONArray("keyPointList");
					JSONArray jsonarrayphotoList = returnInfo.getJSONArray("photoList");
					for (Object object2 : jsonarraykeypoints) {
						JSONObject jsonkey = (JSONObject)object2;
						SimpleKeypoint keyPoint = JSON.toJavaObject(jsonkey, SimpleKeypoint.class);
						// Coordinates are copied by hand from "lat" and "lng" because the fixture
						// stores longitude in a field named lnt.
						keyPoint.setLat(jsonkey.getDoubleValue("lat"));
						keyPoint.setLnt(jsonkey.getDoubleValue("lng"));
						keyPoint.setNum(0);
						arrayKeypoints.add(keyPoint);
					}
					for (Object object3 : jsonarrayphotoList) {
						JSONObject jsonPhoto = (JSONObject)object3;
						TestPhoto photo = JSON.toJavaObject(jsonPhoto, TestPhoto.class);
						arrayListphotos.add(photo);
					}
					initcontroll();
				}
			}, keyPointHandler);

	/**
	 * Permission reply for starting a trip: "YES" starts recording through the current state; any
	 * other value shows a dialog that cannot be dismissed by back, and its button switches the
	 * parent tab host to tab 3.
	 */
	AbstractHandler canWriteHandler = AbstractHandlerFactory.getInstance().getAbstractHandler("isCanWrite",
			new Functionhandle() {
				@Override public void functionhandle(Object object) {
					JSONObject jsonObject = (JSONObject)object;
					if (jsonObject.getString("canAddTopic").equals("YES")) {
						travelStateController.getTravelState().handleOnClickTS();
					} else {
						new AlertDialog.Builder(TravelActivity.this).setMessage("您原主题下的游记星数少于8颗,与好友进行互动即可新增游记")
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										@Override public void onClick(DialogInterface dialog, int which) {
											((TabActivity)TravelActivity.this.getParent()).getTabHost().setCurrentTab(3);
										}
									}).setCancelable(false).show();
					}
				}
			}, iniDataHandler);

}
