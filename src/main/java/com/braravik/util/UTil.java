/*
 * Static helpers used across the app: login state kept in the private "config" preferences,
 * toasts, connectivity checks and broadcast commands. Date, format and geometry calls forward to
 * TCUtil. It also signs upload tokens, reads and writes files under Myapplication.myAppPath,
 * evicts images from the loader cache and sizes a ListView to its content. The class keeps no
 * state of its own; persistent data lives in the preferences file and on disk.
 */
package com.braravik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.braravik.application.Myapplication;
import com.braravik.entity.Loc;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UTil {
	/** 登录用户保存在 SharedPreferences "config" 的 "userId" 中 */
	public static String getUserId(Context context) {
		// An empty string means no user is logged in, which is what isLogin tests.
		return config(context).getString("userId", "");
	}

	public static boolean isLogin(Context context) {
		return !getUserId(context).equals("");
	}

	public static void outLogin(Context context) {
		// Removes only the user keys and keeps other config entries; commit writes synchronously
		// before returning.
		config(context).edit().remove("userId").remove("sex").remove("usericon").commit();
	}

	public static String getSex(Context context) {
		// Falls back to "male" when nothing is saved, including after outLogin.
		return config(context).getString("sex", "male");
	}

	private static SharedPreferences config(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static boolean isconnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so that case counts as
		// offline.
		return info != null && info.isConnected();
	}

	/** 向服务发送命令: 广播 action, 命令在 extra "cmd" */
	public static void sendMessageToService(Context context, String cmd, String action) {
		context.sendBroadcast(new Intent(action).putExtra("cmd", cmd));
	}

	/** 有未保存的编辑时, 确认后关闭页面 */
	public static void Back(final Activity activity) {
		// Choosing 是 finishes the activity; 否 has no listener and only dismisses the dialog.
		new AlertDialog.Builder(activity).setTitle("是否放弃本次编辑?")
				.setNeutralButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton("否", null).show();
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getUUId() {
		return TCUtil.getUUId();
	}

	public static Object depthClone(Object obj) {
		return TCUtil.depthClone(obj);
	}

	public static boolean positionEquals(Loc locA, Loc locB) {
		return TCUtil.positionEquals(locA, locB);
	}

	public static double calculateLineDistancebyAMap(Loc start, Loc end) {
		return AMapUtils.calculateLineDistance(new LatLng(start.getLat(), start.getLng()),
				new LatLng(end.getLat(), end.getLng()));
	}

	public static long ChangeDate2Long(Date date) {
		return date.getTime();
	}

	public static String dateforMate(Date date) {
		return TCUtil.dateforMate(date);
	}

	public static String dateToChina(String date, boolean isturn) {
		return TCUtil.dateToChina(date, isturn);
	}

	/** 调用处只取日期部分 */
	public static String getCurrentTime() {
		return TCUtil.getCurrentTime();
	}

	public static String DecimalFormat(float value) {
		return TCUtil.DecimalFormat(value);
	}

	/** 过万显示为 "1.2万" */
	public static String formatNum(int num) {
		// Integer division drops the digits below the thousands before dividing by 10f. So 12345
		// becomes 12, then 1.2, and 12999 also shows 1.2万. Values under 10000 print as they are.
		return num < 10000 ? String.valueOf(num) : TCUtil.DecimalFormat(num / 1000 / 10f) + "万";
	}

	public static byte[] HmacSHA1Encrypt(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		// Key and data are both encoded as UTF-8 before signing; the result is the raw 20-byte
		// HMAC.
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return mac.doFinal(data.getBytes("UTF-8"));
	}

	/** 七牛上传凭证: AccessKey:签名:编码后的上传策略 */
	public static String getUploadtoken(JSONObject putPolicy) throws Exception {
		// URL-safe Base64 without wrapping is used for both the policy and the signature, so
		// neither contains '+', '/' or line breaks.
		int flags = Base64.URL_SAFE | Base64.NO_WRAP;
		String policy = Base64.encodeToString(putPolicy.toJSONString().getBytes("UTF-8"), flags);
		// The signature is the HMAC-SHA1 of the encoded policy string, not of the raw JSON.
		return Myapplication.AccessKey + ":"
				+ Base64.encodeToString(HmacSHA1Encrypt(policy, Myapplication.SecretKey), flags) + ":" + policy;
	}

	/** 存为 myAppPath 下的 JPEG */
	public static boolean saveBitmap2file(Bitmap bitmap, String name) {
		try {
			// name is appended directly to myAppPath, so it must carry its own extension and any
			// separator.
			FileOutputStream out = new FileOutputStream(Myapplication.myAppPath + name);
			// Quality 100 is the highest JPEG quality. The return value is compress's own success
			// flag, and an IO failure returns false.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 清除一张图片在图片加载器中的缓存 */
	public static void clearOneImage(String uri) {
		MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());
	}

	/** 游记草稿: myAppPath 下的 name.txt */
	private static File tripmapFile(String name) {
		return new File(Myapplication.myAppPath + name + ".txt");
	}

	public static void SaveStringToFile(String name, String text) {
		try {
			// Overwrites an existing draft; write errors are only logged.
			FileOutputStream out = new FileOutputStream(tripmapFile(name));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 文件不存在时为 null */
	public static String getStringFromFile(String name) {
		try {
			// Any read error also returns null, not only a missing file.
			return new String(HttpSendUtil.read(new FileInputStream(tripmapFile(name))), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean isExistTripmapFile(String name) {
		return tripmapFile(name).exists();
	}

	public static void deleteTripmapFile(String name) {
		tripmapFile(name).delete();
	}

	/** 列表高度设为全部子项之和 */
	public static void initListViewHeight(ListView listView) {
		// Delegates and discards the computed height.
		initListViewHeight2(listView);
	}

	/** 列表高度设为全部子项之和, 返回该高度 */
	public static int initListViewHeight2(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return 0;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
			// regardless of the list's width.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		// Dividers sit only between rows: 3 rows of 100px with a 2px divider give 300 + 2 × 2 =
		// 304. An empty adapter adds no divider height.
		height += listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		// The list must already have layout params, that is, be placed in a layout.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
		return height;
	}
}
