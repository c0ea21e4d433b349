/*
 * Dialog that lays out ten transport choices two per row and stores the picked index in the static
 * CurrentPosition. After a pick it notifies the click listener, then plays an exit animation that
 * dismisses the dialog. trafficshow calls show() before touching layout, because layout is only
 * looked up in onCreate, which the first show() triggers. A click listener must be set before any
 * choice is tapped.
 */
package com.braravik.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.omapmobile.R;

public class TrafficChooseMenu extends Dialog {
	private Context menuContext;
	/**
	 * Icons and the labels below share indices, and that index is the value stored in
	 * CurrentPosition.
	 */
	private int[] menuItemResArray = { R.drawable.trafficcar, R.drawable.trafficsubway, R.drawable.trafficbus,
			R.drawable.trafficship, R.drawable.traffictrain, R.drawable.trafficmoto,R.drawable.trafficplane, 
			R.drawable.trafficwalk,R.drawable.trafficrqq,R.drawable.trafficride};
	String[] menuItemtextArray={"汽车","地铁","客车","轮船","火车","摩托","飞机","徒步","气球","骑行"};
	/**
	 * Static, so the last choice is shared by every instance and can still be read after the
	 * dialog is gone.
	 */
	public static int CurrentPosition=0;
	private ClickListenser clickListenser;
	Animation animation;
	private int layoutId;
	private LinearLayout layout;
	public TrafficChooseMenu(Context context) {
		super(context);
		menuContext = context;
		this.layoutId=R.layout.trafficview;
	}
	public TrafficChooseMenu(Context context, int theme,int layoutId) {
		super(context, theme);
		menuContext = context;
		this.layoutId=layoutId;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		initCircleMenu(0);
	}
	/**
	 * onCreate calls this with 0, which resets the shared CurrentPosition each time the dialog is
	 * created.
	 */
	void initCircleMenu(int position) {
		CurrentPosition=position;
		if (layout!=null) {
			layout.removeAllViews();
		}
		layout = (LinearLayout) findViewById(R.id.linegroup);
		// Half the array length gives five rows; row i holds items i*2 and i*2+1, so row 2 shows
		// items 4 and 5.
		for(int i=0;i<menuItemResArray.length/2;i++){
			final int x=i;
			View childview = LayoutInflater.from(menuContext).inflate(R.layout.trafficchild, null);
			ImageView iv1=(ImageView) childview.findViewById(R.id.trafficiv1);
			ImageView iv2=(ImageView) childview.findViewById(R.id.trafficiv2);
			TextView tv1 = (TextView) childview.findViewById(R.id.traffictv1);
			TextView tv2 = (TextView) childview.findViewById(R.id.traffictv2);
			iv1.setBackgroundResource(menuItemResArray[i*2]);
			iv2.setBackgroundResource(menuItemResArray[i*2+1]);
			tv1.setText(menuItemtextArray[i*2]);
			tv2.setText(menuItemtextArray[i*2+1]);
			childview.findViewById(R.id.traLine1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Order matters: store the index, let the listener read it, then animate out.
					CurrentPosition=x*2;
					clickListenser.clickTraffic();
					trafficdis();
				}
			});
			childview.findViewById(R.id.traLine2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CurrentPosition=x*2+1;
					clickListenser.clickTraffic();
					trafficdis();
				}
			});
			layout.addView(childview);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isShowing()) {
			// A touch dismisses only once the current animation has ended, so tapping during the
			// enter or exit animation does not restart it.
			if (animation!=null&&animation.hasEnded()) {
				trafficdis();
			}
		}
		return super.onTouchEvent(event);
	}
	public void trafficshow(){
		show();
		if (animation!=null) {
			animation.cancel();
		}
		animation = AnimationUtils.loadAnimation(menuContext, R.animator.aniamlin);
		layout.startAnimation(animation);
	}
	public void trafficdis(){
		// Any running animation is cancelled first, and dismiss happens only when the exit
		// animation ends, not at once.
		if (animation!=null) {
			animation.cancel();
		}
		animation = AnimationUtils.loadAnimation(menuContext, R.animator.aniamlout);
		layout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
	}
	public ClickListenser getClickListenser() {
		return clickListenser;
	}
	public void setClickListenser(ClickListenser clickListenser) {
		this.clickListenser = clickListenser;
	}
	public interface ClickListenser{
		public void clickTraffic();
	}
}
