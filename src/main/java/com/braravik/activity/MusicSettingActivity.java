/*
 * Lets the user pick background music for a topic from a list supplied by the server, previewing
 * tracks through a bound MusicService. onCreate binds the service and requests the list tagged
 * "music", and musicListHandler fills arrayList and the adapter from the reply. currenturl tracks
 * the chosen track: it starts from the "music" extra, changes on row taps, and is sent with the
 * "setMusic" request when the user confirms. On that reply, the URL is passed to the JavaScript
 * musicController of JourneyActivity's chromeView, and the screen closes.
 */
package com.braravik.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.AbstractHandlerFactory;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.MusicInfo;
import com.braravik.inter.AbstractHandler;
import com.braravik.inter.Functionhandle;
import com.braravik.omapmobile.R;
import com.braravik.service.MusicService;
import com.braravik.util.UTil;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 该对象为音乐设置
 *
 */
@ContentView(R.layout.musicsetting)
public class MusicSettingActivity extends BaseActivity {

	@ViewInject(R.id.musiclist)
	ListView listView;
	
	
	Myadapter myadapter;
	
	/**
	 * URL of the checked track; the adapter, row taps and the confirm request all read it.
	 */
	String currenturl="";
	
	ArrayList<MusicInfo> arrayList = new ArrayList<>();//存放歌曲信息对象的集合
	
	AbstractHandler musicListHandler = AbstractHandlerFactory.getInstance().
			getAbstractHandler("music",new Functionhandle() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void functionhandle(Object obj) {
					JSONObject jsonObject = (JSONObject)obj;
					// returnInfo is turned back into text and parsed again into an object.
					JSONObject returnInfo = (JSONObject) JSON.parse(jsonObject.get("returnInfo").toString());
					//---将歌曲列表数据解析到音乐信息对象集合中
					JSONArray jsonarray = returnInfo.getJSONArray("musicList");
					// Entries are appended, so a second list reply would add its tracks after the
					// first ones.
					for(Object object:jsonarray){
						JSONObject jsonobject = (JSONObject)object;
						arrayList.add(JSONObject.toJavaObject(jsonobject, MusicInfo.class));
					}
					//--将列表控制器对象实例化，并与listview对象绑定
					myadapter = new Myadapter();
					// A new adapter is bound each time a list arrives.
					listView.setAdapter(myadapter);
				}
			}, null);

	
	//设置列表音乐
	AbstractHandler setMusicHandler = AbstractHandlerFactory.getInstance().
			getAbstractHandler("setMusic",new Functionhandle() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void functionhandle(Object obj) {

					// handlerSuccessHttp passes every response to this handler, which was created
					// with musicListHandler as its last argument. chromeView is a static reference;
					// the screen closes whether or not it exists.
					if(JourneyActivity.chromeView!=null){
						// The URL is escaped into a quoted JavaScript string before being placed
						// in the javascript: call.
						JourneyActivity.chromeView.loadUrl("javascript:musicController.setMusic("+toJsStringLiteral(currenturl)+")");
						UTil.showToast(MusicSettingActivity.this, "设置成功");
			            //--设置完成后销毁该界面
						MusicSettingActivity.this.finish();
					}else{
						UTil.showToast(MusicSettingActivity.this, "设置失败");
						MusicSettingActivity.this.finish();
					}
				}
			}, musicListHandler);
	
	
	

	private static String toJsStringLiteral(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// The c < 128 test escapes non-ASCII letters as well, since isLetterOrDigit accepts
			// them.
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u").append("0000".substring(hex.length())).append(hex);
			}
		}
		return sb.append('\'').toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setScrollbarFadingEnabled(true);
		//拿到当前音乐地址
		currenturl = getIntent().getStringExtra("music");
		
		//绑定service
		Intent intent=new Intent(MusicSettingActivity.this,MusicService.class);
		// BIND_AUTO_CREATE creates the service if needed; myservice stays null until
		// onServiceConnected runs.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
				
		//发送请求获取音乐列表数据
		basehttpsendUtil.sendHttpGet("http://www.braravik.com/topicAction!getMusicList_mobile?userID="+UTil.getUserId(this),"music");
	}
	
	@Override
	protected void onResume() {
		if(myservice!=null){
			// Mirrors onPause, which calls resumeMusic only while playing; here it is called only
			// while not playing.
			if(!myservice.isplaying()){
				myservice.resumeMusic();
			}
		}
		super.onResume();
	}
	
	//ListView数据内容适配器
	private class Myadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewholder = null;
			if(null==convertView){
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(MusicSettingActivity.this).inflate(R.layout.musicitem, null);
				viewholder.check =(CheckBox) convertView.findViewById(R.id.musiccheck);
				viewholder.name = (TextView)convertView.findViewById(R.id.musicname);
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.name.setText(arrayList.get(position).getMusicName());
			//设置当前音乐对应播放与否
			if(currenturl.equals(arrayList.get(position).getMusicUrl())||currenturl.contains(arrayList.get(position).getMusicUrl())){
				// When the current URL equals or contains this item's URL, it is replaced by the
				// item's exact URL, so the confirm request later sends the list's own value.
				currenturl = arrayList.get(position).getMusicUrl();
				// Each row is set both ways, since a recycled row keeps its previous check.
				viewholder.check.setChecked(true);
			}else{
				viewholder.check.setChecked(false);
			}
			return convertView;
		}
		
		private class ViewHolder{
			CheckBox check;
			TextView name;
		}
		
	}	
	
	/**
	 * 返回按钮
	 * @param view
	 */
	@Event(value=R.id.line_back,type=View.OnClickListener.class)
	private void clickline_back(View view){
		
		this.finish();
	}
	
	@Event(value=R.id.musicset,type=View.OnClickListener.class)
	private void clicksetok(View view){

		// Nothing is sent without a topicId extra.
		if(getIntent().getStringExtra("topicId")!=null){
		basehttpsendUtil.sendHttpGet("http://www.braravik.com/topicAction!setTopicMusic_mobile?" +
		  "userID="+UTil.getUserId(this)+"&" +
		  "topicID="+getIntent().getStringExtra("topicId")+"&" +
		  "musicUrl="+currenturl,"setMusic");
	    }
	}
	
	@Event(value=R.id.musiclist,type=AdapterView.OnItemClickListener.class)
	private void listClick(AdapterView<?> parent, View view, final int position,
			long id){
		
		CheckBox box = (CheckBox) view.findViewById(R.id.musiccheck);
		
		
		
		//点击列表项，音乐开始播放或暂停
		if(!box.isChecked()){
			System.out.println("isshow1");
			// Tapping an unchecked row selects and starts that track; notifyDataSetChanged lets
			// getView uncheck the row that matched the old URL.
			box.setChecked(true);
			
			//获取当前点击的条目的歌曲地址
			currenturl = arrayList.get(position).getMusicUrl();
			
			myservice.startMusic(currenturl);
			
			myadapter.notifyDataSetChanged();
		}else{
			System.out.println("isshow2");
			// On an already checked row, an empty service URL means no track has been started yet,
			// so it is started; otherwise resumeMusic is called.
			if((myservice.getUrl()).equals("")){
				System.out.println("isshow3");
				myservice.startMusic(currenturl);
			}else{
				myservice.resumeMusic();
			}
		}
	}

	
	
	@Override
	protected void onPause() {
		
		if(myservice!=null){
			if(myservice.isplaying()){
				myservice.resumeMusic();
			}
		}
		super.onPause();
	}
	
	
	@Override
	protected void onDestroy() {
		
		
		// Pairs with bindService in onCreate.
		unbindService(conn);
		super.onDestroy();
	}
	
	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		
		setMusicHandler.handleRequest(abstractRequest);
	}


	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
		
	}
	
	
    private  MusicService myservice=null;
    
    public ServiceConnection conn = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName arg0) {
				Log.d("activity--->", "已断开绑定service");
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d("activity--->", "已绑定到service");
				// The binder is cast to MusicService.MyBinder to reach the service instance.
				myservice=((MusicService.MyBinder)service).getService();
				
			}
		};




}
