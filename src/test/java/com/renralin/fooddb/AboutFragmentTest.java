/*
 * Reaches the older tourist shell through the first-run path and switches its main frame with the
 * left-bottom menu helper. The about entry must show the about fragment, whose app description
 * appears exactly once in the window. The main entry must bring back the home fragment.
 */
package com.renralin.fooddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import android.view.View;

import com.ralvevik.R;
import com.renralin.AppTest;
import com.renralin.Main2Activity;
import com.renralin.SelUserActivityTest;

public class AboutFragmentTest extends AppTest {

	@Test
	public void aboutShowsTheAppAndItsButtonOpensTheMenu() {
		Main2Activity shell = SelUserActivityTest.tourist(SelUserActivityTest.firstRun().get()).get();
		assertTrue(LeftBottomFragmentTest.menu(shell, R.id.layout_about) instanceof AboutFragment);
		shot(shell, "main2-about");
		ArrayList<View> found = new ArrayList<View>();
		shell.getWindow().getDecorView().findViewsWithText(found, "查询食物热量与营养", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertTrue(LeftBottomFragmentTest.menu(shell, R.id.layout_main) instanceof MainFragment);
	}
}
