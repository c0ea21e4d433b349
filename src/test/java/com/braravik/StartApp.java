/*
 * Walks the app's first screens once under Robolectric with native graphics. The main screen asks
 * for LoginActivity, whose form is shown, filled and submitted, and the result is handed back to
 * the main screen. The home screen is then built on its own. Every screen goes through show, which
 * prints its visible texts and writes a PNG of its window.
 */
package com.braravik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braravik.activity.BraravikMainActivity;
import com.braravik.activity.LoginActivity;
import com.braravik.activity.TourcoolistActivity;
import com.braravik.omapmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (start.sh runs it; not part of the test suite): the launcher as a device opens it, then signed in with
 * an account the backend has (13800000000 / secret1); prints each screen's texts and saves target/screen*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		BraravikMainActivity main = Robolectric.buildActivity(BraravikMainActivity.class).setup().get();
		// The login is started for a result, so its intent comes from
		// getNextStartedActivityForResult and later goes back through receiveResult.
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		show(signIn, "target/screen.png");
		// The account is added after the empty form has been captured and before the form is
		// filled in.
		backend.TestUsers.add("13800000000", "secret1");
		((TextView) signIn.findViewById(R.id.loginname)).setText("13800000000");
		((TextView) signIn.findViewById(R.id.loginpassword)).setText("secret1");
		signIn.findViewById(R.id.loginlogin_button).performClick();
		waitFor(signIn::isFinishing);
		shadowOf(main).receiveResult(login, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		show(main, "target/screen-tabs.png");
		// the home tab's screen (Robolectric does not draw a TabActivity's embedded activities into its tabs)
		TourcoolistActivity home = Robolectric.buildActivity(TourcoolistActivity.class).setup().get();
		Thread.sleep(1500);
		waitFor(() -> true);
		show(home, "target/screen-home.png");
	}

	/**
	 * Draws the decor view at its laid-out size into an ARGB_8888 bitmap, where an unmeasured view
	 * with width or height 0 would make Bitmap.createBitmap throw.
	 */
	static void show(Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("[screen] " + activity.getClass().getSimpleName() + ":" + texts);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks the tree depth-first, skipping a view that is not VISIBLE along with its whole
	 * subtree. Every TextView with text, buttons and edit fields included, adds " [text]".
	 */
	static void collect(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
