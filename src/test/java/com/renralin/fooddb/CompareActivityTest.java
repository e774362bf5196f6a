package com.renralin.fooddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;

public class CompareActivityTest extends AppTest {

	private static ListView list(AddCompareActivity screen) {
		return (ListView) screen.findViewById(R.id.listview_history);
	}

	/** The add button of row i as the list draws it. */
	private static ImageButton add(AddCompareActivity screen, int i) {
		return (ImageButton) list(screen).getAdapter().getView(i, null, list(screen)).findViewById(i);
	}

	private static boolean marked(AddCompareActivity screen, int i) {
		return shadowOf(add(screen, i).getDrawable()).getCreatedFromResId() == R.drawable.icon_add_03;
	}

	@Test
	public void theBoxHoldsTwoFoodsAndEachSlotBarRemovesItsOwnFood() {
		MainActivity main = FoodDBFragmentTest.foodTab();
		main.findViewById(R.id.btn_top_right).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<CompareActivity> controller = Robolectric.buildActivity(CompareActivity.class, intent).setup();
		CompareActivity box = controller.get();
		assertEquals(View.VISIBLE, box.findViewById(R.id.layout_noinfo).getVisibility());

		box.findViewById(R.id.imgbtn_top_right).performClick();
		AddCompareActivity adder = next(box);
		((EditText) adder.findViewById(R.id.edit_text_search)).setText("面");
		waitFor(() -> list(adder).getAdapter().getCount() == 5);
		add(adder, 0).performClick();
		waitFor(() -> text(adder, R.id.textView_01).equals("面条"));
		add(adder, 1).performClick();
		waitFor(() -> text(adder, R.id.textView_02).equals("红烧牛肉面"));
		add(adder, 2).performClick();
		assertEquals("最多添加2个食物", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		shot(adder, "fooddb-add-compare");

		// the first bar removes the food in slot 1; the other food stays marked
		adder.findViewById(R.id.layout_compare01).performClick();
		assertEquals("红烧牛肉面", text(adder, R.id.textView_01));
		assertEquals(View.GONE, adder.findViewById(R.id.layout_compare02).getVisibility());
		assertFalse(marked(adder, 0));
		assertTrue(marked(adder, 1));

		controller.pause().resume();
		assertEquals("红烧牛肉面", text(box, R.id.tv_foodname1));
		assertEquals(R.drawable.icon_point_red, shadowOf(((ImageView) box.findViewById(R.id.imgV02)).getDrawable()).getCreatedFromResId());
		box.findViewById(R.id.tv_foodname1).performClick();
		assertEquals("fp018", shadowOf(box).getNextStartedActivity().getStringExtra("food_fp"));

		// the bar now shows the food of slot 2 and removes it
		adder.findViewById(R.id.layout_compare01).performClick();
		assertEquals(View.GONE, adder.findViewById(R.id.layout_compare01).getVisibility());
		assertFalse(marked(adder, 1));
	}

}
