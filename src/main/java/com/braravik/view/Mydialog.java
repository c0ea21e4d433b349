/*
 * Shows a dialog whose content layout is chosen at construction and set in onCreate. The getters
 * then look up individual views inside that layout.
 */
package com.braravik.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.braravik.omapmobile.R;

public class Mydialog extends Dialog  {
	private Context context;
	private ImageView imageview;
    private int layoutId;
	/**
	 * Uses the alertspeak layout by default.
	 */
	public Mydialog(Context context) {
		super(context);
		this.context=context;
		this.layoutId=R.layout.alertspeak;
	}
	/**
	 * layoutId is the layout resource applied in onCreate.
	 */
	public Mydialog (Context context, int theme,int layoutId) {
		super(context, theme);
		this.context=context;
		this.layoutId=layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(layoutId);
		
	}

	/**
	 * Also keeps the found image view in a field. It returns null if the layout has no speakimage
	 * view.
	 */
	public  View getView()
	{
		
		imageview=(ImageView) findViewById(R.id.speakimage);
		 return imageview;	
		
	}
	/**
	 * Like the other getters, this looks the view up again on each call and returns null when the
	 * layout lacks that id.
	 */
	public View getLine(){
		 return findViewById(R.id.lineprocess);
		
	}
	public View getProcess(){
		return findViewById(R.id.progressBar1);
		
		
	}
	public View getProgressBar(){
		return findViewById(R.id.seekbar);
	}
	public View getprocesstext(){
		return findViewById(R.id.processtext);
	}
}
