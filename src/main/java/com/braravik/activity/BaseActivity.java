/*
 * Base for screens that send HTTP requests. It injects annotated views, gives each subclass an
 * HttpSendUtil bound to a shared Handler, and turns that handler's messages into calls to
 * handlerSuccessHttp or handlerFailHttp.
 */
package com.braravik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braravik.entity.AbstractRequest;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;

import org.xutils.x;

public abstract class BaseActivity extends Activity {
	HttpSendUtil basehttpsendUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	// Views are injected here, so subclasses must call super.onCreate before they use annotated
	// fields or basehttpsendUtil.
	x.view().inject(this);
	basehttpsendUtil=new HttpSendUtil(this, handler);
	
	}
	
	
	
	@Override
	protected void onDestroy() {
		if(basehttpsendUtil!=null)
			basehttpsendUtil=null;
		if(handler!=null)
			handler=null;
		super.onDestroy();
	}



	/**
	 * Created along with the activity, so messages are handled on the thread that created it.
	 * Exceptions thrown by subclass handlers are caught and shown as a toast rather than ending
	 * the app.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 500 carries a successful request, 404 a failed one
			if(msg.what==500){
				try {
					 AbstractRequest abstractRequest=(AbstractRequest) msg.obj;
					 if(abstractRequest!=null)
						 handlerSuccessHttp(abstractRequest); 
				} catch (Exception e) {
					e.printStackTrace();
					UTil.showToast(BaseActivity.this, "数据转换错误");
				}
				
			}else if(msg.what==404){
				try {
					 AbstractRequest abstractRequest=(AbstractRequest) msg.obj;
					 if(abstractRequest!=null)
						 handlerFailHttp(abstractRequest);
				} catch (Exception e) {
					e.printStackTrace();
					UTil.showToast(BaseActivity.this, "数据转换错误");
				}	

			}
		};
	};
	
	public abstract void handlerSuccessHttp(AbstractRequest abstractRequest);
	public abstract void handlerFailHttp(AbstractRequest abstractRequest);
	
}
