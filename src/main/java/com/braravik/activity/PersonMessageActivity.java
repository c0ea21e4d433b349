/*
 * Lets the user edit their nickname, avatar and sex, then saves the profile to a server. The
 * screen is filled from the userIcon and userName intent extras and the stored sex preference.
 * Tapping the avatar starts a gallery pick and then a square crop, and the cropped bitmap is saved
 * locally and marked as changed. On submit, a changed avatar is compressed and uploaded first, and
 * the profile is posted from the upload callback; otherwise the profile is posted at once. The
 * handler reacts to the post by storing sex and icon in preferences and finishing with the new
 * name and image.
 */
package com.braravik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.UrlSafeBase64;
import com.braravik.application.Myapplication;
import com.braravik.entity.UserInfo;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.PictureUtil;
import com.braravik.util.UTil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class PersonMessageActivity extends Activity {
	@ViewInject(R.id.tuku_sumbit)
	ImageView tuku_sumbit;
	@ViewInject(R.id.tukutitle)
	TextView tukutitle;
	@ViewInject(R.id.tutitle1back)
	ImageView tutitle1back;
	@ViewInject(R.id.icon)
	ImageView icon;
	@ViewInject(R.id.nick)
	EditText nick;
	@ViewInject(R.id.sign)
	EditText sign;
	@ViewInject(R.id.sex)
	TextView sex;
	ImageLoader imageLoader;
	UserInfo userInfo;
	boolean isChangeIcon=false;
	HttpSendUtil httpSendUtil;
	/**
	 * Runs when HttpSendUtil delivers its reply. Both posts tag their request "sumbit", so only
	 * that type stores the chosen sex and the final icon URL and returns result code 1 to the
	 * caller. Sex is persisted only here, so a choice made in the dialog is not stored unless this
	 * branch runs.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (PersonMessageActivity.this.httpSendUtil.getType().equals("sumbit")) {
				UTil.showToast(PersonMessageActivity.this, "个人空间修改成功");
				System.out.println(userInfo.getSex());
				preferences.edit().putString("sex", userInfo.getSex()).commit();
			    preferences.edit().putString("usericon", imageurl).commit();
				Intent intent = new Intent();
				intent.putExtra("name", nick.getText().toString());
				intent.putExtra("image", imageurl);
				setResult(1, intent);
				finish();
			}
		}

	};
	/**
	 * URL sent back as the icon. It starts as the incoming userIcon, or is empty when that extra
	 * is absent, and is replaced by the uploaded file's address after a successful upload.
	 */
	String imageurl = "";
	SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personmessage);
		ViewUtils.inject(this);
		tukutitle.setText("个人信息修改");
		imageLoader = ImageLoader.getInstance();
		preferences=getSharedPreferences("config", MODE_PRIVATE);
		httpSendUtil = new HttpSendUtil(this, handler);
		String userIcon = getIntent().getStringExtra("userIcon");
		String userName = getIntent().getStringExtra("userName");
		// A missing preference reads as "male", and any value other than "female" is shown as 男.
		String usersex=preferences.getString("sex", "male");
		userInfo = new UserInfo();
		userInfo.setSex(usersex);
		System.out.println(usersex);
		if(usersex.equals("female")){
			sex.setText("女");
		}else{
			sex.setText("男");
		}
		userInfo.setIcon(userIcon);
		userInfo.setUserName(userName);
		nick.setText(userName);
		if(userIcon==null){
			imageurl="";
		}else{
			imageurl=userIcon;
		}
		imageLoader.displayImage(userIcon, icon, Myapplication.getSinstance().getOptions(114, R.drawable.loadicon));

	}

	@OnClick(R.id.icon)
	public void clickicon(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		 // Request code 1 routes the picked image to startPhotoZoom in onActivityResult.
		 startActivityForResult(intent, 1);
	}

	@OnClick(R.id.tuku_sumbit)
	public void clicksumbit(View v) {
		if (nick.getText().toString().equals("")) {
			UTil.showToast(this, "请填写昵称！");
		} else {
			if (isChangeIcon) {
				// 修改头像
				uploadtoQiniu();
			} else {
				// 不修改头像
				userInfo.setUserName(nick.getText().toString());
				// Re-reads the original icon from the intent rather than imageurl, so the profile
				// keeps the starting icon when no new one was chosen.
				userInfo.setIcon(getIntent().getStringExtra("userIcon"));
				ArrayList<String> json = new ArrayList<String>();
				ArrayList<String> keys = new ArrayList<String>();
				json.add(JSON.toJSONString(userInfo));
				keys.add("userInfo");
				json.add(UTil.getUserId(this));
				keys.add("userID");
				httpSendUtil.sendHttpPost("http://www.api.example/userAction!setUserInfo_mobile", null, json, "sumbit", keys);
			}
		}
	}

	@OnClick(R.id.tutitle1back)
	public void clicktutitle1back(View v) {
		onBackPressed();
	}
	/**
	 * Cropped avatar written by setPicToView. It is set together with isChangeIcon, which is the
	 * only way uploadtoQiniu is reached.
	 */
	File file=null;
	public void uploadtoQiniu() {
		try {
			// Builds the upload token from a JSON put policy valid for one hour (at 1,000,000 s
			// now, the deadline is 1,003,600). The policy is URL-safe Base64 encoded, signed with
			// HMAC-SHA1, and joined as access key, signature and policy separated by colons.
			JSONObject _json = new JSONObject();
			_json.put("deadline", System.currentTimeMillis() / 1000 + 3600);// 授权失效时间
			_json.put("scope", "example-bucket");
			_json.put("returnBody", "{\"key\": $(key), \"hash\": $(etag)," + "\"w\": $(imageInfo.width), \"h\": $(imageInfo.height)}");
			String _encodedPutPolicy = UrlSafeBase64.encodeToString(_json.toString().getBytes());
			byte[] _sign = UTil.HmacSHA1Encrypt(_encodedPutPolicy, Myapplication.SecretKey);
			String _encodedSign = UrlSafeBase64.encodeToString(_sign);
			final String _uploadToken = Myapplication.AccessKey + ':' + _encodedSign + ':' + _encodedPutPolicy;
			UploadManager uploadManager = new UploadManager();
			String filepath=file.getAbsolutePath();
			// Shrinks the picked file and writes it as JPEG at quality 80 under braravik_image,
			// with 压缩 inserted before every dot of the name, so icon.jpg becomes icon压缩.jpg.
			Bitmap bm = PictureUtil.getSmallBitmap(filepath);
			String[] pathParts=filepath.split("/");
			String newFilename=pathParts[pathParts.length-1].replace(".", "压缩.");
			File newFile = new File(Environment.getExternalStorageDirectory() + "/braravik_image/" + newFilename);
			FileOutputStream fos = new FileOutputStream(newFile);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			// The remote key is a fresh UUID plus the last extension of the compressed file, such
			// as "<uuid>.jpg", so each upload gets its own key.
			final String photoId=UTil.getUUId();
			String[] nameParts=newFile.getName().split("\\.");
			final String fileext = nameParts[nameParts.length-1];
			final String rawfilename=photoId+"."+fileext;
			uploadManager.put(newFile, rawfilename, _uploadToken, new UpCompletionHandler() {
				// Runs after the upload finishes. Only on success is imageurl pointed at the
				// uploaded key and the same profile post as the no-avatar path sent; on failure
				// nothing is posted.
				@Override
				public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
					if (info.isOK()) {
						imageurl = Myapplication.ImageUrl + rawfilename;
						userInfo.setUserName(nick.getText().toString());
						userInfo.setIcon(imageurl);
						ArrayList<String> json = new ArrayList<String>();
						ArrayList<String> keys = new ArrayList<String>();
						json.add(JSON.toJSONString(userInfo));
						keys.add("userInfo");
						json.add(UTil.getUserId(PersonMessageActivity.this));
						keys.add("userID");
						httpSendUtil.sendHttpPost("http://www.api.example/userAction!setUserInfo_mobile", null, json, "sumbit", keys);
					} else {
						UTil.showToast(PersonMessageActivity.this, "图像上传失败！");
					}
				}
			}, null);
		} catch (Exception e) {
			e.printStackTrace();
			UTil.showToast(this, "图像上传失败！");
		}
	}
	/**
	 * Opens a dialog with two choices; each sets sex on userInfo and on the label, then closes the
	 * dialog.
	 */
	@OnClick(R.id.name)
	public void clickname(View v){
		View dialogView=LayoutInflater.from(this).inflate(R.layout.customviewtitle, null);
		final AlertDialog alert=new AlertDialog.Builder(this).setView(dialogView).create();
		dialogView.findViewById(R.id.sexfemale).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				userInfo.setSex("female");
				sex.setText("女");
				alert.dismiss();			
			}
		});
		dialogView.findViewById(R.id.sexmale).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				userInfo.setSex("male");
				sex.setText("男");
				alert.dismiss();
			}
		});
		alert.show();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 expects no returned data and looks for camera.jpg in external storage, request
		// 1 carries the gallery URI, and request 3 is the crop result. Both image sources end in
		// startPhotoZoom, whose result comes back as request 3.
		switch (requestCode) {
		case 0:
			if (data == null) {
				File file = new File(Environment.getExternalStorageDirectory(), "camera.jpg");
				if (file.exists()) {
					startPhotoZoom(Uri.fromFile(file));
				}
			}
			break;
		case 1:
			if (data != null) {
				startPhotoZoom(Uri.parse(data.getData().toString()));
			}
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The cropped bitmap comes back inline under "data" because startPhotoZoom asks for
	 * return-data. If saving icon.jpg fails, isChangeIcon stays as it was.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null && extras.getParcelable("data")!=null) {
			Bitmap bitmap = extras.getParcelable("data");
			if (!UTil.saveBitmap2file(bitmap, "icon.jpg")) {
				return;
			}
			isChangeIcon=true;
			file = new File(Myapplication.myAppPath + "icon.jpg");
			// The file path is the same every time, so the loader's caches are cleared to stop an
			// older cached avatar from being shown.
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			imageLoader.clearDiskCache();
			imageLoader.displayImage(Uri.fromFile(file).toString(), icon, Myapplication.getSinstance().getOptions(160, R.drawable.loadicon));
		}
	}
	
	/**
	 * Asks a crop activity for a 1:1 region scaled to 160 by 160 pixels, returned as a bitmap in
	 * the result intent under request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
}
