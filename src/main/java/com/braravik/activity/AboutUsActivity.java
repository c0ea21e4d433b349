/*
 * Shows a static about screen with a fixed title and the app version prefixed with "v", and
 * reports page start and end to analytics while the screen is visible.
 */
package com.braravik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braravik.entity.AbstractRequest;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.umeng.analytics.MobclickAgent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.aboutus)
public class AboutUsActivity extends BaseActivity {

	@ViewInject(R.id.tukutitle)
	TextView tvtitle;
	@ViewInject(R.id.tuku_sumbit)
	ImageView sumbit;
	@ViewInject(R.id.version)
	TextView versionText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first, because the base class injects the annotated views here and the fields
		// below are null before it.
		super.onCreate(savedInstanceState);
		// Turns off automatic activity timing, so the manual page start and end calls in onResume
		// and onPause are what get recorded.
		MobclickAgent.openActivityDurationTrack(false);
		sumbit.setVisibility(View.INVISIBLE);
		tvtitle.setText("关于我们");

		versionText.setText("v"+UTil.getVersion(this));

		
	}
	
	
	@Event(value={R.id.tuku_goback},type=View.OnClickListener.class)
	private void clickBack(View v){
		onBackPressed();
	}

	
	public int add(int a,int b){
		return a+b;
	}
	
	/**
	 * No requests are sent from this screen, so both callbacks exist only to satisfy the abstract
	 * base class and do nothing.
	 */
	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		
		
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
		
		
	}
	

	 @Override
	    protected void onResume() {
	        super.onResume();
	        MobclickAgent.onPageStart("p41201");
	        
	    }
	    @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd("p41201");
	    }

}
