/*
 * Lets the user edit the nickname, sex and icon of the UserInfo passed in the intent, and offers
 * feedback, about-us and logout actions. Picking an icon goes through a dialog, the gallery
 * (request 1), a crop (request 3) and setPicToView, which saves the bitmap and sets isChangeIcon
 * and file. The back button calls sumbit. If the icon changed, sumbit uploads the file with
 * Qiniu's UploadManager before posting the profile. Otherwise it posts only when the profile JSON
 * differs from the snapshot taken in onCreate. A "sumbit" success stores the sex and icon in the
 * "config" preferences and closes the screen.
 */
package com.braravik.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.braravik.application.Myapplication;
import com.braravik.controll.PositionController;
import com.braravik.controll.TravelController;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.UserInfo;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改个人信息
 */
@ContentView(R.layout.myzonesetting)
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Set only by setPicToView after the cropped bitmap is saved; it makes sumbit upload file
	 * before posting the profile.
	 */
	boolean isChangeIcon = false;
	//保存原始的userinfo
	String originalUserInfo;
	//保存头像的url
	String imageurl="";
	/**
	 * Points to icon.jpg under Myapplication.myAppPath once a crop is saved; sumbit reads its path
	 * only when isChangeIcon is true.
	 */
	File file = null;

	@ViewInject(R.id.settingusericon)
	ImageView settingusericon;
	
	@ViewInject(R.id.nick)
	EditText nick;
	
	@ViewInject(R.id.radiomale)
	RadioButton radiomale;
	
	@ViewInject(R.id.radiofemale)
	RadioButton radiofemale;
	
	@ViewInject(R.id.feedback)
	LinearLayout feedback;
	
	@ViewInject(R.id.tukutitle)
	TextView title;
	
	@ViewInject(R.id.setok)
	TextView setok;
	
	ImageLoader imageLoader;
	
	UserInfo userinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.openActivityDurationTrack(false);

		
		title.setText("设置");
		setok.setText("退出");
		setok.setTextColor(getResources().getColor(R.color.redcolor));
		
		imageLoader = ImageLoader.getInstance();
		
		// The "userinfo" extra must be present with a non-null name and icon, since both are
		// dereferenced below without checks.
		userinfo = (UserInfo) getIntent().getSerializableExtra("userinfo");

		radiofemale.setOnCheckedChangeListener(this);
		radiomale.setOnCheckedChangeListener(this);
		
		// The field shows at most the first 12 characters, with the cursor at the end. A
		// 15-character name shows 12, and because sumbit writes the field back before comparing,
		// the profile then differs from the snapshot and is posted.
		if(userinfo.getUserName().length()>12){
			nick.setText(userinfo.getUserName().substring(0, 12));
			System.out.println(userinfo.getUserName());
			nick.setSelection(12);
		}else{
			nick.setText(userinfo.getUserName());
			System.out.println(userinfo.getUserName());
			nick.setSelection(userinfo.getUserName().length());
		}
		
		// An icon value containing "http" is loaded as-is; any other value is treated as relative
		// and prefixed with Myapplication.ImageUrl.
		if(userinfo.getIcon().contains("http")){
			imageLoader.displayImage(userinfo.getIcon(), settingusericon,Myapplication.getSinstance().getOptions(65, 
					R.drawable.loadicon));
		}else{
			imageLoader.displayImage(Myapplication.ImageUrl+userinfo.getIcon(), settingusericon,Myapplication.getSinstance().getOptions(65, R.drawable.loadicon));
		}

		// A null sex or "male" checks the male button, and any other value checks female. The
		// listeners are already registered, so this write-back also runs before the snapshot; a
		// null sex becomes "male" there.
		if(userinfo.getSex()!=null&&!userinfo.getSex().equals("male")){
			radiofemale.setChecked(true);
		}else{
			radiomale.setChecked(true);
		}
		// This JSON snapshot of the profile as shown is what sumbit compares against to skip
		// the request when nothing changed.
		originalUserInfo = new String(JSON.toJSONString(userinfo));
	}

	/**
	 * Runs from the back button. When offline the screen closes without saving, and an empty
	 * trimmed nickname keeps the user here with a toast.
	 */
	private void sumbit(){
		
		if(!UTil.isconnected(this)){
			finish();
			return ;
		}
		
		if(nick.getText().toString().trim().equals("")){
			UTil.showToast(this, "请填写昵称！");
			return ;
		}

        // With a new icon the upload runs first and the profile is posted from the upload
        // callback, so no unchanged check applies on this branch.
        if(isChangeIcon){
            basehttpsendUtil.showWindow();

            String filepath = file.getAbsolutePath();

            // The policy expires 3600 seconds after the current Unix time in seconds. returnBody
            // asks the server to reply with the key, hash, width and height. If building the token
            // throws, uploadToken stays "" and the upload is still attempted.
            JSONObject uploadPolicy = new JSONObject();
            uploadPolicy.put("deadline",System.currentTimeMillis()/1000+3600);
            uploadPolicy.put("scope","braravik-open");
            uploadPolicy.put(
                    "returnBody",
                    "{\"key\": $(key), \"hash\": $(etag),\"w\": $(imageInfo.width), \"h\": $(imageInfo.height)}");
			String uploadToken = "";
			try {
				uploadToken = UTil
						.getUploadtoken(uploadPolicy);
			} catch (Exception e) {
				e.printStackTrace();
			}
            //上传后的文件名
            final String rawname = UTil.getUUId()+"."+ filepath.split("\\.")[1];
            new UploadManager().put(file, rawname, uploadToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info,
                                             org.json.JSONObject response) {
                            // Runs when the upload ends. A failed upload saves nothing; otherwise
                            // the new icon URL is built from rawname.
                            basehttpsendUtil.removeWindow();
                            if (!info.isOK()) { UTil.showToast(SettingActivity.this, "图像上传失败！"); return; }
                            // The saved icon is the full URL, so onCreate's "http" check loads it
                            // unchanged next time.
                            imageurl = Myapplication.ImageUrl + rawname;

                            userinfo.setUserName(nick.getText().toString().trim());
                            userinfo.setIcon(imageurl);

                            ArrayList<String> json = new ArrayList<String>();
                            ArrayList<String> keys = new ArrayList<String>();

                            // Values and keys are parallel lists: entry i of json is sent under
                            // entry i of keys. The tag "sumbit" routes the response to
                            // handlerSuccessHttp.
                            json.add(JSON.toJSONString(userinfo));
                            keys.add("userInfo");
                            json.add(userinfo.getUserID());
                            keys.add("userID");
                            basehttpsendUtil.sendHttpPost("http://www.app.example/userAction!setUserInfo_mobile",json,"sumbit",keys);
                        }
                    }, null);
        }else{
            userinfo.setUserName(nick.getText().toString().trim());
            ArrayList<String> json = new ArrayList<String>();
            ArrayList<String> keys = new ArrayList<String>();

            json.add(JSON.toJSONString(userinfo));
            keys.add("userInfo");
            json.add(userinfo.getUserID());
            keys.add("userID");
			//与初始数据对比，无变化即直接退出页面
			if (originalUserInfo.equals(JSON.toJSONString(userinfo))) {
				finish();
			}else {
				basehttpsendUtil.sendHttpPost("http://www.app.example/userAction!setUserInfo_mobile",json,"sumbit",keys);
			}
        }
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//统计onPageStart
		MobclickAgent.onPageStart("p41001");
	}
	@Override
	protected void onPause() {
		super.onPause();
		//统计onPageEnd
		MobclickAgent.onPageEnd("p41001");
	}
	
	@Event(value={R.id.feedback},type=View.OnClickListener.class)
	private void clickfeedback(View view){
		startActivity(new Intent(SettingActivity.this, FeedBackActivity.class));
	}
	
	@Event(value={R.id.aboutus},type=View.OnClickListener.class)
	private void clickaboutus(View view){
		startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
	}
	
	@Event(value={R.id.tukutitle2back},type=View.OnClickListener.class)
	private void clickback(View view){
		sumbit();
	}
	
	@Event(value={R.id.settingusericon},type=View.OnClickListener.class)
	private void clickicon(View view){

		// The dialog has a single item, so any tap on it opens the gallery.
		new AlertDialog.Builder(SettingActivity.this)
		.setTitle("更改头像")
		.setItems(new String[] {"从手机相册中选取" ,},
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							jumbPhotos();
						}
					}).show();
		
	}

	private void jumbPhotos(){
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Request code 1 makes onActivityResult pass the picked image on to the crop step.
		startActivityForResult(intent, 1);
	}

	@Event(value={R.id.setok},type=View.OnClickListener.class)
	private void outlogin(View view){
		


		new AlertDialog.Builder(SettingActivity.this)
		.setTitle("确定退出当前帐号吗？")
		.setNeutralButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				//更改画板路径
				Myapplication.myAppPath = Environment.getExternalStorageDirectory()+"/braravik_image/";

				//清除数据缓存管理器
				UTil.outLogin(SettingActivity.this);
				//清除热点和路线缓存控制器
				TravelController.getInstance(SettingActivity.this).restore();
				// Both controller singletons are reset so the next account does not see this
				// account's hotspot and route caches.
				PositionController.getInstance(SettingActivity.this)
						.restore();

				//关闭定位服务
				UTil.sendMessageToService(SettingActivity.this, "stopLocation",
						"android.intent.action.TravelActivity_RECEIVER");

				//告诉Service退出登录
				UTil.sendMessageToService(SettingActivity.this, "OUT_LOGIN",
						"android.intent.action.UPLOADPHOTO_RECEIVER");
				
				startActivity(new Intent(SettingActivity.this, BraravikMainActivity.class));
				
				// Result code 1 tells the calling screen that the user logged out; the main
				// activity is started just before.
				SettingActivity.this.setResult(1);
				SettingActivity.this.finish();

			}
		})
		.setNegativeButton("否", null).show();
		
	}
	
	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 160 by 160. With return-data the
	 * bitmap comes back in the "data" extra, and request code 3 routes it to setPicToView.
	 */
	public  void startPhotoZoom(Uri uri) {

		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);// 输出图片大小
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * If there is no bitmap or saving it fails, nothing changes and the old icon stays in use.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				//保存图片文件
				if(!UTil.saveBitmap2file(photo, "icon.jpg")){
					return;
				}
				isChangeIcon = true;
				file = new File( Myapplication.myAppPath + "icon.jpg");

				// The file name is always icon.jpg, so the loader caches are cleared to stop an
				// earlier crop under the same URI from being shown.
				imageLoader.clearMemoryCache();
				imageLoader.clearDiscCache();
				imageLoader.clearDiskCache();
				imageLoader.displayImage(Uri.fromFile(file).toString(), settingusericon,Myapplication.getSinstance().getOptions(160, 
						R.drawable.loadicon));
			}

		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not read; each branch only checks data. Code 0 looks for camera.jpg at the
		// external storage root when no data comes back, code 1 sends the picked URI to crop, and
		// code 3 saves the crop.
		switch (requestCode) {
		case 0:
			if (data == null) {
				File file = new File(Environment.getExternalStorageDirectory(),
						"camera.jpg");
				if (file.exists()) {
					startPhotoZoom(Uri.fromFile(file));
				}
			}
			break;
		case 1:
			if (data != null) {
				if (data.getData() != null) {
					startPhotoZoom(Uri.parse(data.getData().toString()));
				}
			}
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}

	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Only the newly checked button writes the sex. The button being unchecked also fires this
		// callback, with isChecked false.
		if(isChecked){
			switch(buttonView.getId()){
			case R.id.radiofemale:
				userinfo.setSex("female");
				break;
			case R.id.radiomale:
				userinfo.setSex("male");
				break;
			}
		}
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest request) {
		if(request.getType().equals("sumbit")){
			
			UTil.showToast(this, "修改成功");
			System.out.println(userinfo.getSex());

			// usericon is the icon saved: the one uploaded in this visit or the one received.
			SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
			// These keys keep the sex and icon from the saved userinfo, so later screens can read
			// them without another request.
			sharedPreferences.edit().putString("sex", userinfo.getSex()).commit();
			sharedPreferences.edit().putString("usericon",userinfo.getIcon()).commit();
			
			finish();

		}
	}

	@Override
	public void handlerFailHttp(AbstractRequest request) {
		
	}
}
