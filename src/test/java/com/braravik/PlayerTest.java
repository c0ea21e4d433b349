/*
 * Drives JourneyActivity, whose WebView loads the backend's cartoon.jsp page and exposes a
 * WebAppInterface as "_TC_A_". Page calls are simulated in two ways. emit sends a
 * {"method","param"} JSON to the bridge's emit entry; other calls go straight to bridge methods.
 * press finds the page's button for a method by its data-m and data-p attributes and emits the
 * unescaped data-p, so the param is what the served page really carries. Screens the bridge starts
 * are taken from the shadow activity's started-intent queue one at a time. The tests cover
 * sharing, the editors, music picking, image saving, route copying and a second stacked player.
 */
package com.braravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.activity.EditFeeActivity;
import com.braravik.activity.EditNotificationActivity;
import com.braravik.activity.EditPhotoActivity;
import com.braravik.activity.EditTextActivity;
import com.braravik.activity.EditTripChangeActivity;
import com.braravik.activity.EquiptmenActivity;
import com.braravik.activity.JourneyActivity;
import com.braravik.activity.MusicSettingActivity;
import com.braravik.activity.NewZoneActivity;
import com.braravik.activity.ReMarkActivity;
import com.braravik.activity.SettingSightActivity;
import com.braravik.application.Myapplication;
import com.braravik.entity.CostList;
import com.braravik.entity.EquiptmentRequest;
import com.braravik.entity.MusicInfo;
import com.braravik.entity.PhotoInfo;
import com.braravik.entity.RefExtend;
import com.braravik.entity.TextInfo;
import com.braravik.entity.TipList;
import com.braravik.omapmobile.R;
import com.braravik.omapmobile.wxapi.WXEntryActivity;
import com.braravik.service.MusicService;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.WebAppInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.TestTopics;

/** The topic player (JourneyActivity): the calls its page makes through the _TC_A_ bridge. */
public class PlayerTest extends AppTest {
	/**
	 * A share payload as the page passes it: title, summary, target link and image.
	 */
	static final String SHARE = "{\"title\":\"游记\",\"summary\":\"好玩\",\"targetUrl\":\"http://www.journeyapp.example/m/cartoon.jsp\",\"imageUrl\":\"http://img/a.jpg\"}";

	/** the player as the feed starts it */
	static ActivityController<JourneyActivity> player(String topicID) {
		// setup() runs create through visible, so the page has already been loaded.
		return Robolectric.buildActivity(JourneyActivity.class, new Intent().putExtra("topicId", topicID)).setup();
	}

	static WebView web(Activity a) {
		return a.findViewById(R.id.webView1);
	}

	static WebAppInterface bridge(Activity a) {
		// Returns the object registered under "_TC_A_". The cast fails if that name holds anything
		// else.
		return (WebAppInterface) shadowOf(web(a)).getJavascriptInterface("_TC_A_");
	}

	static void emit(Activity a, String method, String param) {
		JSONObject call = new JSONObject();
		call.put("method", method);
		call.put("param", param);
		// The bridge's emit takes the whole call as one JSON string.
		bridge(a).emit(call.toJSONString());
	}

	/** presses the button of the backend's page that calls the bridge method, as its onclick does */
	static void press(Activity a, String html, String method) {
		// Each button carries the method in data-m and its JSON param in data-p. assertTrue, with
		// the method as its message, fails when the page has no such button.
		Matcher m = Pattern.compile("data-m=\"" + method + "\" data-p=\"([^\"]*)\"").matcher(html);
		assertTrue(method, m.find());
		// Entities are unescaped with &amp; last, so "&amp;quot;" becomes the text "&quot;" and
		// not a quote.
		emit(a, method, m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'").replace("&amp;", "&"));
	}

	static Intent started(Activity a, Class<?> screen) {
		// Takes the next started intent off the queue, so each call consumes one. It checks the
		// target class and returns the intent for extra checks.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** the five shares of a page (WeChat by its button): WeChat friend and moments open WeChat's entry screen, the others answer */
	static void shares(ActivityController<? extends Activity> c, String html) {
		// WeChat friend is pressed through the page's button and moments through emit; both open
		// WXEntryActivity. QQ and QZone answer at once with a toast. The Sina share completes only
		// when the intent it started is delivered back through newIntent.
		Activity a = c.get();
		press(a, html, "wechatShare");
		started(a, WXEntryActivity.class);
		emit(a, "friendsCircleShare", SHARE);
		started(a, WXEntryActivity.class);
		bridge(a).qqshare(SHARE);
		shared();
		bridge(a).qzoneshare(SHARE);
		shared();
		emit(a, "sinaMicroBlogShare", SHARE);
		c.newIntent(shadowOf(a).getNextStartedActivity());
		shared();
	}

	static void shared() {
		// Pending main-thread work runs before the toast is read. reset then clears it, so the
		// next share's toast cannot be mistaken for this one.
		idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String page(String topicID) {
		// The page URL is built from braravik.server, the same address the player must load.
		return System.getProperty("braravik.server") + "/m/cartoon.jsp?topicID=" + topicID;
	}

	@Test
	public void pageFromTheBackendAndItsShares() throws Exception {
		String id = TestTopics.add(signIn(), "分享", 0, 0);
		// Only create runs, so the loaded URL can be checked before the activity starts.
		ActivityController<JourneyActivity> c = Robolectric.buildActivity(JourneyActivity.class, new Intent().putExtra("topicId", id)).create();
		assertEquals(page(id), shadowOf(web(c.get())).getLastLoadedUrl());
		c.start().resume().visible();
		// The shares are pressed from the HTML actually served for this topic.
		shares(c, read(page(id)));
	}

	@Test
	public void bridgeCallsOpenTheirScreens() throws Exception {
		signIn();
		// The author differs from the signed-in user, so otherZone and the editors must pass the
		// author's ID, not the viewer's.
		String author = TestTopics.user("作者"), id = TestTopics.add(author, "播放", 0, 0);
		JourneyActivity a = player(id).get();
		String html = read(page(id));

		press(a, html, "otherZone");
		assertEquals(author, started(a, NewZoneActivity.class).getStringExtra("userID"));
		press(a, html, "showComment");
		Intent comments = started(a, ReMarkActivity.class);
		assertEquals(id, ((RefExtend) comments.getSerializableExtra("refExtend")).getTopicID());
		assertEquals(author, comments.getStringExtra("userID"));
		press(a, html, "editEquipments");
		assertEquals(author, ((EquiptmentRequest) started(a, EquiptmenActivity.class).getSerializableExtra("equiptmentRequest")).getUserID());
		// the page's direct calls, and the editors it names, each with what it edits
		String sight = "{\"tripMapID\":\"t1\",\"elementID\":2,\"index\":2,\"topType\":\"SIGHT\",\"type\":\"LAKE\"}";
		// The four editors share this edit: topic id and element 3.
		String edit = "{\"refExtend\":{\"topicID\":\"" + id + "\",\"elementID\":3},\"text\":\"湖边\"}";
		bridge(a).toSetSightType(sight);
		// initComment fills Myapplication.remarkList, which is read after idle.
		bridge(a).initComment("[{\"remarkID\":\"r1\",\"content\":\"不错\"}]");
		bridge(a).tripMapDrawed();
		bridge(a).selectPhoto(edit);
		bridge(a).editText(edit);
		bridge(a).editFee(edit);
		bridge(a).editTip(edit);
		// idle lets the bridge's posted work run before the started screens and the remarks are
		// read.
		idle();
		assertEquals("不错", Myapplication.remarkList.get(0).getContent());
		// (the started screens come back last first)
		assertEquals(3, ((TipList) started(a, EditNotificationActivity.class).getSerializableExtra("tiplist")).getRefExtend().getElementID());
		assertEquals(3, ((CostList) started(a, EditFeeActivity.class).getSerializableExtra("costlist")).getRefExtend().getElementID());
		assertEquals("湖边", ((TextInfo) started(a, EditTextActivity.class).getSerializableExtra("textInfo")).getText());
		Intent photos = started(a, EditPhotoActivity.class);
		assertEquals(3, ((PhotoInfo) photos.getSerializableExtra("photoInfo")).getRefExtend().getElementID());
		assertEquals("JourneyActivity", photos.getStringExtra("SourceActivity"));
		assertEquals(sight, started(a, SettingSightActivity.class).getStringExtra("data"));
		// Nothing beyond the five editors was started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void musicIsPickedFromTheBackendListAndSetForTheTopic() throws Exception {
		String id = TestTopics.add(signIn(), "音乐", 0, 0);
		ActivityController<JourneyActivity> c = player(id);
		// selectMusic takes an empty param and opens the picker for this topic.
		emit(c.get(), "selectMusic", "");
		Intent pick = started(c.get(), MusicSettingActivity.class);
		assertEquals(id, pick.getStringExtra("topicId"));
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		// Registers the service, so binding to MusicService returns this instance and the test can
		// read its state.
		shadowOf((android.app.Application) app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicService.class), service.onBind(null));
		// Pauses the player as opening another screen would.
		c.pause();
		MusicSettingActivity m = Robolectric.buildActivity(MusicSettingActivity.class, pick).setup().get();
		ListView list = m.findViewById(R.id.musiclist);
		// Waits for the three tracks the backend lists.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		String url = ((MusicInfo) list.getAdapter().getItem(1)).getMusicUrl();
		// ShadowMediaPlayer only plays a source it knows. This registers the local form of the URL
		// with a 2000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HttpSendUtil.local(url)), new ShadowMediaPlayer.MediaInfo(2000, 0));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		waitFor(service::isplaying);
		assertEquals(url, service.getUrl());
		Thread.sleep(300); // xUtils drops a click that comes within 300 ms of the last one
		m.findViewById(R.id.musicset).performClick();
		waitFor(m::isFinishing);
		// The chosen URL is saved in the topic's extend on the backend, and the paused player's
		// page is handed it through setMusic.
		assertEquals(url, TestTopics.topic(id).getJSONObject("extend").getString("musicUrl"));
		assertTrue(shadowOf(web(c.get())).getLastLoadedUrl().startsWith("javascript:musicController.setMusic("));
	}

	@Test
	public void imageIsSavedAndRouteCopiedAndASecondPlayerLeavesTheFirstWorking() throws Exception {
		String id = TestTopics.add(signIn(), "复制", 0, 0);
		ActivityController<JourneyActivity> c = player(id);
		JourneyActivity a = c.get();
		File dir = new File(Myapplication.myAppPath);
		// The saved file gets a .jpg name whatever the source. Its bytes 1 to 3 reading "PNG" show
		// it holds the source bytes.
		emit(a, "saveFile", System.getProperty("braravik.server") + "/res/ad-c0392b.png");
		waitFor(() -> dir.listFiles((d, n) -> n.endsWith(".jpg")).length > 0);
		byte[] saved = Files.readAllBytes(dir.listFiles((d, n) -> n.endsWith(".jpg"))[0].toPath());
		assertEquals("PNG", new String(saved, 1, 3, StandardCharsets.ISO_8859_1));

		press(a, read(page(id)), "cloneLine");
		// Waits for the choice dialog and skips any ProgressDialog shown first.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The neutral button opens the copy editor for result, with source 5.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		ShadowActivity.IntentForResult copy = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(EditTripChangeActivity.class.getName(), copy.intent.getComponent().getClassName());
		assertEquals(id, copy.intent.getStringExtra("topicId"));
		assertEquals(5, copy.intent.getIntExtra("source", 0));

		// a second player stacked on the first (the author's zone -> a topic), then closed
		c.pause();
		ActivityController<JourneyActivity> second = player(id);
		c.stop();
		second.pause();
		c.restart().start().resume();
		second.stop().destroy();
		emit(a, "fullScreenState", "true");
		a.onBackPressed();
		assertEquals("javascript:scenePlayer.hideFullForAndrBack()", shadowOf(web(a)).getLastLoadedUrl());
	}

	static String read(String url) throws Exception {
		// Reads the page as the test process receives it, decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
