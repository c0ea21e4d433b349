/*
 * Runs one worker thread that loops until destroy, pulling batches of pending photos from the
 * database and handing each batch to the UploadManager. It gets a fresh upload token only when
 * needed, then waits until the batch's shared UploadJudgement reports completion or a timeout
 * passes before it fetches the next batch. When there is no network or no pending work, it sleeps
 * IDLE and checks again. The token is shared between the worker thread and the command handler.
 */
package com.braravik.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.alibaba.fastjson.JSONObject;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.DbPhoto;
import com.braravik.util.UTil;
import com.braravik.util.UploadJudgement;
import com.braravik.util.UploadPhotoHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 后台上传照片：从tc_uploadPhoto取未上传（state 0）的照片，先取没试过的，再取重试的，
 * 每批BATCH张交给七牛UploadManager，回调UploadPhotoHandler更新状态并计数，
 * 一批结束（judge的flag）后取下一批。
 * 照片按当前登录用户取，未登录时空闲；收到广播"android.intent.action.UPLOADPHOTO_RECEIVER"（或启动Intent）的
 * cmd "OUT_LOGIN"时丢弃token，再次登录后照片接着上传。
 */
public class UploadPhotoService extends Service {
	public static final String ACTION = "android.intent.action.UPLOADPHOTO_RECEIVER";
	private static final int BATCH = 3;
	private static final long IDLE = 5000;
	// 一批最长等待时间
	private static final long BATCH_TIMEOUT = 60000;
	// token有效1小时，50分钟后换新
	private static final long TOKEN_LIFE = 50 * 60 * 1000;
	/**
	 * Public and static, so code outside this class can force a new token before the next batch;
	 * the worker resets it once the token is renewed.
	 */
	public static boolean isTokenExrired = false;

	/**
	 * volatile so the worker thread sees onDestroy's false write and leaves its loop.
	 */
	private volatile boolean running = true;
	private Thread worker;
	private String token;
	private long tokenTime;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handle(intent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ACTION));
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				upload();
			}
		}, "UploadPhotoService");
		worker.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			handle(intent);
		}
		return START_STICKY;
	}

	private void handle(Intent intent) {
		if ("OUT_LOGIN".equals(intent.getStringExtra("cmd"))) {
			// Only clears the token; the next batch requests a new one, and a running batch keeps
			// the token it already used.
			token = null;
		}
	}

	private void upload() {
		DBRawHelper helper = DBRawHelper.getInstance(getApplicationContext());
		UploadManager uploadManager = new UploadManager();
		while (running) {
			try {
				ArrayList<DbPhoto> list = null;
				// Offline, list stays null and the loop idles instead of querying the database.
				if (UTil.isconnected(this)) {
					list = helper.getUnUploadDbPhotoList(BATCH);
					// Never-tried photos come first; retries are fetched only when there are none.
					if (list.isEmpty()) {
						list = helper.getTryDbPhotoList(BATCH);
					}
				}
				if (list == null || list.isEmpty()) {
					Thread.sleep(IDLE);
					continue;
				}
				// Renewed when missing, flagged expired or older than TOKEN_LIFE (3,000,000 ms);
				// this is shorter than the policy's 3600 s deadline, so a token is replaced before
				// it lapses.
				if (token == null || isTokenExrired || System.currentTimeMillis() - tokenTime > TOKEN_LIFE) {
					token = UTil.getUploadtoken(uploadPolicy());
					tokenTime = System.currentTimeMillis();
					isTokenExrired = false;
				}
				// One judge is shared by every handler in the batch, starting with total and temp
				// both at the batch size, for example 3 for a full batch.
				UploadJudgement judge = new UploadJudgement();
				judge.setTotal(list.size());
				judge.setTemp(list.size());
				for (DbPhoto photo : list) {
					File file = new File(photo.getFilePath());
					// The object key is photoID, a dot and the extension, for example ID "p1" with
					// ext "jpg" gives "p1.jpg".
					uploadManager.put(file, photo.getPhotoID() + "." + photo.getExt(), token,
							new UploadPhotoHandler(helper, file, photo.getFilePath(), judge), null);
				}
				long start = System.currentTimeMillis();
				// Polls every 100 ms; after 60 s the loop moves on even if some callbacks have not
				// arrived.
				while (running && !judge.isFlag() && System.currentTimeMillis() - start < BATCH_TIMEOUT) {
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(IDLE);
				} catch (InterruptedException e1) {
					return;
				}
			}
		}
	}

	private JSONObject uploadPolicy() {
		JSONObject policy = new JSONObject();
		// The deadline is in seconds: the current time divided by 1000, plus one hour.
		policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
		policy.put("scope", "braravik-open");
		policy.put("returnBody",
				"{\"key\": $(key), \"hash\": $(etag),\"w\": $(imageInfo.width), \"h\": $(imageInfo.height), \"size\": $(fsize)}");
		return policy;
	}

	@Override
	public void onDestroy() {
		// The flag is cleared before the interrupt, so a worker woken from sleep sees running
		// false and does not start another batch.
		running = false;
		worker.interrupt();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
