/*
 * Checks the home fragment of a tourist's shell. The word cloud colors each food by its second
 * sign and opens its details. The three tabs' grids open CommonFoodListActivity with a title and
 * foodtype, and the search and top-right buttons open their screens. Each tap is checked through
 * opened, which takes the next started Intent, so the taps are verified in the order they were
 * made. food looks a word up in the stub's food list to get its expected sign and food_fp.
 */
package com.renralin.fooddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.AppTest;
import com.renralin.Main2Activity;
import com.renralin.SelUserActivityTest;

import stubserver.Foods;

public class MainFragmentTest extends AppTest {

	@Test
	public void homeOpensTheGridsAndScreensAndTheCloudOpensItsFoods() throws Exception {
		Main2Activity shell = SelUserActivityTest.tourist(SelUserActivityTest.firstRun().get()).get();
		ViewGroup cloud = (ViewGroup) shell.findViewById(R.id.keywordsflow);
		waitFor(() -> cloud.getChildCount() > 0);
		shot(shell, "main2-home");
		// Every tag's text color is checked against the food it names.
		for (int i = 0; i < cloud.getChildCount(); i++) {
			TextView tag = (TextView) cloud.getChildAt(i);
			JSONObject food = food(tag.getText().toString());
			// signs[1] indexes this table: 0 gray, 1 green, 2 orange, 3 red. A value outside 0..3
			// throws ArrayIndexOutOfBoundsException.
			int[] colors = { Color.GRAY, Color.rgb(0x33, 0x99, 0x33), Color.rgb(0xFF, 0x99, 0x00), Color.rgb(0xDD, 0x33, 0x33) };
			assertEquals(colors[food.getJSONArray("signs").getInt(1)], tag.getCurrentTextColor());
		}
		TextView tag = (TextView) cloud.getChildAt(0);
		tag.performClick();
		// A cloud tag passes its food's name as title and its food_fp.
		Intent food = opened(shell, FoodDetailsActivity.class);
		assertEquals(tag.getText().toString(), food.getStringExtra("title"));
		assertEquals(food(tag.getText().toString()).getString("food_fp"), food.getStringExtra("food_fp"));

		// The grid buttons inside layout2 are found by their view ids starting at 0.
		shell.findViewById(R.id.layout2).findViewById(0).performClick();
		Intent list = opened(shell, CommonFoodListActivity.class);
		assertEquals("谷类薯类、主食", list.getStringExtra("title"));
		// The category grid sends foodtype "2", the brand grid "1" and the diet grid "3".
		assertEquals("2", list.getStringExtra("foodtype"));
		assertEquals(1, list.getIntExtra("btnid", 0));

		ViewGroup tabs = (ViewGroup) shell.findViewById(R.id.hsvlayout1);
		// Tab 1 makes layout1 visible, the brand grid's container.
		tabs.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, shell.findViewById(R.id.layout1).getVisibility());
		shell.findViewById(R.id.rlayout1).findViewById(1).performClick();
		list = opened(shell, CommonFoodListActivity.class);
		assertEquals("肯德基", list.getStringExtra("title"));
		assertEquals("1", list.getStringExtra("foodtype"));

		tabs.getChildAt(2).performClick();
		// The diet button must be looked up after tab 2 is shown, and it carries a left icon.
		Button diet = (Button) shell.findViewById(R.id.layout3).findViewById(1);
		assertNotNull(diet.getCompoundDrawables()[0]);
		idle();
		shot(shell, "main2-diet-therapy");
		diet.performClick();
		list = opened(shell, CommonFoodListActivity.class);
		assertEquals("减肥", list.getStringExtra("title"));
		assertEquals("3", list.getStringExtra("foodtype"));

		// btn_search opens the food search, and btn_top_right opens the comparison screen.
		shell.findViewById(R.id.btn_search).performClick();
		opened(shell, SearchMainActivity.class);
		shell.findViewById(R.id.btn_top_right).performClick();
		opened(shell, CompareActivity.class);
	}

	private static JSONObject food(String name) {
		// Returns the first food whose food_name matches; names are assumed to be unique in the
		// stub.
		for (JSONObject food : Foods.all()) {
			if (food.optString("food_name").equals(name)) {
				return food;
			}
		}
		// A tag naming no stub food fails the test rather than returning null.
		throw new AssertionError("no food " + name);
	}

	private static Intent opened(Main2Activity shell, Class<?> screen) {
		// getNextStartedActivity takes the Intent off Robolectric's queue, so each call sees the
		// next activity started. It fails if none was started.
		Intent intent = shadowOf(shell).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
