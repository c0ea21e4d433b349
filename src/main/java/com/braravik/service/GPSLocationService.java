/*
 * Keeps a TCLocation adapter running as directed by string commands, and turns its fixes into a
 * shared current position and, while recording, stored key points. Commands arrive by broadcast or
 * by the start intent and both go through handle, which sets the isRecording and isWaitFirstFix
 * flags and starts or stops the adapter. Each fix goes through onFix, which updates
 * currentPosition, sends a one-time "location" broadcast after "iniTravelBefore", and, only while
 * recording during an active trip, appends a key point through PositionController. Key points are
 * spaced at least MIN_DISTANCE metres apart.
 */
package com.braravik.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.braravik.controll.PositionController;
import com.braravik.controll.TravelController;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.inter.TCLocation;
import com.braravik.mapadapter.ALocationAdapter;
import com.braravik.util.UTil;

import java.util.Date;

/**
 * 旅行定位服务。
 * 命令：广播"android.intent.action.TravelActivity_RECEIVER"的String extra "cmd"
 * （或启动本服务的Intent带"cmd"）；TravelActivity另发的"travelMessage"也在这里处理。
 * 定位结果放在currentPosition；记录中（iniTravelRecord/resumeLocation之后）把
 * 经过漂移过滤的点作为关键点写入tc_keyPoint，TravelActivity定时从数据库读取。
 */
public class GPSLocationService extends Service {
	public static final String ACTION = "android.intent.action.TravelActivity_RECEIVER";
	/**
	 * Passed as the second argument of every activate call, so all start commands request the same
	 * 5000 interval.
	 */
	private static final long INTERVAL = 5000;
	// 与上一个关键点相距不足此米数的点不记录
	private static final double MIN_DISTANCE = 10;
	/**
	 * Static so other components can read the latest fix without binding; it is null until the
	 * first fix and is overwritten by every fix, confirmed or not.
	 */
	public static Loc currentPosition;

	private TCLocation location;
	private boolean isRecording = false;
	private boolean isWaitFirstFix = false;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handle(intent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		location = new ALocationAdapter(getApplicationContext());
		location.setOnLocationChanged(new TCLocation.OnLocationChanged() {
			// ALocationAdapter传入(经度, 纬度, 速度, 是否为过滤后确认的点, 定位来源)
			@Override
			public void success(double longitude, double latitude, float speed, boolean isConfirmed, String provider) {
				onFix(new Loc(longitude, latitude), speed, isConfirmed);
			}

			@Override
			public void failed() {
			}
		});
		// Registered here and removed in onDestroy, so broadcast commands only take effect while
		// the service exists.
		registerReceiver(receiver, new IntentFilter(ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			handle(intent);
		}
		// START_STICKY lets the system restart the service with a null intent, which is why
		// onStartCommand checks for null before calling handle.
		return START_STICKY;
	}

	private void handle(Intent intent) {
		String cmd = intent.getStringExtra("cmd");
		if (cmd == null) {
			// "cmd" wins when both extras are present; an intent carrying neither, or an unknown
			// value, leaves the state untouched.
			cmd = intent.getStringExtra("travelMessage");
		}
		if (cmd == null) {
			return;
		}
		switch (cmd) {
		case "startLocation":
			location.activate(0, INTERVAL, 0);
			break;
		case "iniTravelBefore":
			isWaitFirstFix = true;
			location.activate(0, INTERVAL, 0);
			break;
		case "iniTravelRecord":
		case "resumeLocation":
		case "travelling":
			isRecording = true;
			location.activate(0, INTERVAL, 0);
			location.startAlarm();
			break;
		case "pauseLocation":
		case "stopLocation":
		case "Before_travel":
			isRecording = false;
			location.removeAlarm();
			// "Before_travel" stops recording and the alarm but leaves location updates on, so
			// currentPosition keeps refreshing; the other two commands also stop the adapter.
			if (!cmd.equals("Before_travel")) {
				location.stopLoation();
			}
			break;
		}
	}

	private void onFix(Loc loc, float speed, boolean isConfirmed) {
		currentPosition = loc;
		// The flag is cleared before broadcasting, so only the first fix after "iniTravelBefore"
		// sends the broadcast.
		if (isWaitFirstFix) {
			isWaitFirstFix = false;
			sendBroadcast(new Intent("android.intent.action.GPSLocation_RECEIVER").putExtra("location", true));
		}
		// Unconfirmed fixes still refreshed currentPosition above, but they never become key
		// points.
		if (!isRecording || !isConfirmed || !TravelController.getInstance(getApplicationContext()).getIsTraveling()) {
			return;
		}
		PositionController positionController = PositionController.getInstance(getApplicationContext());
		KeyPoint last = positionController.getLastKeyPoint();
		// Distance is measured from the last stored key point, not from the previous fix, so slow
		// drift adds up until it crosses the threshold: a fix 8 m away is skipped, while one 12 m
		// away is stored. The first point of a trip (last == null) is always stored.
		if (last == null || UTil.calculateLineDistancebyAMap(last.getPosition(), loc) >= MIN_DISTANCE) {
			positionController.insertKeyPoints(new KeyPoint(loc, new Date(), speed));
			// 累加新一段的里程，TravelActivity定时显示
			positionController.updataTravelStatus();
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering first means no late command can reactivate the adapter while it is being
		// torn down.
		unregisterReceiver(receiver);
		location.removeAlarm();
		location.deactivate();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
