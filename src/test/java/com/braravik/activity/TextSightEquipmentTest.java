/*
 * These tests open the editors with Robolectric, passing each one the Intent extra it reads. They
 * act on its public views, wait until the activity is finishing, and then check two things: the
 * stop or trip map as TestTrips reads it from the backend, and the script returned by js(). Each
 * test first calls player(...) with the stop it needs.
 */
package com.braravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.EquiptmentRequest;
import com.braravik.entity.TextInfo;
import com.braravik.omapmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.NoteData;
import backend.TestTrips;

/** The text of a stop (EditTextActivity), a sight's type (SettingSightActivity) and the trip's equipment (EquiptmenActivity), opened by the topic player. */
public class TextSightEquipmentTest extends EditorTestBase {
	/** the player's text editor of a stop with a text */
	EditTextActivity text() {
		// The TextInfo below carries the same textID 'tx1' and text as the stop handed to player,
		// so editText can expect the field to start with 湖光山色.
		player(JSON.parseObject("{textInfo:{textID:'tx1',text:'湖光山色'}}"));
		TextInfo t = new TextInfo();
		t.setTextID("tx1");
		t.setText("湖光山色");
		t.setRefExtend(ref());
		// setup() runs the activity through create, start and resume, so its views can be read and
		// clicked at once.
		return Robolectric.buildActivity(EditTextActivity.class, new Intent().putExtra("textInfo", t)).setup().get();
	}

	/** taps the view under root showing s */
	static void tap(View root, String s) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains s, ignoring case. get(0) throws
		// when nothing matches, which fails the test. When several views match, only the first in
		// traversal order is clicked.
		root.findViewsWithText(found, s, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void editText() throws Exception {
		EditTextActivity e = text();
		assertEquals("湖光山色", e.txmulline.getText().toString());
		e.txmulline.setText("湖光山色，晴好");
		e.sumbit.performClick();
		// The stop is read only once the editor is finishing.
		waitFor(e::isFinishing);
		assertEquals("湖光山色，晴好", TestTrips.stop(tripMapID).getJSONObject("textInfo").getString("text"));
		// js() is passed as the assertion message, so a failure prints the whole script. The check
		// requires an 'addDiv_textEdit' call with an object that still holds textID tx1.
		assertTrue(js(), js().contains("'addDiv_textEdit',{") && js().contains("\"textID\":\"tx1\""));
	}

	/** a first text: the player hands a stop without text an empty TextInfo; the backend gives it a textID */
	@Test
	public void newText() throws Exception {
		player(new JSONObject());
		// Both textID and text are empty here. The test later requires the saved textID to be
		// non-empty and the same one that appears in the script.
		TextInfo t = JSON.parseObject("{textID:'',text:''}", TextInfo.class);
		t.setRefExtend(ref());
		EditTextActivity e = Robolectric.buildActivity(EditTextActivity.class, new Intent().putExtra("textInfo", t)).setup().get();
		e.txmulline.setText("初到西湖");
		e.sumbit.performClick();
		waitFor(e::isFinishing);
		JSONObject saved = TestTrips.stop(tripMapID).getJSONObject("textInfo");
		assertEquals("初到西湖", saved.getString("text"));
		assertTrue(js(), js().contains("\"textID\":\"" + saved.getString("textID") + "\"") && !saved.getString("textID").isEmpty());
	}

	@Test
	public void deleteText() throws Exception {
		EditTextActivity e = text();
		// A text of only a space counts as a deletion: the stop loses textInfo, and the script
		// ends with the string 'null'.
		e.txmulline.setText(" ");
		e.sumbit.performClick();
		waitFor(e::isFinishing);
		assertNull(TestTrips.stop(tripMapID).get("textInfo"));
		assertTrue(js(), js().endsWith("'addDiv_textEdit','null')"));
	}

	@Test
	public void setSightType() throws Exception {
		player(new JSONObject());
		// the type of a stop made from the backend's place 灵隐寺 is shown as the current one
		String data = "{tripMapID:'" + tripMapID + "',elementID:1,index:1,locID:'xihu',topType:'SIGHT',type:'" + NoteData.place("sight-lingyinsi").getType() + "'}";
		SettingSightActivity s = Robolectric.buildActivity(SettingSightActivity.class, new Intent().putExtra("data", data)).setup().get();
		assertTrue(s.humanities.isChecked());
		ArrayList<View> temple = new ArrayList<>();
		s.line.findViewsWithText(temple, "寺庙", View.FIND_VIEWS_WITH_TEXT);
		// The white label marks 寺庙 as the current type, read from the place sight-lingyinsi.
		assertEquals(s.getResources().getColor(R.color.white), ((TextView) temple.get(0)).getCurrentTextColor());
		s.natural.performClick();
		tap(s.line, "湖泊");
		s.findViewById(R.id.setok).performClick();
		waitFor(s::isFinishing);
		JSONObject stop = TestTrips.stop(tripMapID);
		// spotType and locInfo.type are joined into one string, so a single assertion shows both.
		// Both must become LAKE.
		assertEquals("LAKE LAKE", stop.get("spotType") + " " + stop.getJSONObject("locInfo").get("type"));
		// The trailing '1' is the 1 sent as both elementID and index in data.
		assertEquals("javascript:scenePlayer.sceneCanvas.haveChangedSpotType('SIGHT','LAKE','1');", js());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sightTypeWithoutDataOpensOnTheNaturalTab() {
		// There is no "data" extra here, yet the activity neither finishes nor fails to pick a
		// tab.
		SettingSightActivity s = Robolectric.buildActivity(SettingSightActivity.class, new Intent()).setup().get();
		assertTrue(s.natural.isChecked());
		assertFalse(s.isFinishing());
	}

	@Test
	public void setEquipment() throws Exception {
		player(new JSONObject());
		// userID is taken from the stored trip map, so the request names its owner. Every category
		// is listed, and only cards starts non-empty.
		String json = "{tripMapID:'" + tripMapID + "',userID:'" + TestTrips.tripMap(tripMapID).get("userID")
				+ "',equipList:{cards:['ID_CARD'],foods:[],eletrics:[],lives:[],outdoors:[],drugs:[],cars:[],bicycles:[]}}";
		EquiptmentRequest r = JSON.toJavaObject(JSON.parseObject(json), EquiptmentRequest.class);
		EquiptmenActivity e = Robolectric.buildActivity(EquiptmenActivity.class, new Intent().putExtra("equiptmentRequest", r)).setup().get();
		tap(e.add_devices, "身份证"); // chosen before: taken off
		// The item view is null, which performItemClick simply hands on to the grid's listener.
		e.devices_grid.performItemClick(null, 1, 1);
		tap(e.add_devices, "面包");
		Thread.sleep(400); // xUtils drops a click within 300 ms of the one before, as a double tap
		e.sumbit.performClick();
		waitFor(e::isFinishing);
		JSONObject saved = TestTrips.tripMap(tripMapID).getJSONObject("summary").getJSONObject("equiptments");
		// fastjson prints the arrays as JSON, so this expects cards emptied to [] and foods
		// holding BREAD.
		assertEquals("[] [\"BREAD\"]", saved.get("cards") + " " + saved.get("foods"));
		assertTrue(js(), js().startsWith("javascript:scenePlayer.infoPlayer.toChangeEquipInfoList({") && js().contains("\"foods\":[\"BREAD\"]"));
		assertFalse(js().contains("ID_CARD"));
	}
}
