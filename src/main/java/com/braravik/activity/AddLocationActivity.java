/*
 * Lets the user pick a place by typing or by voice, and returns it to the caller as a LocInfo
 * result. Each search fires two queries at once, a server spot search and a map-library name
 * search, and their answers are merged into one list. islast counts those answers so that the
 * loading window and the empty-result view change only after both have arrived. Before any search,
 * a row of recommended places is filled from a nearby-sights request or, failing that, from a
 * built-in string array. Picking a list row or a recommendation fetches full details, and the
 * "gotThirdPartyLocInfo" reply ends the activity with result code 2. All HTTP and map answers come
 * back through handlerSuccessHttp or handlerFailHttp and are routed by their type string.
 */
package com.braravik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.controll.IatListenserControll;
import com.braravik.entity.AbstractHandlerFactory;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.inter.AbstractHandler;
import com.braravik.inter.Functionhandle;
import com.braravik.inter.ITCMapUtil;
import com.braravik.mapadapter.AMapUtilAdapter;
import com.braravik.omapmobile.R;
import com.braravik.service.GPSLocationService;
import com.braravik.util.TCMapUtil;
import com.braravik.util.UTil;
import com.braravik.view.MyViewGroup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.addlocation)
public class AddLocationActivity extends BaseActivity implements ITCMapUtil.OnTCSearched{

	@ViewInject(R.id.addlocation_edit)
	EditText addlocation_edit;
	@ViewInject(R.id.tukutitle)
	TextView tukutitle;
	IatListenserControll iatListenserControll;
	@ViewInject(R.id.tuku_sumbit)
	ImageView tuku_sumbit;
	@ViewInject(R.id.locationlist)
	ListView locationlist;
	private ArrayList<LocInfo> LocInfos=new ArrayList<LocInfo>();
	private MyAdapter myadapter;
	@ViewInject(R.id.noresult)
	LinearLayout noresult;
	/**
	 * Counts answers from the two parallel searches, whether they succeed or fail; updateList acts
	 * when it reaches 2 and then resets it to 0.
	 */
	private int islast=0;
	@ViewInject(R.id.tripyuyinorsend)
	ImageView tripyuyinorsend;
	@ViewInject(R.id.recommand_line)
	LinearLayout recommand_line;
	@ViewInject(R.id.recommendViewGroup)
	MyViewGroup recommendViewGroup;
	/**
	 * Recommended places from the nearby-sights reply; the list is created on the first reply and
	 * appended to on any later one.
	 */
	ArrayList<LocInfo> recommands;
	/**
	 * The place that will be returned; a row click or a detail reply sets it before handledata
	 * reads it.
	 */
	LocInfo sendlocInfo;
	
	/**
	 * The four handlers form a chain. Each is built with a request type and the handler declared
	 * just above it as its next one, so they must stay in this declaration order.
	 * handlerSuccessHttp hands every reply only to recommendedSightHandler at the end of the
	 * chain.
	 */
	AbstractHandler placeHandler=AbstractHandlerFactory.getInstance().getAbstractHandler("didian", new Functionhandle() {
		
		@Override
		public void functionhandle(Object object) {
			// The answer is counted before parsing, so a reply without any locationList still
			// moves the search toward completion.
			islast+=1;
			JSONObject json=(JSONObject) object;
			json=(JSONObject) JSON.parse(json.get("returnInfo").toString());
			ArrayList<LocInfo> serverLocInfos=new ArrayList<LocInfo>();
			JSONArray jsonLocInfo =json.getJSONArray("locationList");
			if(jsonLocInfo!=null){
				for (Object locjson : jsonLocInfo) {
					
					LocInfo locInfo=JSON.toJavaObject((JSON) locjson,LocInfo.class);
					// Server results win over equal map results: the existing copy is dropped and
					// the server one goes to the front. Example: a list [A, B] from the map and a
					// server reply [B, C] give [A], then [B, C, A].
					if(LocInfos.contains(locInfo)){
						LocInfos.remove(locInfo);
					}
					serverLocInfos.add(locInfo);
				}
			}
			if(LocInfos!=null&&LocInfos.size()>0){
				LocInfos.addAll(0, serverLocInfos);
			}else
				LocInfos.addAll(serverLocInfos);
			
			updateList();
		}
	}
	,null);
	
	AbstractHandler thirdPartyPlaceHandler=AbstractHandlerFactory.getInstance().getAbstractHandler("thirddidian", new Functionhandle() {
		
		@Override
		public void functionhandle(Object object) {
			islast+=1;
			if(object!=null){
				@SuppressWarnings("unchecked")
				ArrayList<LocInfo> results=(ArrayList<LocInfo>) object;
				// Map results are only appended, and entries already in the list are skipped. With
				// a server reply [B, C] first and map [A, B] second, the result is still [B, C,
				// A], so the order of the two answers does not matter.
				for (LocInfo locInfo : results) {
					if(!LocInfos.contains(locInfo)){
						LocInfos.add(locInfo);
					}
				}
			}
			updateList();
		}
	}
	,placeHandler);
	
	/**
	 * Handles the detail reply for one chosen place, whether it came from a list row, a
	 * recommendation or a built-in name; it closes the loading window and returns the place at
	 * once.
	 */
	AbstractHandler thirdPartyLocInfoHandler=AbstractHandlerFactory.getInstance().getAbstractHandler("gotThirdPartyLocInfo", new Functionhandle() {
		
		@Override
		public void functionhandle(Object object) {
			JSONObject json=(JSONObject) object;
			json=(JSONObject) JSON.parse(json.get("returnInfo").toString());
			JSONObject json_locinfo=json.getJSONObject("locInfo");
			sendlocInfo=JSON.toJavaObject(json_locinfo, LocInfo.class);
			basehttpsendUtil.removeWindow();
			handledata();
		}
	}
	,thirdPartyPlaceHandler);
	
	AbstractHandler recommendedSightHandler=AbstractHandlerFactory.getInstance().getAbstractHandler("GotRecommandSight", new Functionhandle() {
			
			@Override
			public void functionhandle(Object object) {
				
				JSONObject json=(JSONObject) object;
				json=(JSONObject) JSON.parse(json.get("returnInfo").toString());
				JSONArray json_citys= json.getJSONArray("cityListAndSightList");
				// Replies are appended, so recommands keeps entries from earlier replies; if it is
				// still empty after the loop, the built-in names are shown instead.
				if(recommands==null)recommands=new ArrayList<LocInfo>();
				for (Object object1 : json_citys) {
					
					recommands.add(JSON.toJavaObject((JSON) object1, LocInfo.class));
					
				}
				basehttpsendUtil.removeWindow();
				if(recommands.size()<=0){
					updateAreaLocation(true);
				}else{
					updateAreaLocation(false);
				}
				
			}
		}
		,thirdPartyLocInfoHandler);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.openActivityDurationTrack(false);
		tukutitle.setText("添加地点");
		tuku_sumbit.setVisibility(View.INVISIBLE);
		// Created before registerEditText, which installs the voice result listener on it.
		iatListenserControll=new IatListenserControll(this);
		basehttpsendUtil.setIsshowWindow(false);
		basehttpsendUtil.setSendFail(true);
        registerEditText();
        // With a location from the caller, recommendations are requested with first=0 and no
        // loading window. Otherwise the current GPS position is used with first=1 and a window.
        // With no position at all, the built-in names are shown without any request.
        Loc loc=(Loc) getIntent().getSerializableExtra("loc");
        String SendURL=" ";
        if(loc==null){
        	loc=GPSLocationService.currentPosition;	
    		if(loc!=null){
    			SendURL="http://www.trip-search.example/searchAction!searchRecommendSiteList_mobile?lng="+loc.getLng()+"&lat="+loc.getLat()+"&first=1";
    			basehttpsendUtil.showWindow();
    			basehttpsendUtil.sendHttpGet(SendURL, "GotRecommandSight");
    		}else
    			updateAreaLocation(true);
        }else{
        	SendURL="http://www.trip-search.example/searchAction!searchRecommendSiteList_mobile?lng="+loc.getLng()+"&lat="+loc.getLat()+"&first=0";
			basehttpsendUtil.sendHttpGet(SendURL, "GotRecommandSight");
        }
        
	}
	
	
	
	
	
	private void updateList(){
		
		// The adapter reads LocInfos directly, so it is created on the first reply and later
		// replies only notify it.
		if(myadapter==null){
            myadapter=new MyAdapter();
            locationlist.setAdapter(myadapter);
        }else{
            myadapter.notifyDataSetChanged();
        }
		// both the server search and the map search have answered
		if(islast==2){ 
			basehttpsendUtil.removeWindow();
			islast=0;
			if(LocInfos.size()<=0){
				noresult.setVisibility(View.VISIBLE);
				locationlist.setVisibility(View.GONE);
			}else{
				noresult.setVisibility(View.GONE);
				locationlist.setVisibility(View.VISIBLE);
			}
			
		}
		
	}
	
	
	@Event(value={R.id.tripyuyinorsend},type=View.OnClickListener.class)
	private void clickyuyin(View view){
		isSpeakLegal();
	}
	
	
	/**
	 * Voice input starts only when a network connection is present; otherwise a toast is shown.
	 */
	private void isSpeakLegal() {
		MobclickAgent.onEvent(this, "e40002");
		if(!UTil.isconnected(this)){
			UTil.showToast(this, "亲，您的网络貌似开了小差！");
		}else{
			iatListenserControll.startListener();
		}
	}
	
	@Event(value={R.id.tuku_goback},type=View.OnClickListener.class)
	private void clickback(View view){
		finish();
	}

	
	private void registerEditText() {
		iatListenserControll.setSendLocaltionListenser(new IatListenserControll.SendLocaltionListenser() {
			
			@Override
			public void send(String location) {
				// A recognized voice result fills the field and searches straight away, with no
				// press of the send button.
				addlocation_edit.setText(location);
				sendLocInfolist(location);
			}
		});
		addlocation_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button serves for both voice and send. An empty field turns it into the
				// voice button, and any text turns it into a send button that hides the keyboard
				// and searches the current text. The listener set here replaces the one bound
				// through the Event annotation on clickyuyin.
				if(s==null||s.toString().equals("")){
					tripyuyinorsend.setBackgroundResource(R.color.yuyin);
					tripyuyinorsend.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							isSpeakLegal();
						}
					});
				}else{
					
					tripyuyinorsend.setBackgroundResource(R.color.okswitch);
					tripyuyinorsend.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
							imm.hideSoftInputFromWindow(addlocation_edit.getWindowToken(), 0);
							sendLocInfolist(s.toString());
						}
					});
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}
	
	@Event(value={R.id.locationlist},type=AdapterView.OnItemClickListener.class)
	private void listClick(AdapterView<?> parent,View view,int position,long id){
		basehttpsendUtil.showWindow();
		sendlocInfo=LocInfos.get(position);
			// Map results are sent as the whole serialized LocInfo with a page size of 6 to the
			// third-party lookup, while other results are looked up by locID. Both replies arrive
			// as gotThirdPartyLocInfo.
			if(sendlocInfo.getTopType()!=null&&sendlocInfo.getTopType().equals("MAP")){
				ArrayList<String> values=new ArrayList<String>();
				ArrayList<String> keys=new ArrayList<String>();
				keys.add("locInfo");
				keys.add("onePageSize");
				values.add(JSON.toJSONString(sendlocInfo));
				values.add("6");
				basehttpsendUtil.sendHttpPost("http://www.trip-search.example/searchAction!searchRecommendLocListAndLocInfoOfThirdParty.action",values, "gotThirdPartyLocInfo",keys);
			}else
				basehttpsendUtil.sendHttpPost("http://www.trip-search.example/searchAction!searchLocInfoDetail",sendlocInfo.getLocID(), "gotThirdPartyLocInfo","locID");
	}
	
	
	
	private void handledata(){
		System.out.println("handledata");
    	Intent intent=new Intent();
		intent.putExtra("locinfo", sendlocInfo);
		System.out.println(sendlocInfo.getNameList());
		// The caller receives result code 2 with the place under the "locinfo" extra, and finish
		// closes the screen right after.
		setResult(2, intent);
		finish();
	}
	

	
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return LocInfos.size();
        }
        @Override
        public Object getItem(int index) {
            return LocInfos.get(index);
        }
        @Override
        public long getItemId(int index) {
            return index;
        }

        @SuppressLint("InflateParams")
		@Override
        public View getView(int position, View convertview, ViewGroup parent) {
             ViewHolder viewHolder;
                // Rows are recycled: a new row is inflated only when none is passed in, and its
                // child views are cached in a ViewHolder tag so later binds skip findViewById.
                if(convertview==null){
                    convertview=LayoutInflater.from(AddLocationActivity.this).inflate(R.layout.list_item_location, null);
                    viewHolder=new ViewHolder();
                    viewHolder.name=(TextView) convertview.findViewById(R.id.location_name);
                    viewHolder.extend=(TextView) convertview.findViewById(R.id.location_extend);
                    viewHolder.location_image=(ImageView) convertview.findViewById(R.id.location_image);
                    convertview.setTag(viewHolder);
                }else{
                    viewHolder=(ViewHolder) convertview.getTag();
                }
                // Only the first entry of the name list is shown, highlighted by setSpanString
                // against the current search text.
                if(LocInfos.get(position).getNameList()!=null&&LocInfos.get(position).getNameList().size()>0){
                	setSpanString(LocInfos.get(position).getNameList().get(0).getName(), viewHolder.name);
                }
                if(LocInfos.get(position).getExtend()!=null&&LocInfos.get(position).getExtend().getAddress()!=null){
                	viewHolder.extend.setVisibility(View.VISIBLE);
                	viewHolder.extend.setText(LocInfos.get(position).getExtend().getAddress());
                }else{
                	// INVISIBLE rather than GONE keeps the row height the same whether or not an
                	// address exists.
                	viewHolder.extend.setVisibility(View.INVISIBLE);
                }
                if(LocInfos.get(position).getTopType()!=null&&LocInfos.get(position).getTopType().equals("MAP")){
                	viewHolder.location_image.setBackgroundResource(R.drawable.web_data);
                }else{
                	viewHolder.location_image.setBackgroundResource(R.drawable.location_data);
                }
                return convertview;
        }
            
        private class ViewHolder{
                private TextView name;
                private TextView extend;
                private ImageView location_image;
        }
    }
    
    public void updateAreaLocation(boolean islocal){
		// The chip group is emptied first, so repeated calls replace the chips instead of adding
		// to them.
		if(recommendViewGroup.getChildCount()!=0){
			  recommendViewGroup.removeAllViews();
			}
		if(islocal){
			String[] strings=getResources().getStringArray(R.array.addlocationRecommand);
			if(recommendViewGroup.getChildCount()!=0){
				  recommendViewGroup.removeAllViews();
			}
			for (String string : strings) {
				final String mystring=string;
				View v=LayoutInflater.from(this).inflate(R.layout.textnear, null);
				((TextView) v).setText(string);
				((TextView) v).setBackgroundResource(R.drawable.myzone_rect);
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						basehttpsendUtil.showWindow();
						// The chip text gets the suffix 市 appended before the name lookup.
						basehttpsendUtil.sendHttpGet("http://www.trip-search.example/searchAction!searchLocInfoDetailByName?name="+mystring+"市", "gotThirdPartyLocInfo");
						

					}


				});
				recommendViewGroup.addView(v);
			}
		}else {
			for (final LocInfo locinfo: recommands) {
				View v=LayoutInflater.from(this).inflate(R.layout.textnear, null);
				// Recommendations without any name are skipped, so there may be fewer chips than
				// entries in recommands.
				if(locinfo.getNameList()!=null&&locinfo.getNameList().size()>0){
					((TextView) v).setText(locinfo.getNameList().get(0).getName());
					((TextView) v).setBackgroundResource(R.drawable.myzone_rect);
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							basehttpsendUtil.showWindow();
							basehttpsendUtil.sendHttpPost("http://www.trip-search.example/searchAction!searchLocInfoDetail", locinfo.getLocID(), "gotThirdPartyLocInfo", "locID");
						}
					});
					recommendViewGroup.addView(v);
				}
			}
		}
		
		
	}
    
    
	private void sendLocInfolist(String text){
		// Hides the recommendations and empties the old results before the two new searches fill
		// the list.
		recommand_line.setVisibility(View.GONE);
		locationlist.setVisibility(View.VISIBLE);
		if(LocInfos!=null){
			LocInfos.clear();
            }
		// Only the last character is checked, and one trailing 市, 岛, 县 or 省 is dropped before
		// searching; for example, 杭州市 becomes 杭州.
		String lastindex=text.substring(text.length()-1, text.length());
		if(lastindex.equals("市")||lastindex.equals("岛")||lastindex.equals("县")||lastindex.equals("省")){
			text=text.substring(0, text.length()-1);
		}
			basehttpsendUtil.showWindow();
			// The server search answers under the type didian; the name is URL-encoded for the
			// query string.
			basehttpsendUtil.sendHttpGet("http://www.trip-search.example/searchAction!searchSpot_mobile.action?spotName="+Uri.encode(text), "didian");
			// The map search runs alongside the server search, asking for the first page of 20,
			// and reports back through successOfSearch or failOfSearch on this activity.
			AMapUtilAdapter iTCMapUtil= new AMapUtilAdapter(this);
			iTCMapUtil.setOnTCSearched(this);	
			TCMapUtil mapUtil=new TCMapUtil(iTCMapUtil);
			int currentPage=0;
			int pageSize=20;
			mapUtil.searchSpotsByName(text,currentPage, pageSize);
	}
	
	


    private void setSpanString(String title,TextView text) {
    	// The whole title gets the base color, and the first match of the trimmed search text gets
    	// a second color; for example, the title "Lake Park" with the search "Lake" colors
    	// characters 0 to 4.
    	text.setTextColor(getResources().getColor(R.color.seachlight));
        String seachtext=addlocation_edit.getText().toString().trim();
        Spannable WordtoSpan = new SpannableString(title);
        if(title.contains(seachtext)){
            int indexfrom=title.indexOf(seachtext);
            int indexto=indexfrom+seachtext.length();
            WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mainbar_textcolor)), indexfrom, indexto, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            text.setText(WordtoSpan);
        }else{
            text.setText(title);
        }
    } 
	
	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		
		// Every successful reply enters at the end of the handler chain built above and is passed
		// along it.
		recommendedSightHandler.handleRequest(abstractRequest);
		
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
		
		// The loading window is closed on every failure, including a failed detail lookup, which
		// leaves the user on this screen.
		basehttpsendUtil.removeWindow();
		if(abstractRequest.getType().equals("GotRecommandSight")){
			updateAreaLocation(true);
		}else if(abstractRequest.getType().equals("didian")){
			// A failed search still counts as an answer, so islast can reach 2 and either the
			// results or the empty view is shown.
			islast+=1;
			updateList();
		}else if(abstractRequest.getType().equals("thirddidian")){
			islast+=1;
			// The object is the int code passed to failOfSearch; each listed code picks its own
			// toast, and any other code gets a generic one.
			int mapSearchCode=(int) abstractRequest.getObject();
    		
    		if(mapSearchCode== -1){
    			UTil.showToast(AddLocationActivity.this, "叫这个名字的地方太多，请输入该点所在地区!");
    		}else if(mapSearchCode== 22){
    			UTil.showToast(AddLocationActivity.this, "连接存在异常，请检查网络是否通畅!");
    		}else if(mapSearchCode== 23){
    			UTil.showToast(AddLocationActivity.this, "连接超时，请等网络好些再试试!");
    		}else if(mapSearchCode== 28){
    			UTil.showToast(AddLocationActivity.this, "连接高德服务器失败，请等会再试试!");
    		}else if(mapSearchCode== 32){
    			UTil.showToast(AddLocationActivity.this, "使用的高德地图Key出错!");
    		}else{
    			UTil.showToast(AddLocationActivity.this, "暂时没您想查的数据!");
    		}
			updateList();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		
		// Voice input is paused and resumed along with the activity, and this page name pairs the
		// analytics start and end calls.
		iatListenserControll.onPause();
		MobclickAgent.onPageEnd("p21201");
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		iatListenserControll.onResume();
		MobclickAgent.onPageStart("p21201");
	}


	@Override
	protected void onDestroy() {
		// The voice controller is released before the base class tears down.
		iatListenserControll.destory();
		super.onDestroy();
	}


	@Override
	public void successOfSearch(ArrayList<LocInfo> locInfoList) {
		// Map results are handed to basehttpsendUtil under the type thirddidian, so they come back
		// through the same success and failure paths as HTTP replies.
		basehttpsendUtil.addHandlerSuccess(locInfoList, "thirddidian");
	}


	@Override
	public void failOfSearch(int iCode) {
		basehttpsendUtil.addHandlerFail(iCode, "thirddidian");
		
	}
}
