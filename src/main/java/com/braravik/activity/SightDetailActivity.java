/*
 * Fetches one sight by the id in the sightID extra and fills its name, star rating, address and
 * background photo from the reply. onCreate sends the only request, so handlerSuccessHttp treats
 * every success as this sight's details without checking the tag.
 */
package com.braravik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.LocInfo;
import com.braravik.omapmobile.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 景点详情，extra sightID = LocInfo.locID
 */
@ContentView(R.layout.sightdetail)
public class SightDetailActivity extends BaseActivity {
	@ViewInject(R.id.tukutitle)
	TextView tukutitle;
	@ViewInject(R.id.sightimageback)
	ImageView sightimageback;
	@ViewInject(R.id.sightdetail_title)
	TextView sightdetail_title;
	@ViewInject(R.id.ratingbar)
	RatingBar ratingbar;
	@ViewInject(R.id.sightdetail_address)
	TextView sightdetail_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The raw sightID string is the whole post body.
		basehttpsendUtil.sendHttpPost("http://www.trip-search.example/searchAction!searchLocInfoDetail", getIntent().getStringExtra("sightID"), "sightDetail", "locID");
	}

	@Event(value = R.id.back, type = View.OnClickListener.class)
	private void clickBack(View v) {
		finish();
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		// returnInfo is a JSON string inside the response object, so it is parsed again to reach
		// locInfo.
		JSONObject json = JSON.parseObject(((JSONObject) abstractRequest.getObject()).getString("returnInfo"));
		LocInfo locInfo = JSON.toJavaObject(json.getJSONObject("locInfo"), LocInfo.class);
		// Only the first entry of nameList is used, for both the toolbar and the heading; with no
		// names both keep their layout text.
		if (locInfo.getNameList() != null && locInfo.getNameList().size() > 0) {
			tukutitle.setText(locInfo.getNameList().get(0).getName());
			sightdetail_title.setText(locInfo.getNameList().get(0).getName());
		}
		// A missing or blank starRate leaves the bar at its layout default; otherwise the string
		// is parsed as a whole number.
		if (locInfo.getStarRate() != null && !locInfo.getStarRate().equals("")) {
			ratingbar.setRating(Integer.valueOf(locInfo.getStarRate()));
		}
		if (locInfo.getExtend() != null) {
			sightdetail_address.setText(locInfo.getExtend().getAddress());
			// The URL is ImageUrl, then photoID, a dot, fileExt and the first style suffix, for
			// example prefix + abc + . + jpg + that suffix; corner 0 keeps the image square.
			if (locInfo.getExtend().getPhotoID() != null) {
				ImageLoader.getInstance().displayImage(Myapplication.ImageUrl + locInfo.getExtend().getPhotoID() + "."
						+ locInfo.getExtend().getFileExt() + Myapplication.ImgStyle_Qiniu[0], sightimageback,
						Myapplication.getSinstance().getOptions(0, R.drawable.tourback));
			}
		}
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
	}
}
