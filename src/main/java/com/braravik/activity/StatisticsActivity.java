/*
 * Shows the user's travel statistics: a total distance header, plus one row per travel manner and
 * per extreme spot. A total passed in the totaldistance extra shows at once until the single
 * statistics request returns. handlerSuccessHttp then rebuilds the row container from scratch, so
 * repeated replies never stack rows.
 */
package com.braravik.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.Distance;
import com.braravik.entity.Statistics;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的出行统计，extra totaldistance（我的空间里的总里程）
 */
@ContentView(R.layout.statisticsmessage)
public class StatisticsActivity extends BaseActivity {
	@ViewInject(R.id.totaldistance)
	TextView totaldistance;
	@ViewInject(R.id.linegroup)
	LinearLayout linegroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller's figure shows immediately; a TOTAL entry from the server overwrites it
		// later.
		if (getIntent().getCharSequenceExtra("totaldistance") != null) {
			totaldistance.setText(getIntent().getCharSequenceExtra("totaldistance"));
		}
		basehttpsendUtil.sendHttpGet("http://www.tripsite.example/userAction!returnStatistics_mobile?userID=" + UTil.getUserId(this), "statistics");
	}

	@Event(value = R.id.back, type = View.OnClickListener.class)
	private void clickBack(View v) {
		finish();
	}

	/**
	 * Null or empty text drops the row, so a spot the server lacks simply does not appear.
	 */
	private void addLine(String name, String text) {
		if (text == null || text.equals(""))
			return;
		View view = LayoutInflater.from(this).inflate(R.layout.list_statis_item, null);
		((TextView) view.findViewById(R.id.statisname)).setText(name);
		((TextView) view.findViewById(R.id.text)).setText(text);
		linegroup.addView(view);
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		JSONObject json = JSON.parseObject(((JSONObject) abstractRequest.getObject()).getString("returnInfo"));
		Statistics statistics = JSON.toJavaObject(json.getJSONObject("statistics"), Statistics.class);
		// Clearing first makes each rebuild start from an empty container.
		linegroup.removeAllViews();
		for (Distance distance : statistics.getDistanceList()) {
			// The TOTAL entry goes to the header; every other manner becomes its own row, labelled
			// with the raw manner string.
			if (distance.getManner().equals("TOTAL")) {
				// The stored distance is divided by 1000 and shown with a km suffix.
				totaldistance.setText(distance.getDistance() / 1000 + "km");
			} else {
				addLine(distance.getManner(), distance.getDistance() / 1000 + "km");
			}
		}
		addLine("最东", statistics.getEastSpotName());
		addLine("最西", statistics.getWestSpotName());
		addLine("最南", statistics.getSouthSpotName());
		addLine("最北", statistics.getNorthSpotName());
		// The highest-spot row is built only when a name exists, joining the name with the
		// elevation truncated to whole metres; for example 3456.7 shows as 3456m, and a null name
		// lets addLine skip the row.
		addLine("最高", statistics.getHighSpotName() == null ? null : statistics.getHighSpotName() + " " + (int) statistics.getHighElevation() + "m");
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
	}
}
