/*
 * Tests the fee list and the fee detail screens of one stop. fees() seeds the stop's costs, builds
 * the CostList that the player would pass and opens the list. The detail screen is opened with
 * next() and its result is returned with back(). Each test checks three things: the total shown on
 * screen, the stop's costs re-read from the backend by saved(), and the script sent to the player.
 */
package com.braravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.Cost;
import com.braravik.entity.CostList;
import com.braravik.entity.Loc;
import com.braravik.omapmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.TestTrips;

/** Fees of a stop (EditFeeActivity, EditFeeDetailActivity) as the topic player opens them. */
public class FeeTest extends EditorTestBase {
	/**
	 * Two costs of 50 and 300; the total shows the sum of money, ¥350, with no multiplication by
	 * the people count.
	 */
	static final String TWO = "{costList:[{costID:'1',costType:'FOOD',money:50,peopleNum:1,note:'早饭'},{costID:'2',costType:'HOTEL',money:300,peopleNum:2,note:''}]}";

	/** the player's fee list of the stop holding stop's costs */
	EditFeeActivity fees(String stop) {
		player(JSON.parseObject(stop));
		CostList l = new CostList();
		l.setRefExtend(ref());
		l.setLoc(new Loc(120.15, 30.25));
		// The costs are re-read from the backend, so the list starts with what the server holds
		// rather than the literal passed in.
		l.setCostList(new ArrayList<>(JSON.parseArray(TestTrips.stop(tripMapID).getString("costList"), Cost.class)));
		return Robolectric.buildActivity(EditFeeActivity.class, new Intent().putExtra("costlist", l)).setup().get();
	}

	/** the stop's costs in the backend, as "type people money note; " each */
	String saved() {
		StringBuilder b = new StringBuilder();
		// Money goes through getFloatValue, so 300 prints as 300.0 and 88.5 prints as 88.5; the
		// format must match these literals.
		for (Object o : TestTrips.stop(tripMapID).getJSONArray("costList")) {
			JSONObject c = (JSONObject) o;
			b.append(c.get("costType")).append(' ').append(c.get("peopleNum")).append(' ').append(c.getFloatValue("money")).append(' ').append(c.get("note")).append("; ");
		}
		return b.toString();
	}

	@Test
	public void addFee() throws Exception {
		EditFeeActivity list = fees("{costList:[]}");
		// With no costs, the list shows its no-fee line.
		assertEquals(View.VISIBLE, list.nofeeLine.getVisibility());
		list.findViewById(R.id.addelement).performClick();
		EditFeeDetailActivity d = next(list, EditFeeDetailActivity.class);
		// cy_image selects the FOOD type, and one tap on feeselectadd raises the people count from
		// 1 to the 2 asserted below.
		d.findViewById(R.id.cy_image).performClick();
		d.findViewById(R.id.feeselectadd).performClick();
		d.feemoney.setText("88.5");
		d.feenote.setText("午饭");
		d.tuku_sumbit.performClick();
		waitFor(d::isFinishing);
		back(list, d);
		assertEquals("￥88.5", list.allfee.getText().toString());
		assertEquals(1, list.feelist.getAdapter().getCount());
		// The backend must hold a single FOOD cost for two people of 88.5 with its note.
		assertEquals("FOOD 2 88.5 午饭; ", saved());
		assertTrue(js(), js().contains("'addDiv_costEdit',[{") && js().contains("88.5"));
	}

	@Test
	public void editFee() throws Exception {
		EditFeeActivity list = fees(TWO);
		// Clicking position 0 edits the 50 FOOD cost: jt_image switches it to TRAFFIC and 60
		// replaces 50, so the total becomes 60 + 300 = 360.
		assertEquals("￥350", list.allfee.getText().toString());
		list.feelist.performItemClick(null, 0, 0);
		EditFeeDetailActivity d = next(list, EditFeeDetailActivity.class);
		d.findViewById(R.id.jt_image).performClick();
		// the type chosen before gets its own plain icon back
		assertEquals(R.drawable.fee_cy, shadowOf(((ImageView) d.findViewById(R.id.cy_image)).getBackground()).getCreatedFromResId());
		d.feemoney.setText("60");
		d.tuku_sumbit.performClick();
		waitFor(d::isFinishing);
		back(list, d);
		assertEquals("￥360", list.allfee.getText().toString());
		// The people count and the note of the edited cost stay as they were.
		assertEquals("TRAFFIC 1 60.0 早饭; HOTEL 2 300.0 ; ", saved());
	}

	@Test
	public void deleteFee() throws Exception {
		EditFeeActivity list = fees(TWO);
		list.feelist.getChildAt(0).findViewById(R.id.feedelete).performClick();
		confirm();
		// After deleting the first row and confirming, only the 300 hotel cost remains; the save
		// is asynchronous, so the test waits on the total.
		waitFor(() -> list.allfee.getText().toString().equals("￥300"));
		assertEquals(1, list.feelist.getAdapter().getCount());
		assertEquals("HOTEL 2 300.0 ; ", saved());
		assertTrue(js(), js().contains("'addDiv_costEdit',[{") && js().contains("HOTEL"));
	}

	@Test
	public void refusedSaveLeavesTheScreenOpen() throws Exception {
		EditFeeActivity list = fees("{costList:[]}");
		// The new sign-in switches the session to a fresh user while the list still edits the
		// first user's trip map.
		signIn(); // someone else: the trip map is not theirs
		list.findViewById(R.id.addelement).performClick();
		EditFeeDetailActivity d = next(list, EditFeeDetailActivity.class);
		d.feemoney.setText("10");
		d.tuku_sumbit.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(d.isFinishing());
		// The refused save is reported by a toast, the detail screen stays open and the backend
		// costs stay empty.
		assertEquals("", saved());
	}
}
