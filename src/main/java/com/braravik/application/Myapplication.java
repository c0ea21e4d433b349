/*
 * Holds process-wide state in static fields and sets it up once in onCreate, before any activity
 * runs. It sets up the image loader and xUtils, screen metrics, the image URL prefix, the storage
 * folder, a per-install id, the share SDK handles and two background services. Activities read
 * these statics directly. remarkList is the comment list the comment screen shares with whoever
 * fills it. getOptions builds the rounded, cached image display settings used across the screens.
 */
package com.braravik.application;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.braravik.entity.ReMark;
import com.braravik.service.GPSLocationService;
import com.braravik.service.UploadPhotoService;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;

import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Myapplication extends Application {
	/**
	 * Assigned in onCreate, so getSinstance returns null before the application is created.
	 */
	private static Myapplication sinstance;
	/** 应用目录, 登录后为其下的用户目录 */
	public static String myAppPath;
	/** 图片地址前缀, 后接 photoID.ext */
	public static String ImageUrl;
	/** 图片尺寸后缀 (缩略图, 大图, 封面) */
	public static String[] ImgStyle_Qiniu = { "?imageView2/1/w/200/h/200", "?imageView2/2/w/1080", "?imageView2/1/w/720/h/405" };
	public static int Phone_width, Phone_Height;
	/**
	 * Holds the screen density; it stays 1 until onCreate reads the real value.
	 */
	public static double rt = 1;
	/** 本机安装标识 */
	public static String channelID, device_tokens;
	public static String AccessKey, SecretKey;
	public static IWXAPI api;
	public static IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Mutable and shared, so a screen that clears it affects every adapter reading it.
	 */
	public static List<ReMark> remarkList = new ArrayList<ReMark>();

	public static Myapplication getSinstance() {
		return sinstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sinstance = this;
		// The loader must be initialised here before any activity calls displayImage.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		x.Ext.init(this);
		DisplayMetrics metric = getResources().getDisplayMetrics();
		Phone_width = metric.widthPixels;
		Phone_Height = metric.heightPixels;
		rt = metric.density;
		// The prefix is HttpSendUtil.local's result plus img/; photo URLs then append photoID, the
		// extension and a style suffix.
		ImageUrl = HttpSendUtil.local("http://img/") + "img/";
		myAppPath = Environment.getExternalStorageDirectory() + "/braravik_image/";
		// A logged-in user gets a subfolder named by user id, based on the login state at startup.
		if (UTil.isLogin(this))
			myAppPath += UTil.getUserId(this) + "/";
		// mkdirs creates any missing parents and does nothing if the folder already exists.
		new File(myAppPath).mkdirs();
		SharedPreferences sp = getSharedPreferences("device", MODE_PRIVATE);
		channelID = sp.getString("channelID", null);
		// Generated on first launch as a random UUID with its dashes removed, a 32-character hex
		// string, and saved with commit so later launches reuse it.
		if (channelID == null) {
			channelID = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("channelID", channelID).commit();
		}
		// The device token simply mirrors the channel id.
		device_tokens = channelID;
		// Both keys come from JVM system properties, with a fixed fallback when a property is
		// unset.
		AccessKey = System.getProperty("braravik.qiniu.accessKey", "local");
		SecretKey = System.getProperty("braravik.qiniu.secretKey", "local");
		// The WeChat API is created and registered with the same app id.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// Both services start with the process, independent of any activity.
		startService(new Intent(this, GPSLocationService.class));
		startService(new Intent(this, UploadPhotoService.class));
	}

	/** 圆角 corner 像素, 加载中/空地址/失败时显示 drawable */
	public DisplayImageOptions getOptions(int corner, int drawable) {
		// The corner is a radius in pixels, and 0 gives square images; one drawable covers
		// loading, an empty URI and failure, with memory and disk caching on.
		return new DisplayImageOptions.Builder().showImageOnLoading(drawable).showImageForEmptyUri(drawable)
				.showImageOnFail(drawable).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(corner)).build();
	}
}
