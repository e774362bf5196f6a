/*
 * Makes screenshots rather than checking results: run starts Splash, waits for it to finish and
 * takes the screen it opened, and show settles a screen before printing its name and saving it.
 */
package com.renralin.start;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.ralvevik.R;
import com.renralin.AppTest;

/**
 * The app's start under Robolectric (README): runs the launcher, Splash, on a first run and on a
 * later run, follows the screens the app opens, prints each and saves it as target/screens/*.png.
 * On the first run the guide's last button is pressed, as a user finishing the guide would.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		Activity screen = run("first-run");
		ViewPager pages = (ViewPager) screen.findViewById(R.id.viewpager);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		idle();
		show(screen, "first-run-last-page");
		screen.findViewById(R.id.iv_start_weibo).performClick();
		show(next(screen), "first-run");
		run("later-run");
	}

	private Activity run(String name) {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		show(splash, name);
		// The next screen is read only once Splash is finishing.
		waitUntilFinishing(splash);
		Activity screen = next(splash);
		idle();
		show(screen, name);
		return screen;
	}

	private static void show(Activity screen, String run) {
		for (int i = 0; i < 30; i++) { // the screen's delayed loads and the server's answers land first
			// Each pass moves the main looper's clock on by 100 ms and gives background threads 50
			// ms of real time, so 30 passes make 3 s of looper time.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Page shots keep their name, and the others add the screen's class. So "later-run" on
		// MainActivity is saved as later-run-MainActivity.png, and the two first-run screens get
		// different files.
		String name = run.endsWith("page") ? run : run + "-" + screen.getClass().getSimpleName();
		System.out.println("START " + run + ": " + screen.getClass().getName() + " -> target/screens/" + name + ".png");
		shot(screen, name);
	}
}
