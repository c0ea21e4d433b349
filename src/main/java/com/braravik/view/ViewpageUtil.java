/*
 * Runs an auto-scrolling ad banner on a ViewPager with one radio button per ad as a page
 * indicator. initViewHttp fetches the ad list, fills ads, and calls initView, which sizes the
 * pager, sets the adapter, and for several ads starts a Timer. Each timer tick advances the shared
 * num counter and posts to a Handler, which moves the pager on the thread that created it.
 * onPageSelected keeps num and the checked radio in step with manual swipes. pause and resume only
 * toggle auto-advance, while detory stops the timer for good.
 */
package com.braravik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.entity.DbAd;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ViewpageUtil implements OnPageChangeListener {

	private ViewPager viewpager;
	Timer timer;
	private boolean ispause = false;
	/**
	 * Runs on the timer thread, so it only updates num and posts a message. Past either end of the
	 * 500 fake pages num jumps back to 250, so 499 becomes 500 and then 250.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			// While paused the timer keeps firing, but each tick does nothing.
			if (!ispause) {
				num = num + 1;
				if (num >= 500 || num <= 0)
					num = 250;
				handler.sendEmptyMessage(0);
			}
		}
	};
	ImageLoader imageLoader;
	ArrayList<DbAd> ads = new ArrayList<DbAd>();
	int[] arrays = { R.drawable.tourback, 
			R.drawable.tourback, 
			R.drawable.tourback,
			};
	private int num = 0;
	/**
	 * Created with no Looper argument, so it handles messages on the thread that built this
	 * object.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			viewpager.setCurrentItem(num, true);
		};
	};
	ArrayList<RadioButton> radios = new ArrayList<RadioButton>();
	private boolean isHttp;
	private Context context;
	RadioGroup radioGroup;
	private clickAdListenser adListenser;

	public ViewpageUtil(View v, Context context) {
		viewpager = (ViewPager) v.findViewById(R.id.viewpager);
		this.context = context;
		radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup1);
		imageLoader = ImageLoader.getInstance();
		// Swaps the pager's private scroller for a FixedSpeedScroller. Any failure is ignored and
		// the default scroller remains.
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");

			mScroller.setAccessible(true);// 表明可以访问
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					viewpager.getContext());

			mScroller.set(viewpager, scroller);
		} catch (Exception e) {
		}

	}

	public clickAdListenser getAdListenser() {
		return adListenser;
	}

	public void setAdListenser(clickAdListenser adListenser) {
		this.adListenser = adListenser;
	}

	public interface clickAdListenser {
		void clickAd(String url);
		void removeAd();
	}

	public void initViewHttp(String url) {
		// Makes the adapter load remote images instead of the bundled drawables.
		isHttp = true;
		RequestParams params = new RequestParams(HttpSendUtil.local(url));
		x.http().get(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				System.out.println(result);
				try {
					// Expects returnInfo.adList in the response, and each entry is converted to a
					// DbAd and appended to ads without clearing it first.
					JSONObject object = JSON.parseObject(result);
					String string = JSON.parseObject(object.get("returnInfo")
							.toString()).getJSONArray("adList").toString();

					JSONArray array = JSON.parseArray(string);
					Iterator it = array.iterator();
					while (it.hasNext()) {
						JSONObject jsondbad = (JSONObject) it.next();
						ads.add(JSON.toJavaObject(jsondbad, DbAd.class));
					}
					// An empty list asks the listener to remove the ad area instead of building
					// pages.
					if(ads.size()>0){
						initView();
					}else {
						adListenser.removeAd();
					}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Exception");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Any error whose message lacks "shut down", or has no message, shows a network
				// toast.
				if(ex.getMessage() == null || !ex.getMessage().contains("shut down")){
					UTil.showToast(context, "亲，您的网络开了小差，赶紧叫醒吧！");
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	public void initView() {
		FrameLayout.LayoutParams layparams = (FrameLayout.LayoutParams) viewpager
				.getLayoutParams();
		// Height is 190 units scaled by Myapplication.rt.
		layparams.height = (int) (190 * Myapplication.rt);
		viewpager.setLayoutParams(layparams);
		// The adapter comes first: ViewPager ignores setCurrentItem while it has none.
		viewpager.setAdapter(new MyViewAdapter());

		// A single ad gets a static page with no indicators and no timer.
		if (ads.size() != 1) {
			for (int i = 0; i < ads.size(); i++) {
				RadioButton radioButton = new RadioButton(context);
				radioButton.setBackgroundResource(R.drawable.selecttip);
				radioButton.setButtonDrawable(null);
				RadioGroup.LayoutParams linearParams = new RadioGroup.LayoutParams(
						15, 15);
				linearParams.leftMargin = 10;
				radios.add(radioButton);
				radioGroup.addView(radioButton, linearParams);
			}
			timer = new Timer();
			// First tick after 1 s, then every 5 s.
			timer.schedule(timerTask, 1000, 5000);
			// Starting mid-range allows swiping backwards. With 3 ads, 252 % 3 = 0, so the first
			// ad and first radio are shown.
			num = 252;
			viewpager.setCurrentItem(num);
			radios.get(num % ads.size()).setChecked(true);

		}
		viewpager.setOnPageChangeListener(this);
	}

	public void pause() {
		ispause = true;
	}

	public void resume() {
		ispause = false;
	}

	private class MyViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Several ads are spread over 500 pages and mapped back with position % ads.size(), so
			// the pages loop.
			return ads.size() == 1 ? 1 : 500;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setBackgroundResource(R.color.mainbar_textcolor);
			if (isHttp) {
				// The image address is the ad's photo ID, a dot and its file extension, with
				// tourback as the placeholder.
				imageLoader.displayImage(
						ads.get(position % ads.size()).getMobilePhotoID() + "."
								+ ads.get(position % ads.size())
										.getMobileFileExt(), iv,
						Myapplication.getSinstance().getOptions(0,
								R.drawable.tourback));

			} else {
				iv.setBackgroundResource(arrays[position % ads.size()]);
			}
			container.addView(iv, 0);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reports the URL of the ad at this page's position.
					adListenser.clickAd(
							ads.get(position % ads.size()).getUrl());
				}
			});
			return iv;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		if (ads.size() != 1) {
			// Keeps the timer advancing from the page the user swiped to, instead of jumping back.
			num = position;
			radios.get(num % ads.size()).setChecked(true);
		}
	}

	/**
	 * Cancels and drops both the timer and its task, which stops auto-scrolling.
	 */
	public void detory() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

}
