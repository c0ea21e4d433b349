/*
 * Bridges JavaScript in a WebView to the native side. The page calls these methods, and each one
 * except emit packs its argument into a Message and sends it to the shared mHandler; the what code
 * tells the calls apart. emit instead parses a JSON command and calls a same-named String method
 * on the listener by reflection. JavascriptInterface methods run on the WebView's bridge thread
 * rather than the UI thread, so results are handed over through mHandler. The what codes are the
 * only contract with that handler, so each must stay unique and match what the handler expects.
 */
package com.braravik.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.inter.SendMessageListenserInterface;

import java.lang.reflect.Method;

/**
 * 
 * 一个接口类,供HTML JS访问时调用
 */
public class WebAppInterface {
    private Context mContext;
    /**
     * Receives every Message sent below. The what code is all that separates one bridge call from
     * another.
     */
    private Handler mHandler;
	/**
	 * Target of emit's reflective calls. The method looked up must be declared on this object's
	 * concrete class.
	 */
	private SendMessageListenserInterface listenser;


	/** Instantiate the interface and set the context */
    public WebAppInterface(Context c, Handler handler,SendMessageListenserInterface sendMessageInterface) {
        mContext = c;
        mHandler = handler;
        this.listenser = sendMessageInterface;
}


    /**
     * 
     * @param data JS传递过来的JSON, 含method与param, 反射调用listenser上的同名方法
     */
    @android.webkit.JavascriptInterface   
    public void emit(String data){
    	// A null payload is logged and dropped rather than passed to the JSON parser.
    	if( data == null ){
    		System.out.println("data为null");
			return;
    	}
    	System.out.println(data);
    	
    	
		try {
			// Expects an object such as {"method":"foo","param":"bar"}. Malformed text throws and
			// ends up in the catch below.
			JSONObject json = JSON.parseObject(data);
			String methodName = json.getString("method");
			// Defaults to the empty string when the key is absent. When the key holds a JSON null,
			// getString yields null, and the branch below also turns that into the empty string.
			String param = "";
			if(json.containsKey("param")){
				param = json.getString("param");
			}
			
			// getDeclaredMethod only sees methods declared directly on the listener's runtime
			// class that take exactly one String. Inherited methods or other signatures throw
			// NoSuchMethodException, and a missing method name fails too. Example: the sample
			// payload above ends up calling listenser.foo("bar").
			Method method = listenser.getClass().getDeclaredMethod(methodName,String.class);
			
			if(param == null){
				method.invoke(listenser, "");
			}else{
			
				method.invoke(listenser, param);
			}
			
		} catch (Exception e) {
			// Every failure is only printed, whether it comes from parsing, from the lookup or
			// from inside the invoked method, so the JavaScript caller gets no signal.
			e.printStackTrace();
		}
		

    }

    /**
     * 搜索地图返回数据
     */
    @android.webkit.JavascriptInterface   
    public void gotSearchMapResult(String result) {
    	
    	// Message.obtain reuses a pooled instance. Once sent, the message belongs to the handler's
    	// queue and is not touched again here.
    	Message message = Message.obtain();
        message.what = 0;
        // toString on a String returns the same string, so a null result throws
        // NullPointerException before anything is sent. The same holds for every method below that
        // calls toString on its argument.
        message.obj = result.toString();
        mHandler.sendMessage(message);
		
	}
    
    @android.webkit.JavascriptInterface   
    public void gotSpotLocGroup(String result) {
    	Message message = Message.obtain();
    	message.what = 1;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
    }
    
    @android.webkit.JavascriptInterface   
    public void journeyDate(String result) {
    	Message message = Message.obtain();
    	message.what = 10;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
    }
    
    /**
     * 选择图片
     * @param result
     */
    @android.webkit.JavascriptInterface
    public void selectPhoto(String result){
    	Message message = Message.obtain();
    	message.what=20;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
    }
    
    
    @android.webkit.JavascriptInterface
    public void touch(){
    	// Calls without arguments send only a what code and leave obj null.
    	Message message = Message.obtain();
    	message.what=30;
    	mHandler.sendMessage(message);
    }
    
    
    @android.webkit.JavascriptInterface
    public void editText(String result){
    	Message message=Message.obtain();
    	message.what=40;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
    }
    
    
    @android.webkit.JavascriptInterface
    public void editFee(String result){
    	Message message=Message.obtain();
    	message.what=50;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
    }
    
    
    @android.webkit.JavascriptInterface
    public void editTip(String result){
    	Message message=Message.obtain();
    	System.out.println();
    	message.what=60;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
    	
    }
    
    
    @android.webkit.JavascriptInterface
    public void clickStartDate(String result){
    	Message message=Message.obtain();
    	message.what=70;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
    }
    
    @android.webkit.JavascriptInterface
    public void clickEndDate(String result){
    	Message message=Message.obtain();
    	// Codes do not follow declaration order: clickEndDate uses 90, while
    	// getDistancefromMapView below uses 80.
    	message.what=90;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
    }
    
    @android.webkit.JavascriptInterface
    public void getDistancefromMapView(String result){
    	Message message=Message.obtain();
    	message.what=80;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
    }
    
    
    
    @android.webkit.JavascriptInterface
    public void editEquipments(String result){
    	Message message=Message.obtain();
    	message.what=100;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
    }
    
    @android.webkit.JavascriptInterface
    public void tripMapInitiaed(){
    	Message message=Message.obtain();
    	message.what=110;
    	mHandler.sendMessage(message);
    }
    
    
    
    @android.webkit.JavascriptInterface
    public void ElementChildrenPathDrawed(String result){
    	Message message=Message.obtain();
    	message.what=120;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
    }
    
    
    
    @android.webkit.JavascriptInterface
    public void tripMapDrawed(){
    	Message message=Message.obtain();
    	message.what=125;
    	mHandler.sendMessage(message);
    }
    
    @android.webkit.JavascriptInterface
    public void tripMapDrawedForMapView(){
        Message message=Message.obtain();
        message.what=131;
        mHandler.sendMessage(message);
    }
    
    
    
    @android.webkit.JavascriptInterface
	public void showComment(String result) {
    	System.out.println(result);
		Message message=Message.obtain();
    	message.what=130;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
		
	}
    
    @android.webkit.JavascriptInterface
	public void initComment(String result) {
    	System.out.println(result);
		Message message=Message.obtain();
    	message.what=140;
    	message.obj=result.toString();
    	mHandler.sendMessage(message);
		
	}
    
    @android.webkit.JavascriptInterface
	public void hideTopBt() {
		Message message = Message.obtain();
		message.what = 150;
		mHandler.sendMessage(message);
	}
    
    @android.webkit.JavascriptInterface
    public void showTopBt() {
		Message message = Message.obtain();
		message.what = 160;
		mHandler.sendMessage(message);
	}
    
    @android.webkit.JavascriptInterface
    public void getCurrentUserID(){
    	Message message = Message.obtain();
		message.what = 170;
		mHandler.sendMessage(message);
    }
    
    @android.webkit.JavascriptInterface
    public void toSetSightType(String result){
    	Message message = Message.obtain();
		message.what = 180;
		message.obj = result.toString();
		System.out.println(result.toString());
		mHandler.sendMessage(message);
    }
    
    @android.webkit.JavascriptInterface
    public void toSetOwner(boolean isOwner) {
		Message message = Message.obtain();
		message.what = 190;
		// The boolean travels as the text "true" or "false", so obj stays a String like every
		// other payload.
		message.obj = String.valueOf(isOwner);
		mHandler.sendMessage(message);
	}
    
    @android.webkit.JavascriptInterface
    public void qqshare(String json) {
        Message message = Message.obtain();
        message.what = 200;
        // Unlike toString above, String.valueOf turns a null argument into the text "null" instead
        // of throwing. This and the following calls therefore always send their message.
        message.obj = String.valueOf(json);
        mHandler.sendMessage(message);
    }
    
    @android.webkit.JavascriptInterface
    public void qzoneshare(String json) {
        Message message = Message.obtain();
        message.what = 210;
        message.obj = String.valueOf(json);
        mHandler.sendMessage(message);
    }
    
    @android.webkit.JavascriptInterface
    public void getTripMapfromMapView(String params) {
        Message message = Message.obtain();
        message.what = 220;
        message.obj = String.valueOf(params);
        mHandler.sendMessage(message);
    }
    
    @android.webkit.JavascriptInterface
    public void playMusic(){
        Message message = Message.obtain();
        message.what = 230;
        mHandler.sendMessage(message);
    }



}
