/*
 * Draws a trip as a vertical strip of icons inside a LinearLayout: each element becomes a spot
 * icon or a clickable transport icon, followed by a 2-pixel connector line whose length depends on
 * the element and its neighbour. A final add button ends the strip. initView rebuilds everything
 * from scratch on each call, so views and the recorded transport positions never carry over from a
 * previous call. Clicks are passed on through the two listener interfaces, which must be set
 * before initView runs with data.
 */
package com.braravik.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braravik.activity.EditTripChangeActivity;
import com.braravik.application.Myapplication;
import com.braravik.entity.Element;
import com.braravik.entity.LocInfo;
import com.braravik.omapmobile.R;

import java.util.ArrayList;

/**
 * 控制时间路线的竖直的view
 * ArrayList<Element> elements,LinearLayout line,boolean isadd
 * 数据源、线性布局、是否新建
 *
 */
public class VerticalPathView {

	private Context context;
	/**
	 * Set to the transport icon the user tapped, before the click callback fires, so the callback
	 * can read it through getImage.
	 */
	private ImageView image;
	/**
	 * The element behind the last tapped transport icon, also assigned before the click callback
	 * runs.
	 */
	private Element currentelement;
	private int[] traffics = new int[] { R.drawable.xqc_white,R.drawable.subway_white,
			R.drawable.bus_white,R.drawable.lc_white,R.drawable.train_white,
			R.drawable.mtc_white,R.drawable.plane_white,R.drawable.walk_white,
			R.drawable.rqq_white,R.drawable.zxc_white};
	int[] layouts=new int[]{R.drawable.trip_county,R.drawable.trip_localcity,R.drawable.trip_sight
			};
	/**
	 * List positions of every non-SPOT (transport) element from the latest initView call, in list
	 * order.
	 */
	private ArrayList<Integer> arrlist = new ArrayList<Integer>();

	private ClicktrafficListenser clicktrafficlistenser;
	private clickAddListenser clickaddListenser;

	public VerticalPathView(Context context) {
		this.context = context;
	}

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	/**
	 * For each element in order, adds its icon, then a connector line from returnHeight, then the
	 * add button after the last element. With isadd true, the element at
	 * EditTripChangeActivity.CurrentPosition gets a longer line, sized by its photo count.
	 */
	@SuppressWarnings("deprecation")
	public void initView(ArrayList<Element> elements,LinearLayout line,boolean isadd) {
		LinearLayout.LayoutParams layoutParamsline;
		// Cleared first so that positions from an earlier call are not mixed with this one.
		if (arrlist != null) {
			arrlist.clear();
		}
		if (line != null) {
			line.removeAllViews();
		}
		int height = 0;
		if (elements != null && elements.size() > 0) {
			for (int i = 0; i < elements.size(); i++) {
				final Element element = elements.get(i);
				Element elementafter = null;
				// elementafter stays null only for the last element, which later selects the add
				// button and the end-of-list heights.
				if ((i + 1) <= elements.size() - 1) {
					elementafter = elements.get(i + 1);
				}

				if (element.getElementType().equals("SPOT")) {
					LocInfo locinfo=element.getLocInfo();
					ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.devider, null);
					layoutParamsline = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					imageView.setLayoutParams(layoutParamsline);
					// Checked in this order, so an element flagged as both county and locality
					// shows the county icon.
					if(locinfo.ThisCounty()){
						imageView.setBackgroundResource(R.drawable.trip_county);
					}else if(locinfo.ThisLocality()){
						imageView.setBackgroundResource(R.drawable.trip_localcity);
					}else if(locinfo.ThisBigSight()){
						imageView.setBackgroundResource(R.drawable.bigsight);
					}else {
						imageView.setBackgroundResource(R.drawable.trip_sight);
					}
					line.addView(imageView);

					height = returnHeight(element, elementafter);
					// Example: a SPOT at the current position with 6 photos and a base height of
					// 21 gets 21 + 196 = 217 before scaling.
					if (i == EditTripChangeActivity.CurrentPosition && isadd) {
						int length=0;
						if(element.getPhotoList()==null){

						}else {
							length=element.getPhotoList().size();
						}
						// More than 12 photos matches no bucket and adds nothing.
						if (length==0) {
							height = height + 74;
						} else if (length <= 4) {
							height = height + 140;
						} else if (length <= 8) {
							height = height + 196;
						}else if (length <= 12) {
							height = height + 252;
						} 
					}
					addLine(line, height);
					if(elementafter==null){
						addTripLast(line);
					}
				}else {
					// Only transport elements are recorded, so a list of SPOT, CAR, SPOT stores
					// just 1.
					arrlist.add(i);

					ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.devider, null);
					layoutParamsline = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					imageView.setLayoutParams(layoutParamsline);

					String manner=element.getManner();
					// Any manner not listed, via the default case, shows the walk icon at
					// traffics[7].
					switch (manner) {
						case "CAR":
							imageView.setBackgroundResource(traffics[0]);
							break;
						case "SUBWAY":
							imageView.setBackgroundResource(traffics[1]);
							break;
						case "BUS":
							imageView.setBackgroundResource(traffics[2]);
							break;
						case "LINER":
							imageView.setBackgroundResource(traffics[3]);
							break;
						case "TRAIN":
							imageView.setBackgroundResource(traffics[4]);
							break;
						case "MOTORCYCLE":
							imageView.setBackgroundResource(traffics[5]);
							break;
						case "PLANE":
							imageView.setBackgroundResource(traffics[6]);
							break;
						case "WALK":
							imageView.setBackgroundResource(traffics[7]);
							break;
						case "BALLOON":
							imageView.setBackgroundResource(traffics[8]);
							break;
						case "BICYCLE":
							imageView.setBackgroundResource(traffics[9]);
							break;
						default:
							imageView.setBackgroundResource(traffics[7]);

							break;
					}

					// Captures this element so each icon reports its own element when tapped.
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setImage((ImageView) v);
							currentelement = element;
							clicktrafficlistenser.clicktrafficListenser();
						}
					});
					line.addView(imageView);

					height = returnHeight(element, elementafter);
					if (i == EditTripChangeActivity.CurrentPosition
							&& isadd) {

						int length=0;
						if(element.getPhotoList()==null){

						}else {
							length=element.getPhotoList().size();
						}
						// Same photo-count buckets as the spot branch, but the added lengths are
						// 2, 2 and 1 units larger.
						if (length==0) {
							height = height + 74;
						} else if (length <= 4) {
							height = height + 142;
						} else if (length <= 8) {
							height = height + 198;
						}else if (length <= 12) {
							height = height + 253;
						} 
					}

					addLine(line, height);
					if(elementafter==null){
						addTripLast(line);
					}
					// Runs once for every transport element, after its icon and line have been
					// added.
					clickaddListenser.guideTraffic();
				}

			}
		} else {
			// A null or empty list still gets the add button, so the user can start a trip.
			addTripLast(line);
		}
	}

	public ArrayList<Integer> getArrlist() {
		return arrlist;
	}

	public void setArrlist(ArrayList<Integer> arrlist) {
		this.arrlist = arrlist;
	}

	public Element getCurrentelement() {
		return currentelement;
	}

	public void setCurrentelement(Element currentelement) {
		this.currentelement = currentelement;
	}

	public interface ClicktrafficListenser {
		public void clicktrafficListenser();
	}

	public ClicktrafficListenser getClicktrafficlistenser() {
		return clicktrafficlistenser;
	}

	public void setClicktrafficlistenser(
			ClicktrafficListenser clicktrafficlistenser) {
		this.clicktrafficlistenser = clicktrafficlistenser;
	}

	public interface clickAddListenser {
		public void clickAdd(View v);
		public void guideTraffic();
	}
	/**
	 * Appends the add button; a tap forwards the view to clickAddListenser.clickAdd.
	 */
	private void addTripLast(LinearLayout line) {
		android.widget.LinearLayout.LayoutParams layoutParamsline;
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.devider, null);
		layoutParamsline = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(layoutParamsline);
		imageView.setBackgroundResource(R.drawable.tripadd);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickaddListenser.clickAdd(v);
			}
		});
		line.addView(imageView);
	}
	public void setClickaddListenser(clickAddListenser clickaddListenser) {
		this.clickaddListenser = clickaddListenser;
	}

	/**
	 * Picks a base connector length from whether each element is a county, locality or big sight.
	 * Example: a major place followed by a plain sight gives 21, and a plain element followed by a
	 * major place gives 18.
	 */
	private int returnHeight(Element elementbefore, Element elementafter) {
		int height;
		if (elementbefore.getLocInfo() != null
				&& (elementbefore.getLocInfo().ThisCounty() || elementbefore
				.getLocInfo().ThisLocality()||elementbefore.getLocInfo().ThisBigSight())) {
			// Both major, or a major last element, give 16.
			if (elementafter != null && elementafter.getLocInfo() != null
					&& (elementafter.getLocInfo().ThisCounty() || elementafter
					.getLocInfo().ThisLocality()||elementafter.getLocInfo().ThisBigSight())) {
				height = 16;
			} else if (elementafter != null) {
				height = 21;
			} else {
				height = 16;
			}
		} else {
			// A plain last element gives 21, and a plain next element or one without location info
			// gives 25.
			if (elementafter == null) {
				height = 21;
			} else if (elementafter.getLocInfo() == null) {
				height = 25;
			} else if (elementafter.getLocInfo().ThisCounty()
					|| elementafter.getLocInfo().ThisLocality()||elementafter.getLocInfo().ThisBigSight()) {
				height = 18;
			} else {
				height = 25;
			}
		}
		return height;
	}

	private void addLine(LinearLayout line, int height) {
		// 在进来之前加一条线
		android.widget.LinearLayout.LayoutParams layoutParamsline;
		ImageView imageViewline = (ImageView) LayoutInflater.from(context)
				.inflate(R.layout.devider, null);
		// Width is fixed at 2, and height is scaled and truncated, so 21 with a factor of 1.5
		// gives 31.
		layoutParamsline = new android.widget.LinearLayout.LayoutParams(2,
				(int) (height * Myapplication.rt));
		imageViewline.setLayoutParams(layoutParamsline);
		imageViewline.setBackgroundResource(R.color.editphoto_text);
		line.addView(imageViewline);
	}
}
