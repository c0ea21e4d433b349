/*
 * Base of all app tests. Before each class it makes sure this sandbox has a running backend and
 * points the app's server property at it. It also gives helpers to sign a user in, to swap servers
 * for one step, and to wait for replies by idling the main looper. The static port and counter
 * belong to one sandbox and are shared by every test in it.
 */
package com.braravik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Runs the app under Robolectric with the backend replacement on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static int port;
	/**
	 * Grows with every made-up phone number, so none repeats within a sandbox.
	 */
	static int counter;

	@BeforeClass
	public static void startBackend() throws Exception {
		// each Robolectric sandbox (e.g. another graphics mode) has its own backend: point the app at this one
		if (port == 0) {
			port = Backend.start(0);
			// xUtils 3 drops a click within 300 ms of the one before (a static clock): a test taps faster than a
			// person does, so each of its taps is made to count as a new one
			java.lang.reflect.Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
			last.setAccessible(true);
			// Clears the static click clock every millisecond on a daemon thread. The thread ends
			// when setting the field or sleeping throws.
			Thread forget = new Thread(() -> {
				try {
					while (true) {
						last.setLong(null, 0);
						Thread.sleep(1);
					}
				} catch (Exception e) {
					// the sandbox is gone
				}
			});
			forget.setDaemon(true);
			forget.start();
		}
		// Set for every class, as another sandbox may have pointed the property at its own
		// backend.
		System.setProperty("braravik.server", "http://127.0.0.1:" + port);
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new user of the backend, signed in as LoginActivity leaves it; returns the user id. */
	protected static String signIn() {
		String id = backend.TestUsers.add("139" + (10000000 + counter++), "secret1");
		// commit writes at once, so the screens opened next see the user.
		app().getSharedPreferences("config", 0).edit().putString("userId", id).putString("sex", "male").commit();
		return id;
	}

	public interface Step {
		void run() throws Exception;
	}

	/** Runs the step with the app pointed at another server (say one that refuses), then back at the backend. */
	public static void withServer(String server, Step step) throws Exception {
		String backend = System.getProperty("braravik.server");
		System.setProperty("braravik.server", server);
		try {
			step.run();
		} finally {
			// Restored in finally, so a failing step doesn't leave later tests on the other
			// server.
			System.setProperty("braravik.server", backend);
		}
	}

	/** Runs the main looper until the condition holds (replies come from HttpSendUtil's thread). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 20 s, idling and checking every 20 ms. The check runs after each idle, so
		// work queued by the reply is done first.
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}
}
