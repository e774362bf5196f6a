/*
 * Base class of the app's tests. It runs under Robolectric at a fixed 360 by 640 dp screen with
 * native graphics, starts the in-JVM server once per class and reloads its Store before each test.
 * Screens fetch data on background threads and deliver it on the main looper, so tests never
 * block: waitFor() idles the looper and sleeps in turns until a condition holds or 15 seconds
 * pass. next() and started() consume the latest started intent and build that screen, so each call
 * moves one screen forward. Helpers for login, Splash and screenshots build on these.
 */
package com.renralin;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvevik.LoginActivity;
import com.ralvevik.MainActivity;
import com.ralvevik.R;

import com.renralin.start.Splash;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the app's tests: the stand-in server runs in this JVM; screens are opened the way the
 * app opens them and the main looper is idled until the server's answers land.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		// Started once per test class, before any screen needs it.
		StubServer.start();
	}

	/**
	 * A fresh stand-in for each test; pictures download side by side, so that a screen's
	 * pictures never wait behind downloads that an earlier screen queued.
	 */
	@Before
	public void resetServer() {
		// Reloading restores every record, so changes made by one test never reach the next.
		Store.reload();
		// A cached pool runs each task on its own thread instead of one at a time.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
	}

	/** Logs in by e-mail through LoginActivity, as a user does; the profile lands in the preferences. */
	public static void login(String email, String password) {
		// The login screen finishes once the login has succeeded.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.edittext_username)).setText(email);
		((EditText) screen.findViewById(R.id.edittext_password)).setText(password);
		screen.findViewById(R.id.button_login).performClick();
		waitFor(() -> screen.isFinishing());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper (and lets background threads run) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// Real time, not looper time: it bounds how long background answers may take.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle() runs the tasks that are already due without moving the looper clock; delayed
			// tasks need later() or idleMainLooper.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The short sleep gives background threads time to post their answers.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets answers still on their way land: idles the main looper for a second of real time. */
	public static void settle() {
		// One second of real time, idling all the while, so that a late extra page would show in a
		// count made afterwards.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.yield();
		}
	}

	/** The drawable resource a view's background was made from. */
	public static int background(Activity screen, int id) {
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Runs Splash with this launch intent (null: as the launcher does) and opens the screen it goes on to. */
	public static <T extends Activity> T fromSplash(Intent launch) {
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		// Splash must finish before the screen it started can be taken.
		waitUntilFinishing(splash);
		return next(splash);
	}

	/** Lets the clock run until the screen has gone on: Splash queues its one-second delay from a thread of its own. */
	public static void waitUntilFinishing(Activity screen) {
		waitFor(() -> {
			// Each round advances the clock by 100 ms, so a one-second delay is passed in about
			// ten rounds.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return screen.isFinishing();
		});
	}

	/** Opens the screen that the given screen started last, as the system would. */
	public static <T extends Activity> T next(Activity from) {
		return AppTest.<T>started(from).get();
	}

	/** Opens the screen that the given screen started last, keeping its controller (for screens a test goes back to). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> started(Activity from) {
		// Consumes the intent, so a second call sees the next screen started, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
		}
		try {
			// The class is loaded by the name in the intent, so the caller's type argument is
			// trusted without a check.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The tab shell with one of its tabs (R.id.tab_rb_1..5) clicked, as a user opens it. */
	public static ActivityController<MainActivity> openTab(int tab) {
		// The tab is clicked before idling, so the fragment for that tab is in place when this
		// returns.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(tab).performClick();
		idle();
		return main;
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The message of the latest alert dialog, "" while none has shown. */
	public static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	/** Saves the screen as target/screens/NAME.png. */
	public static void shot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		// Makes the bitmap at least 1 by 1, because createBitmap rejects a zero width or height,
		// as for a window not yet laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// The path is relative to the working directory, and an existing PNG of the same name is
		// overwritten.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
