/*
 * Edits the type of one sight. The request arrives as JSON in the "data" extra, and a JSON
 * snapshot of it is kept for the back check. Type entries come from the Sight_type string resource
 * and are split into natural, humanities and other lists. The checked radio button picks which
 * list EditEquipmentOrSightView draws, and tapping an entry makes it the current type. Submit
 * posts the request, and on success a JavaScript call on JourneyActivity.chromeView reports the
 * new type before the screen closes.
 */
package com.braravik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.Internation;
import com.braravik.entity.SightRequest;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.braravik.view.EditEquipmentOrSightView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改景点
 */
@ContentView(R.layout.secen)
public class SettingSightActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	SightRequest sightRequest;

	/**
	 * The selected type entry: first the one whose en equals the request's type, later the last
	 * tapped one. textcurrent is the view currently highlighted for it.
	 */
	private Internation internationcurreent;
	private TextView textcurrent;

	@ViewInject(R.id.natural)
	RadioButton natural;

	@ViewInject(R.id.humanities)
	RadioButton humanities;

	/**
	 * Filled once in initdata; the radio buttons switch the view between these lists.
	 */
	ArrayList<Internation> arrayListNatural = new ArrayList<Internation>();
	ArrayList<Internation> arrayListHumanities = new ArrayList<Internation>();
	ArrayList<Internation> arrayListOthers = new ArrayList<Internation>();
	@ViewInject(R.id.others)
	RadioButton others;
	
	@ViewInject(R.id.add_Sight)
	LinearLayout line;
	
	EditEquipmentOrSightView editEquipmentOrSightView;
	
	@ViewInject(R.id.sightscroll)
	ScrollView sightscroll;
	
	@ViewInject(R.id.tukutitle)
	TextView tvtitle;
	
	//用于保存初始的景点数据
	private String sightRequestinfo = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tvtitle.setText("编辑景点");

		initdata();
	}

	private void initdata(){
		
		String data = getIntent().getStringExtra("data");
		// If parsing fails, only a toast is shown and the snapshot stays ""; without data the request starts empty.
		try {
			//这里要解析Request的参数
			JSONObject parseObject = (JSONObject) JSONObject.parse(data);
			//讲改造数据解析成Request对象
			sightRequest = JSONObject.toJavaObject(parseObject, SightRequest.class);

			sightRequestinfo = JSON.toJSONString(sightRequest);
		}catch (Exception e){
			UTil.showToast(this,"无默认数据");
		}
		if (sightRequest == null)
			sightRequest = new SightRequest();
		humanities.setOnCheckedChangeListener(this);
		natural.setOnCheckedChangeListener(this);
		others.setOnCheckedChangeListener(this);


		// If several entries share the request's type, the last one read becomes current.
		JSONArray jsonArray = JSONArray.parseArray(getResources().getString(R.string.Sight_type));
		
		for (Object object : jsonArray) {
			
			JSONObject parseObject = (JSONObject) object;
			Internation sightType = JSONObject.toJavaObject(parseObject, Internation.class);

			if(sightType.getEn().equals(sightRequest.getType())){
				internationcurreent = sightType;
			}
			
			// Grouping follows each entry's type text: "自然" goes to natural, "人文" to humanities,
			// and everything else, including "其它", to others.
			if(sightType.getType().equals("自然")){
				
				arrayListNatural.add(sightType);
				
			}else if(sightType.getType().equals("人文")){
			
				arrayListHumanities.add(sightType);
				
			}
			else {
				
				arrayListOthers.add(sightType);
				
			}
		}
		
		// For a "click" tag, tapping the current entry only re-highlights it, while tapping
		// another entry un-highlights the old view and makes the tapped one current. For any other
		// tag, the view is only painted by whether its text equals the current entry's cn.
		editEquipmentOrSightView = new EditEquipmentOrSightView(SettingSightActivity.this,line,new EditEquipmentOrSightView.TextCLickListenser() {
			
			@Override
			public void clicktext(View view, String tag,Internation internation) {

				String currentstr = ((TextView)view).getText()+"";
				if(tag.equals("click")){
					
					if(internationcurreent!=null&&internationcurreent.getCn().equals(currentstr)){
						
						textcurrent = (TextView) view;
						
						((TextView)view).setTextColor(getResources().getColor(R.color.white));
						view.setBackgroundResource(R.drawable.editdevicestext_click);
						
						
					}else{
						if(textcurrent!=null){
							textcurrent.setTextColor(getResources().getColor(R.color.black));
							textcurrent.setBackgroundResource(R.drawable.editdevicestext);
						}
						
						
						textcurrent = (TextView) view;
						((TextView)view).setTextColor(getResources().getColor(R.color.white));
						view.setBackgroundResource(R.drawable.editdevicestext_click);
						
						internationcurreent = internation;
					}

				}else{

					if(internationcurreent!=null&&internationcurreent.getCn().equals(currentstr)){
						textcurrent = (TextView) view;
						((TextView)view).setTextColor(getResources().getColor(R.color.white));
						view.setBackgroundResource(R.drawable.editdevicestext_click);
					}else{
						((TextView)view).setTextColor(getResources().getColor(R.color.black));
						view.setBackgroundResource(R.drawable.editdevicestext);
					}
				}

                // Keeps the request's type in step with the selection, so onBackPressed sees a
                // pending change.
                if(internationcurreent!=null){
                    sightRequest.setType(internationcurreent.getEn());
                }
					
				
			}
		});
		
		// With no matching type, or an unknown group, the natural list is shown. Checking a button
		// fires onCheckedChanged, which draws that list.
		if(internationcurreent==null){
			
			natural.setChecked(true);

		}else{
			
			String type = internationcurreent.getType();
			
			if(type.equals("自然")){
				natural.setChecked(true);

			}else if(type.equals("人文")){
				humanities.setChecked(true);

			}else if(type.equals("其它")){
				others.setChecked(true);

			}else{
				natural.setChecked(true);

				
			}
			
		}

	}
	
	@Event(value={R.id.tukutitle2back},type=View.OnClickListener.class)
	private void clickline_back(View view){
		
		onBackPressed();
		
	}
	
	@Event(value={R.id.setok},type=View.OnClickListener.class)
	private void clickSumbit(View view){
		
		// Nothing is sent until a type is selected. The whole request goes as one JSON string
		// under "appRequest".
		if(internationcurreent!=null){

            sightRequest.setTopType("SIGHT");
			sightRequest.setType(internationcurreent.getEn());
			sightRequest.setUserID(UTil.getUserId(SettingSightActivity.this));
            basehttpsendUtil.sendHttpPost("http://www.app.example/tripMapAction!updateSpotType_mobile",JSONObject.toJSONString(sightRequest),"sumbit","appRequest");
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){

			switch(buttonView.getId()){
			case R.id.natural:
				editEquipmentOrSightView.initView(arrayListNatural);
				break;
				
			case R.id.humanities:
				editEquipmentOrSightView.initView(arrayListHumanities);
				break;
			case R.id.others:
				editEquipmentOrSightView.initView(arrayListOthers);
				break;
			}
		}
		
		
		// The post lets the runnable run after the new list is laid out. It scrolls only when the
		// highlighted view's y plus 30 passes Phone_Height, by y minus (Phone_Height minus 30)
		// halved. For example, with height 1920 and y 2000, 2030 > 1920, so it scrolls by 2000 −
		// 945 = 1055.
		if(textcurrent!=null){
			
			sightscroll.post(new Runnable() {
				
				@Override
				public void run() {
					
					int[] location = { 0, 0 };
					textcurrent.getLocationInWindow(location);
					System.out.println(location[0] +":"+location[1]+":"+Myapplication.rt);

					if(location[1]+30>Myapplication.Phone_Height){
						
						sightscroll.smoothScrollBy(0, location[1]-(Myapplication.Phone_Height-30)/2);
					}
				}
			});
			
		}


	}

	@Override
	public void onBackPressed() {
        // The snapshot is turned back into a SightRequest and serialized again, so both sides use
        // the same serialization. When they match the screen closes; otherwise UTil.Back handles
        // leaving.
        SightRequest sightorigin = JSON.toJavaObject(JSON.parseObject(sightRequestinfo),SightRequest.class);
        if(JSON.toJSONString(sightorigin).equals(JSON.toJSONString(sightRequest))){
            finish();
        }else{
            UTil.Back(this);
        }
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest request) {
		if(request.getType().equals("sumbit")){
			//通知页面景点类型已修改
			String url = "javascript:scenePlayer.sceneCanvas.haveChangedSpotType('"+sightRequest.getTopType()+"','"+sightRequest.getType()+"','"+sightRequest.getIndex()+"');";

			System.out.println(url);

			JourneyActivity.chromeView.loadUrl(url);

			UTil.showToast(this, "修改成功");

			finish();
		}
	}

	@Override
	public void handlerFailHttp(AbstractRequest request) {
		
	}

}
