/*
 * These tests build a TipList from the tips the backend holds for the stop, so the editor starts
 * from stored data. They then change tips through the list and detail activities. Results are
 * compared in three places: the list adapter, saved() and js().
 */
package com.braravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.Loc;
import com.braravik.entity.Tip;
import com.braravik.entity.TipList;
import com.braravik.omapmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import backend.TestTrips;

/** Tips of a stop (EditNotificationActivity, EditNotificationDetailActivity) as the topic player opens them. */
public class TipTest extends EditorTestBase {
	/**
	 * The FOOD tip is first, so position 0 in editTip and deleteTip is 西湖醋鱼.
	 */
	static final String TWO = "{tipList:[{tipID:'1',tipType:'FOOD',tipContent:'西湖醋鱼'},{tipID:'2',tipType:'SIGHT',tipContent:'断桥残雪'}]}";

	/** the player's tip list of the stop holding stop's tips */
	EditNotificationActivity tips(String stop) {
		player(JSON.parseObject(stop));
		TipList l = new TipList();
		l.setRefExtend(ref());
		l.setLoc(new Loc(120.15, 30.25));
		// The tips are read back from the backend's stop after player(stop), not parsed from the
		// argument.
		l.setTipList(new ArrayList<>(JSON.parseArray(TestTrips.stop(tripMapID).getString("tipList"), Tip.class)));
		return Robolectric.buildActivity(EditNotificationActivity.class, new Intent().putExtra("tiplist", l)).setup().get();
	}

	/** the stop's tips in the backend, as "type content; " each */
	String saved() {
		StringBuilder b = new StringBuilder();
		// getJSONArray gives null when the stop has no tipList, so the loop would then throw. For
		// TWO the result is "FOOD 西湖醋鱼; SIGHT 断桥残雪; ".
		for (Object o : TestTrips.stop(tripMapID).getJSONArray("tipList"))
			b.append(((JSONObject) o).get("tipType")).append(' ').append(((JSONObject) o).get("tipContent")).append("; ");
		return b.toString();
	}

	@Test
	public void addTip() throws Exception {
		EditNotificationActivity list = tips("{tipList:[]}");
		assertEquals(View.VISIBLE, list.nofeeLine.getVisibility());
		list.findViewById(R.id.addfee).performClick();
		EditNotificationDetailActivity d = next(list, EditNotificationDetailActivity.class);
		// After the mp_image click, the saved tip's type is WEATHER.
		d.findViewById(R.id.mp_image).performClick();
		d.note.setText("早晚温差{10°C}");
		d.tuku_sumbit.performClick();
		waitFor(d::isFinishing);
		back(list, d);
		assertEquals(1, list.notelist.getAdapter().getCount());
		assertEquals("WEATHER 早晚温差{10°C}; ", saved());
		assertTrue(js(), js().contains("'addDiv_tipsEdit',[{") && js().contains("早晚温差"));
	}

	@Test
	public void editTip() throws Exception {
		EditNotificationActivity list = tips(TWO);
		list.notelist.performItemClick(null, 0, 0);
		EditNotificationDetailActivity d = next(list, EditNotificationDetailActivity.class);
		assertEquals("西湖醋鱼", d.note.getText().toString());
		// After the zs_image click, the type saved is HOTEL.
		d.findViewById(R.id.zs_image).performClick();
		d.note.setText("湖边客栈");
		d.tuku_sumbit.performClick();
		waitFor(d::isFinishing);
		back(list, d);
		assertEquals("湖边客栈", ((Tip) list.notelist.getAdapter().getItem(0)).getTipContent());
		// The edit keeps the tip in place: HOTEL stays ahead of SIGHT.
		assertEquals("HOTEL 湖边客栈; SIGHT 断桥残雪; ", saved());
	}

	@Test
	public void deleteTip() throws Exception {
		EditNotificationActivity list = tips(TWO);
		// getChildAt(0) depends on setup() having laid out the list rows.
		list.notelist.getChildAt(0).findViewById(R.id.feedelete).performClick();
		confirm();
		// The adapter count is polled rather than checked once, because it only drops after the
		// confirm.
		waitFor(() -> list.notelist.getAdapter().getCount() == 1);
		assertEquals("SIGHT 断桥残雪; ", saved());
		assertTrue(js(), js().contains("'addDiv_tipsEdit',[{") && js().contains("断桥残雪") && !js().contains("醋鱼"));
	}
}
