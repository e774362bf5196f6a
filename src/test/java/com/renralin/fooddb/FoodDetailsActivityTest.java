/*
 * Opens a food's details from the category list and checks what the screen shows. That covers
 * nutrients, ingredients and portions, a reload on resume, related articles, the sign summary
 * screen, the big picture and the coin unit for a coin user. openRice builds on
 * FoodDBFragmentTest's helpers. It replays the row tap's Intent through an ActivityController so a
 * test can later pause and resume the screen.
 */
package com.renralin.fooddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevik.R;
import com.ralvevik.kb.KBDetailsActivity;
import com.renralin.AppTest;

import stubserver.Foods;
import stubserver.Store;

public class FoodDetailsActivityTest extends AppTest {

	/** The details of the category list's first food (米饭), opened by a tap on its row. */
	private static ActivityController<FoodDetailsActivity> openRice() {
		// The first grid button of the category tab lists 米饭 as row 0.
		CommonFoodListActivity list = FoodDBFragmentTest.openList(FoodDBFragmentTest.foodTab(), 0, R.id.layout2, 0);
		ListView rows = FoodDBFragmentTest.list(list);
		// An item click on row 0 with a freshly built row view, the same way a tap arrives.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// Robolectric does not launch the activity, so the Intent the tap started is taken and
		// built by hand below.
		Intent intent = shadowOf(list).getNextStartedActivity();
		// A controller is kept, rather than just the activity, so a test can pause and resume the
		// screen.
		ActivityController<FoodDetailsActivity> details = Robolectric.buildActivity(FoodDetailsActivity.class, intent).setup();
		// The energy text fills only once the food's data has arrived, so it marks the end of the
		// load.
		waitFor(() -> text(details.get(), R.id.textview_nl).length() > 0);
		return details;
	}

	@Test
	public void detailsShowTheFoodItsNutrientsIngredientsPortionsAndArticles() throws Exception {
		// Seeds an article whose related_foods names fp001, the rice, so the details screen lists
		// it among related articles.
		Store.list("articles").put(new JSONObject().put("article_id", "900").put("title", "米饭怎么吃不胖")
				.put("source", "测试").put("pic_paths", "").put("publish_ts", 1400000000000L)
				.put("related_foods", new JSONArray().put(new JSONObject().put("name", "主食").put("article_item_id", "1")
						.put("foods", new JSONArray().put("fp001")))));
		ActivityController<FoodDetailsActivity> controller = openRice();
		FoodDetailsActivity details = controller.get();
		assertEquals("米饭", text(details, R.id.tv_foodname));
		assertEquals("116", text(details, R.id.tv_calory));
		assertEquals("大卡/100克", text(details, R.id.tv_foodunit));
		// The kilojoules follow from the calories: 116 × 4.184 = 485.3, shown as 485.
		assertEquals("116大卡/485千焦", text(details, R.id.textview_nl));
		assertEquals("6%", text(details, R.id.textview_nl_00));
		assertEquals("2.6克", text(details, R.id.textview_dbz));
		assertEquals("2.5毫克", text(details, R.id.textview_na));
		shot(details, "fooddb-details");
		// tab02 shows the ingredients and tab03 the portions.
		details.findViewById(R.id.textv_tab02).performClick();
		assertEquals("大米", text(details, R.id.textview_ylinfo));
		details.findViewById(R.id.textv_tab03).performClick();
		// The portions arrive as 3 child views; rows 1 and 2 carry the two notes checked below.
		ViewGroup portions = (ViewGroup) details.findViewById(R.id.linearly_food_03);
		assertEquals(3, portions.getChildCount());
		assertEquals("一两约50克、一碗约150克", ((TextView) portions.getChildAt(1).findViewById(R.id.textview_info)).getText().toString());
		assertEquals("谷薯类,建议每天250~400克", ((TextView) portions.getChildAt(2).findViewById(R.id.textview_info)).getText().toString());

		// coming back to the screen loads it again without doubling the portions
		Foods.find("fp001").put("food_name", "白米饭").getJSONArray("nutris").put(3, 5757);
		// Pausing and resuming makes the screen load the food again; the stub's data was changed
		// just before.
		controller.pause().resume();
		waitFor(() -> text(details, R.id.tv_foodname).equals("白米饭"));
		// Still 3 portion views after the reload, so the second load replaced them rather than
		// appending to them.
		assertEquals(3, portions.getChildCount());
		// The larger stored value is shown in 克 with two decimals, where the first load showed
		// 2.5毫克.
		assertEquals("5.76克", text(details, R.id.textview_na));
		assertEquals("288%", text(details, R.id.textview_na_00));

		ViewGroup articles = (ViewGroup) details.findViewById(R.id.linearly_xgfood_list);
		// Walks the related list to find the seeded title; children without tv_content are
		// skipped.
		for (int i = 0; i < articles.getChildCount(); i++) {
			TextView title = (TextView) articles.getChildAt(i).findViewById(R.id.tv_content);
			if (title != null && title.getText().toString().equals("米饭怎么吃不胖")) {
				articles.getChildAt(i).performClick();
			}
		}
		Intent article = shadowOf(details).getNextStartedActivity();
		// Tapping the article opens KBDetailsActivity, with the article_id "900" passed as kbid.
		assertEquals(KBDetailsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("900", article.getStringExtra("kbid"));
	}

	@Test
	public void theSignSummaryAndTheBigPicture() {
		FoodDetailsActivity details = openRice().get();
		// tv_caiyao opens the sign summary screen, titled with the food's name.
		details.findViewById(R.id.tv_caiyao).performClick();
		Activity signs = next(details);
		assertEquals("米饭", text(signs, R.id.tv_top_center));
		// getCreatedFromResId tells which drawable resource each sign dot was made from.
		assertEquals(R.drawable.icon_point_green, shadowOf(((ImageView) signs.findViewById(R.id.imgV01)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_point_yellow, shadowOf(((ImageView) signs.findViewById(R.id.imgV02)).getDrawable()).getCreatedFromResId());

		// Tapping the picture opens the big picture screen, with the image path passed in imgPath.
		details.findViewById(R.id.layout_foodpic).performClick();
		Activity big = next(details);
		assertEquals("http://images.example/pics/food_960_640.png", big.getIntent().getStringExtra("imgPath"));
		// A tap anywhere on div_main closes the big picture.
		big.findViewById(R.id.div_main).performClick();
		assertTrue(big.isFinishing());
	}

	@Test
	public void aCoinUserSeesCoinsPer100Grams() {
		// Logging in with this account makes the details show a coin value per 100 g instead of
		// calories.
		login("lin@example.com", "654321");
		FoodDetailsActivity details = openRice().get();
		assertEquals("1", text(details, R.id.tv_calory));
		assertEquals("轻币/100克", text(details, R.id.tv_foodunit));
	}
}
