/*
 * Builds a horizontal, nested strip of trip stops and transport icons from a TripMap and tracks
 * which stop is focused. initView clears the container, takes the map's first child path and, for
 * each element, inflates either a spot row or a transport icon; spots recurse through addView into
 * their own child paths. Clicks on spot labels move the focus and notify the current-element
 * listener, and clicks on icons notify the traffic listener. Finally smoothScroll centres the
 * focused label, reading the label and icon fields that the earlier steps filled in.
 */
package com.braravik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.application.Myapplication;
import com.braravik.entity.Element;
import com.braravik.entity.LocInfo;
import com.braravik.entity.Path;
import com.braravik.entity.TripMap;
import com.braravik.omapmobile.R;

import java.util.ArrayList;

public class PathView {
	private Context context;
	private Element element;
	private ClickCurrentListenter clickcurrentlistenter;
	private ClicktrafficListenser clicktrafficlistenser;
	private GuideListenser guidelister;
	/**
	 * Set by initView and read by addView to look up child paths by id; it holds every path of the
	 * map, not only the ones drawn.
	 */
	ArrayList<Path> allpaths;
	/**
	 * Each row is {layout to inflate, id of the clickable label container, id of the nested
	 * container for child elements}. The last row has 0 for its nested container, gets no click
	 * handlers and is never expanded.
	 */
	int[][]layouts=new int[][]{{R.layout.line0,R.id.clickzero,R.id.line0_line},{R.layout.line1,R.id.clickone,R.id.line1_line},{R.layout.line2,R.id.clicktwo,R.id.line2_line},{R.layout.line3,R.id.clickthree,0}};
	private LinearLayout linename;
	/**
	 * Label container of the focused spot; restoreFocus hides its icon and smoothScroll centres
	 * its text, so it must be set before either runs.
	 */
	private LinearLayout linetvname;
	private Element elementtraffic;
	private ClickDeleteSpotListenter clickdeletespotlistenter;
	/**
	 * Icon passed to the guide listener: each Addtraffic call overwrites it with the icon just
	 * inflated, and a click replaces it with the clicked icon.
	 */
	private ImageView trafficall;
	public GuideListenser getGuidelister() {
		return guidelister;
	}
	public Element getElementtraffic() {
		return elementtraffic;
	}
	public void setElementtraffic(Element elementtraffic) {
		this.elementtraffic = elementtraffic;
	}
	public void setGuidelister(GuideListenser guidelister) {
		this.guidelister = guidelister;
	}
	public PathView(Context context,TextView tvname) {
		this.context=context;
	}
	public Element getElement(){
		return element;
	}
	public void setElement(Element element) {
		this.element = element;
	}
	public void setClicktrafficlistenser(ClicktrafficListenser clicktrafficlistenser) {
		this.clicktrafficlistenser = clicktrafficlistenser;
	}
	@SuppressLint("NewApi") public void initView(final HorizontalScrollView horizontalScrollView,LinearLayout line,TripMap tripMap){
		System.out.println("json:"+JSONObject.toJSONString(tripMap));
		// Clearing first lets initView run again for a new map without appending a second copy of
		// the strip.
		if (line!=null) {
			line.removeAllViews();
		}
		//获取所有的路径
		allpaths = tripMap != null ? tripMap.getPathList() : null;
		// Only the first id in the map's child list is drawn. When that list is null or empty,
		// nothing is drawn or scrolled.
		if (tripMap!=null&&tripMap.getChildrenPathIDList()!=null&&tripMap.getChildrenPathIDList().size()>0) {
			int childpathid = tripMap.getChildrenPathIDList().get(0);
			for (final Path path : allpaths) {
				if (path.getPathID()==(childpathid)) {
					for(int i=0;i<path.getElementList().size();i++){
						final Element element = path.getElementList().get(i);
						if (element.getElementType().equals("SPOT")) {
							View line0 = null;
							LocInfo locinfo = element.getLocInfo();
							// The spot's place picks its row and the row its children start in:
							// county gives row 0 with children in row 1, locality gives row 1 with
							// children in row 2, and anything else gives row 2 with children in
							// the last row.
							if (locinfo.ThisCounty()) {
								line0=addElementToPathView(line, element, 0);
								addView(element,(LinearLayout) line0.findViewById(layouts[0][2]),1);
							}else if (locinfo.ThisLocality()) {
								line0=addElementToPathView(line, element, 1);
								addView(element,(LinearLayout) line0.findViewById(layouts[1][2]),2);
							}else {
								line0=addElementToPathView(line, element, 2);
								addView(element,	(LinearLayout) line0.findViewById(layouts[2][2]),3);
							}
						}else {
							Addtraffic(line, element);
						}
					}
				}
			}
			// Scrolling comes after all rows are added because it reads the position of the
			// focused label.
			smoothScroll(line, horizontalScrollView);
		}
	}
	public View addElementToPathView(LinearLayout line,final Element element,int i){
		final View line0 = LayoutInflater.from(context).inflate(layouts[i][0], null);
		final LinearLayout line0_tv = (LinearLayout) line0.findViewById(layouts[i][1]);
		TextView tv = (TextView) line0_tv.findViewById(R.id.linetvtext);
		final ImageView  iv = (ImageView) line0_tv.findViewById(R.id.linetvimage);
		// When this is the focused element, its label becomes the focus target. County or locality
		// spots get type 2, which only shows the icon; other spots get type 1, which also sets the
		// focus background.
		if(getElement().equals(element)){
			linetvname=line0_tv;
			if (getElement().getLocInfo().ThisCounty()||getElement().getLocInfo().ThisLocality()) {
				setTheFocus(2, iv);
			}else {
				setTheFocus(1, iv);
			}
		}
		tv.setText(element.getName());
		// Text colour by row: 0 is black, 1 is the main bar colour, and 2 and the last row are
		// white.
		switch (i) {
		case 0:
			tv.setTextColor(context.getResources().getColor(R.color.black));
			break;
		case 1:
			tv.setTextColor(context.getResources().getColor(R.color.mainbar_textcolor));
			break;
		default:
			tv.setTextColor(context.getResources().getColor(R.color.white));
			break;
		}
		if (i!=layouts.length-1) {
			final LinearLayout line0_line = (LinearLayout) line0.findViewById(layouts[i][2]);
			line0_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Clicking the spot that already has focus does nothing. Otherwise the old
					// icon is hidden while linetvname still points at the previous label. The
					// element is then set before the listener runs, so the listener sees the new
					// one.
					if (!getElement().equals(element)) {
						restoreFocus();
						setElement(element);
						clickcurrentlistenter.clickcurrent();
						linetvname = line0_tv;
						if (getElement().getLocInfo().ThisCounty()||getElement().getLocInfo().ThisLocality()) {
							setTheFocus(2, iv);
						}else {
							setTheFocus(1, iv);
						}
					}
				}
			});
			line0_tv.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (!getElement().equals(element)) {
						restoreFocus();
						line0_line.setVisibility(View.VISIBLE);
						setElement(element);
						linetvname = line0_tv;
						clickcurrentlistenter.clickcurrent();
					}
						setTheFocus(3, iv);
					return true;
				}
			});
		}
		line.addView(line0);
		return line0;
	}
	/**
	 * Spots in each child path are drawn into the given container. Big sights always use row 2 and
	 * are not expanded. Other spots keep row i and recurse into their own child paths, so depth is
	 * set only by the data, except in the last row, whose spots are not expanded.
	 */
	private void addView(Element element, LinearLayout line0_line,int i){
		 if (element.getChildrenPathIDList()!=null&&element.getChildrenPathIDList().size()>0) {
			 for (Integer pathid : element.getChildrenPathIDList()) {
				 for (Path path : allpaths) {
					 if (path.getPathID()==pathid) {
						 for (final Element elem : path.getElementList()) {
							 if (elem.getElementType().equals("SPOT")) {
								if (elem.getLocInfo().ThisBigSight()) {
									addElementToPathView(line0_line, elem, 2);
								}else {
									View line1 = addElementToPathView(line0_line, elem, i);
									LinearLayout line1_line = (LinearLayout) line1.findViewById(layouts[i][2]);
									if (i!=layouts.length-1) {
										addView(elem, line1_line, i);
									}
								}
							 }else {
								 Addtraffic(line0_line, elem);
							}  
						}
					}
				}
			}
		}
	}
	public ClickCurrentListenter getClickcurrentlistenter() {
		return clickcurrentlistenter;
	}
	public void setClickcurrentlistenter(
			ClickCurrentListenter clickcurrentlistenter) {
		this.clickcurrentlistenter = clickcurrentlistenter;
	}
	public interface ClickCurrentListenter{
		public void clickcurrent();
	}
	public interface ClicktrafficListenser{
		public void clicktrafficListenser();
	}
	public interface GuideListenser{
		public void guide(View trafficall,int width);
	}
	@SuppressLint("NewApi")public void smoothScroll(final View view,final HorizontalScrollView horizontalScrollView){
		horizontalScrollView.post(new Runnable() {
			@Override
			public void run() {
				// Posting delays this until after layout, when window positions are known. The
				// offset moves the label's left edge to screen centre: a label at x=900 on a
				// 1080-wide screen gives 900-540=360, a 360 px scroll right.
				int[] location= new int[2];
				TextView tvname = (TextView) linetvname.findViewById(R.id.linetvtext);
				tvname.getLocationInWindow(location);
				int offset = location[0]-Myapplication.Phone_width/2;
				horizontalScrollView.smoothScrollBy(offset, 0);
				// The guide runs once: only while the isguide flag in the config preferences is
				// false and an icon exists. It gets the strip's measured width, and the flag is
				// then written so later calls skip it.
				if (!context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isguide", false)&&trafficall!=null) {
					guidelister.guide(trafficall,view.getMeasuredWidth());
					context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isguide", true).commit();
				}
			}
		});
	}
	
	public ImageView getTrafficall() {
		return trafficall;
	}
	public void setTrafficall(ImageView trafficall) {
		this.trafficall = trafficall;
	}
	private void Addtraffic(LinearLayout line1_line,final Element elementtra){
		View v = LayoutInflater.from(context).inflate(R.layout.traffic, null);
		ImageView image = (ImageView) v.findViewById(R.id.traffic_image);
		trafficall = image;
	
		// A manner that matches none of these strings leaves the icon without a background.
		if (elementtra.getManner().equals("CAR")) {
			 image.setBackgroundResource(R.drawable.xqc);
		}else if (elementtra.getManner().equals("WALK")) {
			image.setBackgroundResource(R.drawable.walk);
		}else if (elementtra.getManner().equals("PLANE")) {
			image.setBackgroundResource(R.drawable.plane);
		}else if (elementtra.getManner().equals("TRAIN")) {
			image.setBackgroundResource(R.drawable.train);
		}else if (elementtra.getManner().equals("GLIDE")) {
			 image.setBackgroundResource(R.drawable.glide);
		}else if (elementtra.getManner().equals("LINER")) {
			image.setBackgroundResource(R.drawable.lc);
		}else if (elementtra.getManner().equals("MOTORCYCLE")) {
			image.setBackgroundResource(R.drawable.mtc);
		}else if (elementtra.getManner().equals("SAIL")) {
			image.setBackgroundResource(R.drawable.sail);
		}else if (elementtra.getManner().equals("SUBWAY")) {
			image.setBackgroundResource(R.drawable.subway);
		}else if (elementtra.getManner().equals("BALLOON")) {
			image.setBackgroundResource(R.drawable.rqq);
		}else if(elementtra.getManner().equals("BICYCLE")){
			image.setBackgroundResource(R.drawable.zxc);
		}else if (elementtra.getManner().equals("BUS")) {
			image.setBackgroundResource(R.drawable.bus);
		}
		v.findViewById(R.id.traffic_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the clicked icon and its element before notifying, so the listener can
				// read both through the getters.
				trafficall= (ImageView) v;
					setElementtraffic(elementtra);
					clicktrafficlistenser.clicktrafficListenser();
			}
		});
		line1_line.addView(v);
	}
	/**
	 * Every type makes the icon visible, but only type 1 changes its background; types 2 and 3
	 * keep the background it already has.
	 */
	private void setTheFocus(int type,View v){
		ImageView linetvimage = (ImageView) v;
		linetvimage.setVisibility(View.VISIBLE);
		switch (type) {
		case 1://焦点
			linetvimage.setBackgroundResource(R.drawable.focus_road1);
			break;
		case 2://焦点有子景点
			break;
		case 3://点击有子景点
			break;
		}
	};
	private void restoreFocus(){
		ImageView linetvimage = (ImageView) linetvname.findViewById(R.id.linetvimage);
		linetvimage.setVisibility(View.GONE);
		linetvimage.setOnClickListener(null);
	};
	public ClickDeleteSpotListenter getClickdeletespotlistenter() {
		return clickdeletespotlistenter;
	}
	public void setClickdeletespotlistenter(
			ClickDeleteSpotListenter clickdeletespotlistenter) {
		this.clickdeletespotlistenter = clickdeletespotlistenter;
	}
	public interface ClickDeleteSpotListenter{
		public void clickdelete();
	}
}
