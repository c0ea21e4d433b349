/*
 * Drives EditTripChangeActivity, the note editor, across every way it is opened: new, from a
 * draft, editing a posted topic, copying another topic, ending or resuming a trip, and from the
 * player's map. The editor keeps its stops, current position and topic info in static fields,
 * which the tests read directly and reset before each test. Child screens are driven by taking the
 * started-for-result intent and feeding back a result with the code the editor expects: 2 for a
 * place, 5 for a mood, 3 for a summary, 1 for photos and 4 for the image viewer. Drafts are
 * checked by reading the named files through UTil.getStringFromFile.
 */
package com.braravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.AppTest;
import com.braravik.controll.TripMapController;
import com.braravik.entity.Element;
import com.braravik.entity.Figure;
import com.braravik.entity.Photo;
import com.braravik.entity.TextInfo;
import com.braravik.entity.TripMap;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.braravik.view.PathView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.NoteData;
import backend.TestTopics;
import backend.TestTrips;

/** The note editor: stops, day, transport, mood, summary, cover, draft, submit, copy and notes in progress. */
public class NoteEditorTest extends AppTest {
	String user;

	@Before
	public void setUp() {
		// These statics outlive an activity, so a stale stop list from an earlier test would
		// otherwise show up in the next editor.
		EditTripChangeActivity.CurrentPosition = -1;
		EditTripChangeActivity.spotArrayList = null;
		user = signIn();
	}

	/** a tap on a view whose click xUtils joins: it drops a click within 300 ms of the last one, as a finger can't be that quick */
	static void tap(View v) throws InterruptedException {
		Thread.sleep(310);
		v.performClick();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Arguments come in key/value pairs, so an odd count throws an index error. Integer values use
	 * the int overload; every other value must be Serializable or the cast throws. For example,
	 * editor("source", 1, "topicId", id) puts an int source and a string topicId.
	 */
	static EditTripChangeActivity editor(Object... extras) {
		Intent i = new Intent(app(), EditTripChangeActivity.class);
		for (int k = 0; k < extras.length; k += 2)
			if (extras[k + 1] instanceof Integer) i.putExtra((String) extras[k], (Integer) extras[k + 1]);
			else i.putExtra((String) extras[k], (java.io.Serializable) extras[k + 1]);
		return open(EditTripChangeActivity.class, i);
	}

	/** the activity the screen started for a result; its class is checked */
	static Intent started(Activity a, Class<?> c) {
		// Takes the request out of the queue, so each started-for-result intent can be read only
		// once.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static ArrayList<String> stops() {
		ArrayList<String> l = new ArrayList<>();
		for (Element e : EditTripChangeActivity.spotArrayList) l.add(e.getName());
		return l;
	}

	static int indexOf(String name) {
		return stops().indexOf(name);
	}

	/** taps the footer and hands back the place as AddLocationActivity does */
	static Intent addStop(EditTripChangeActivity e, String placeID) {
		Intent i = footer(e);
		// Replies with code 2 and the backend place under "locinfo", the same shape that
		// AddLocationTest.chosen reads from a real pick.
		shadowOf(e).receiveResult(i, 2, new Intent().putExtra("locinfo", NoteData.place(placeID)));
		return i;
	}

	static Intent footer(EditTripChangeActivity e) {
		((View) e.tv.getParent()).performClick();
		return started(e, AddLocationActivity.class);
	}

	/**
	 * Builds a new row view from the adapter rather than using the shown child, so clicks reach
	 * listeners bound to the current data.
	 */
	static View row(EditTripChangeActivity e, int i) {
		return e.cutListView.getAdapter().getView(i, null, e.cutListView);
	}

	/** opens the row's tools (the arrow), then gives the row again */
	static View openRow(EditTripChangeActivity e, int i) {
		// The arrow changes the adapter's state for the row, so the row is built again to reach
		// its revealed tools.
		row(e, i).findViewById(R.id.tripshowimage).performClick();
		return row(e, i);
	}

	/** presses the button of the latest alert, which shows the text */
	static void press(String text, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(text, (shadowOf(d).getMessage() + "|" + shadowOf(d).getTitle()).contains(text));
		d.getButton(button).performClick();
		// Idling runs the work the button posted to the main thread before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Earlier started intents are drained first, so the intent read after the submit is the one
	 * the submit started; the call returns that intent's topicId.
	 */
	static String submit(EditTripChangeActivity e) throws Exception {
		while (shadowOf(e).getNextStartedActivity() != null) ;
		tap(e.findViewById(R.id.edittripchange_sumbit));
		waitFor(() -> shadowOf(e).peekNextStartedActivity() != null);
		Intent player = shadowOf(e).getNextStartedActivity();
		assertEquals(JourneyActivity.class.getName(), player.getComponent().getClassName());
		assertTrue(e.isFinishing());
		return player.getStringExtra("topicId");
	}

	/**
	 * Element names are collected from every path of the topic's trip map, in path order.
	 */
	static ArrayList<String> names(JSONObject topic) {
		ArrayList<String> l = new ArrayList<>();
		for (Object p : TestTrips.tripMap(topic.getString("tripMapID")).getJSONArray("pathList"))
			for (Object el : ((JSONObject) p).getJSONArray("elementList")) l.add(((JSONObject) el).getString("name"));
		return l;
	}

	@Test
	public void newNoteFromThePublishTabIsPostedAndOpensInThePlayer() throws Exception {
		EditTripChangeActivity e = editor();
		assertEquals("旅行出发地", e.tv.getText().toString());
		// The first stop has no previous location to search near, so the footer's request carries
		// no "loc"; the second request does.
		assertNull(addStop(e, "sight-gugong").getSerializableExtra("loc"));
		assertEquals("添加下一站", e.tv.getText().toString());
		Intent i = footer(e);
		assertNotNull(i.getSerializableExtra("loc"));
		AddLocationActivity add = open(AddLocationActivity.class, i);
		// A real AddLocationActivity search runs here, and its result intent is fed back
		// unchanged.
		AddLocationTest.tapFirst(AddLocationTest.search(add, "外滩"));
		assertEquals("外滩", AddLocationTest.chosen(add));
		shadowOf(e).receiveResult(i, 2, shadowOf(add).getResultIntent());
		// A trace element named "途中" is inserted between two stops, so two picked places give
		// three entries.
		assertTrue(stops().containsAll(List.of("故宫", "途中", "外滩")));
		// The path bar holds 2n + 1 children; with three stops that is 7, so the stop at index k
		// sits at child 2k.
		assertEquals(2 * stops().size() + 1, ((ViewGroup) e.findViewById(R.id.verticalpathbar)).getChildCount());
		JSONObject t = TestTopics.topic(submit(e));
		assertEquals(user, t.getString("userID"));
		assertTrue(names(t).containsAll(List.of("故宫", "外滩")));
		assertTrue(t.getString("topicName"), t.getString("topicName").matches(".*(故宫|外滩|北京|上海).*"));
		// A successful submit removes the draft.
		assertNull(UTil.getStringFromFile("写游记"));
	}

	@Test
	public void dayTransportAndDeleteOfStops() {
		EditTripChangeActivity e = editor();
		addStop(e, "sight-gugong");
		addStop(e, "sight-waitan");
		int gugong = indexOf("故宫"), trace = indexOf("途中");
		openRow(e, gugong).findViewById(R.id.tripday).performClick();
		// The picker is set to day 3, and the dialog's OK button stores it on the stop.
		e.numberPicker1.setValue(3);
		ShadowDialog.getLatestDialog().findViewById(R.id.chooseok).performClick();
		assertEquals(3, EditTripChangeActivity.spotArrayList.get(gugong).getDaynum());
		((ViewGroup) e.findViewById(R.id.verticalpathbar)).getChildAt(2 * trace).performClick();
		// Child 2 × trace is the trace stop in the path bar; clicking it opens the transport menu.
		assertTrue(e.circleMenu.isShowing());
		View train = e.circleMenu.findViewById(R.id.linegroup);
		((View) find(train, "火车").getParent()).performClick();
		assertEquals("TRAIN", EditTripChangeActivity.spotArrayList.get(trace).getManner());
		// The row label now starts with the chosen transport.
		assertTrue(((TextView) row(e, trace).findViewById(R.id.tripname)).getText().toString().startsWith("坐火车"));
		String draft = UTil.getStringFromFile("写游记");
		assertTrue(draft.contains("\"manner\":\"TRAIN\"") && draft.contains("\"daynum\":3"));
		// Each change is written to the draft at once; the draft is checked for the day, the
		// manner and, after the delete, the removed stop.
		row(e, indexOf("外滩")).findViewById(R.id.deletesight).performClick();
		press("是否删除这个点?", DialogInterface.BUTTON_NEUTRAL);
		assertFalse(stops().contains("外滩"));
		assertTrue(stops().contains("故宫"));
		assertFalse(UTil.getStringFromFile("写游记").contains("外滩"));
	}

	/** the trip map's row view: no trip map draws nothing; a place in the last row is drawn without the places under it */
	@Test
	public void pathViewOfATripMap() {
		LinearLayout line = new LinearLayout(app());
		PathView v = new PathView(app(), null);
		v.initView(new HorizontalScrollView(app()), line, null);
		// With a null trip map nothing is drawn.
		assertEquals(0, line.getChildCount());
		String spot = "{'elementType':'SPOT','name':'%s','locInfo':{'topType':'ADDRESS'},'childrenPathIDList':[%d]}";
		String paths = "{'pathID':1,'elementList':[" + spot + "]},{'pathID':2,'elementList':[" + spot + "]},{'pathID':3,'elementList':[" + spot + "]}";
		// The template is filled three times; each path's single place names the next path as its
		// child: 浙江 → 2, 杭州 → 3, 西湖 → 4.
		TripMap t = JSON.parseObject(String.format("{'childrenPathIDList':[1],'pathList':[" + paths + "]}", "浙江", 2, "杭州", 3, "西湖", 4), TripMap.class);
		v.setElement(t.getPathList().get(0).getElementList().get(0));
		v.initView(new HorizontalScrollView(app()), line, t);
		assertNotNull(find(line, "杭州"));
	}

	/**
	 * Depth-first search in child order for the first TextView whose text equals the given text
	 * exactly; it returns null when none matches.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	@Test
	public void moodIsSavedAndShownOnTheStop() throws Exception {
		EditTripChangeActivity e = editor();
		addStop(e, "sight-xihu");
		int xihu = indexOf("西湖");
		openRow(e, xihu).findViewById(R.id.tripmood).performClick();
		Intent i = started(e, EditMessageActivity.class);
		EditMessageActivity m = open(EditMessageActivity.class, i);
		// Confirming with an empty mood keeps the screen open; only after text is typed does the
		// screen finish with code 5.
		tap(m.findViewById(R.id.setok));
		assertFalse(m.isFinishing());
		((TextView) m.findViewById(R.id.editmessage)).setText("湖光山色");
		tap(m.findViewById(R.id.setok));
		waitFor(m::isFinishing);
		assertEquals(5, shadowOf(m).getResultCode());
		shadowOf(e).receiveResult(i, 5, shadowOf(m).getResultIntent());
		TextInfo text = EditTripChangeActivity.spotArrayList.get(xihu).getTextInfo();
		assertEquals("湖光山色", text.getText());
		// The editor gives the new text an id when it stores it on the stop.
		assertNotNull(text.getTextID());
		assertTrue(UTil.getStringFromFile("写游记").contains("湖光山色"));
	}

	@Test
	public void moodResultAfterTheEditorWasRecreatedDoesNotCrashIt() {
		ActivityController<EditTripChangeActivity> c = Robolectric.buildActivity(EditTripChangeActivity.class,
				new Intent(app(), EditTripChangeActivity.class)).setup();
		addStop(c.get(), "sight-xihu");
		openRow(c.get(), indexOf("西湖")).findViewById(R.id.tripmood).performClick();
		Intent i = started(c.get(), EditMessageActivity.class);
		// The result arrives at the recreated instance. The test has no assertions and passes as
		// long as receiveResult does not throw.
		c.recreate();
		TextInfo t = new TextInfo();
		t.setText("湖光山色");
		shadowOf(c.get()).receiveResult(i, 5, new Intent().putExtra("textInfo", t));
	}

	@Test
	public void summaryNameAndDates() throws Exception {
		EditTripChangeActivity e = editor();
		addStop(e, "sight-xihu");
		tap(e.findViewById(R.id.edittripchange_summary));
		Intent i = started(e, EditSummaryActivity.class);
		EditSummaryActivity s = open(EditSummaryActivity.class, i);
		((TextView) s.findViewById(R.id.topicname)).setText("江南之行");
		// Months are 0-based in the picker, so 4 is May and the end date reads "2024-5-3".
		pick(s, R.id.selectstarttime_line_id, 2024, 4, 1);
		pick(s, R.id.selectendtime_line_id, 2024, 4, 3);
		assertEquals("2024-5-3", s.dataTime.getEndTime());
		tap(s.findViewById(R.id.selectendtime_line_id));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The end date is reset to 2024-3-30, which is April 30 and lies before the start. The
		// travel time then shows the start date on both sides.
		shadowOf(d).getOnDateSetListenerCallback().onDateSet(d.getDatePicker(), 2024, 3, 30);
		tap(s.findViewById(R.id.setok));
		assertEquals(3, shadowOf(s).getResultCode());
		shadowOf(e).receiveResult(i, 3, shadowOf(s).getResultIntent());
		assertEquals("江南之行", ((TextView) e.findViewById(R.id.topicName)).getText().toString());
		assertEquals("2024-5-1至2024-5-1", ((TextView) e.findViewById(R.id.travelTime)).getText().toString());
		assertTrue(UTil.getStringFromFile("写游记").contains("江南之行"));
		// opened with no stored start time: an end date is taken as picked
		i.removeExtra("startorendTime");
		s = open(EditSummaryActivity.class, i);
		tap(s.findViewById(R.id.selectendtime_line_id));
		d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		shadowOf(d).getOnDateSetListenerCallback().onDateSet(d.getDatePicker(), 2099, 0, 2);
		assertEquals("2099-1-2", s.dataTime.getEndTime());
	}

	/**
	 * Sets the date through updateDate, confirms with the positive button and idles so the
	 * listener's work is done before any check.
	 */
	static void pick(Activity a, int line, int y, int m, int d) throws Exception {
		tap(a.findViewById(line));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(y, m, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void coverIsTheFirstPhotoUntilOneIsSetAsCover() {
		EditTripChangeActivity e = editor();
		addStop(e, "sight-xihu");
		int xihu = indexOf("西湖");
		openRow(e, xihu).findViewById(R.id.tripphoto).performClick();
		// The photo picker's reply uses code 1 with the photos under "photolist"; the first photo,
		// a.jpg, becomes the cover.
		Intent fold = started(e, ImageFold.class);
		ArrayList<Photo> photos = new ArrayList<>();
		for (String f : new String[]{"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"}) {
			Photo p = new Photo();
			p.setFileaddress(f);
			photos.add(p);
		}
		shadowOf(e).receiveResult(fold, 1, new Intent().putExtra("photolist", photos));
		assertEquals("/sdcard/DCIM/a.jpg", EditTripChangeActivity.topicInfo.getExtend().getPhotoID());
		GridView grid = row(e, xihu).findViewById(R.id.tripgird);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.tripimage).performClick();
		Intent watch = started(e, WatchImageActivity.class);
		// The viewer's reply uses code 4; with setBack true and position 1, the second photo
		// becomes the cover.
		shadowOf(e).receiveResult(watch, 4, new Intent().putExtra("photoPosition", 1).putExtra("setBack", true));
		assertEquals("/sdcard/DCIM/b.jpg", EditTripChangeActivity.topicInfo.getExtend().getPhotoID());
		assertTrue(UTil.getStringFromFile("写游记").contains("b.jpg"));
		// a topic info with no cover record at all: the first photo becomes the cover
		EditTripChangeActivity.topicInfo.setExtend(null);
		// With setBack false and no cover record at all, the editor falls back to the first photo.
		shadowOf(e).receiveResult(watch, 4, new Intent().putExtra("setBack", false));
		assertEquals("/sdcard/DCIM/a.jpg", EditTripChangeActivity.topicInfo.getExtend().getPhotoID());
	}

	@Test
	public void draftIsOfferedBackOnReturn() throws Exception {
		EditTripChangeActivity e = editor();
		addStop(e, "sight-xihu");
		openRow(e, indexOf("西湖")).findViewById(R.id.tripmood).performClick();
		TextInfo t = new TextInfo();
		// The text holds quotes and braces, so it checks that the draft round-trip keeps such
		// characters unchanged.
		t.setText("西湖@{\"杭州\"}");
		shadowOf(e).receiveResult(started(e, EditMessageActivity.class), 5, new Intent().putExtra("textInfo", t));
		tap(e.findViewById(R.id.editchangeback));
		// On this prompt the negative button is the answer that keeps the draft.
		press("是否保存当前内容，下次继续编辑?", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(e.isFinishing());
		EditTripChangeActivity again = editor();
		// The reopened editor shows no list until the resume prompt is answered; its negative
		// button loads the draft.
		assertNull(again.cutListView.getAdapter());
		press("是否继续编辑上一次的游记?", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("西湖@{\"杭州\"}", EditTripChangeActivity.spotArrayList.get(indexOf("西湖")).getTextInfo().getText());
		assertEquals("添加下一站", again.tv.getText().toString());
	}

	@Test
	public void postedNoteIsEditedFromTheZone() throws Exception {
		EditTripChangeActivity e = editor();
		addStop(e, "sight-xihu");
		String topicID = submit(e);
		// Source 1 with topicId and userID loads the posted topic asynchronously, and submitting
		// again keeps the same topic id.
		EditTripChangeActivity again = editor("source", 1, "topicId", topicID, "userID", user);
		waitFor(() -> again.cutListView.getAdapter() != null);
		assertTrue(stops().contains("西湖"));
		addStop(again, "sight-lingyinsi");
		assertEquals(topicID, submit(again));
		assertTrue(names(TestTopics.topic(topicID)).containsAll(List.of("西湖", "灵隐寺")));
	}

	@Test
	public void routeIsCopiedIntoANewNoteOfTheReader() throws Exception {
		EditTripChangeActivity e = editor();
		addStop(e, "sight-xihu");
		String original = submit(e);
		String reader = signIn();
		// Source 5 copies the route of someone else's topic into a copy draft named after the
		// original id; submitting it creates a new topic owned by the reader.
		EditTripChangeActivity copy = editor("topicId", original, "source", 5);
		waitFor(() -> copy.cutListView.getAdapter() != null);
		assertTrue(stops().contains("西湖"));
		assertNotNull(UTil.getStringFromFile("复制" + original));
		String topicID = submit(copy);
		assertNotEquals(original, topicID);
		// The copy reports result code 1 to its caller.
		assertEquals(1, shadowOf(copy).getResultCode());
		assertEquals(reader, TestTopics.topic(topicID).getString("userID"));
		assertEquals(user, TestTopics.topic(original).getString("userID"));
	}

	static TripMap trip(String user, String... places) {
		// Builds a trip map by adding each backend place as a spot with its distance.
		TripMapController c = new TripMapController(user, new Figure("male"));
		for (String p : places) c.addSpotWithDistance(c.createSpot(NoteData.place(p)));
		return c.getTripMap();
	}

	@Test
	public void tripEndedIsWrittenUpAndPosted() throws Exception {
		TravelActivity.tripmap = trip(user, "sight-xihu");
		// Source 3 reads the static TravelActivity.tripmap, writes the trip's own draft and clears
		// that static once the note is posted.
		EditTripChangeActivity e = editor("source", 3);
		assertTrue(stops().contains("西湖"));
		assertNotNull(UTil.getStringFromFile("出行中"));
		String topicID = submit(e);
		assertNull(TravelActivity.tripmap);
		assertTrue(names(TestTopics.topic(topicID)).contains("西湖"));
	}

	@Test
	public void routeWatchedDuringATripIsResumedFromItsDraft() {
		TravelActivity.tripmap = trip(user, "sight-xihu");
		EditTripChangeActivity e = editor("source", 2);
		// Source 2 shows a continue-trip footer, and clicking it finishes the editor; source 6
		// later resumes from the draft without the static trip map.
		assertEquals("继续旅行", e.tv.getText().toString());
		((View) e.tv.getParent()).performClick();
		assertTrue(e.isFinishing());
		TravelActivity.tripmap = null;
		assertNotNull(editor("source", 6).cutListView.getAdapter());
		assertTrue(stops().contains("西湖"));
	}

	@Test
	public void routeFromThePlayersMapViewOpensInTheEditor() {
		// The route arrives as a JSON string under tripMapInfo and is loaded as stops straight
		// away.
		editor("tripMapInfo", JSON.toJSONString(trip(user, "sight-gugong")));
		assertTrue(stops().contains("故宫"));
	}
}
