/*
 * Tests the food-compare box and the adder screen that fills it. The compare screen starts from
 * the food tab, and its top-right button opens the adder. In the adder, typing searches foods,
 * each row's add button puts a food into one of two slots, and one bar per slot removes its food.
 * The compare screen reads the box again after a pause and resume. The second test checks that a
 * late reply to an earlier search is dropped, that a box cleared through the confirm dialog
 * forgets its foods, and that the list empties offline.
 */
package com.renralin.fooddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;

public class CompareActivityTest extends AppTest {

	private static ListView list(AddCompareActivity screen) {
		return (ListView) screen.findViewById(R.id.listview_history);
	}

	/** The add button of row i as the list draws it. */
	private static ImageButton add(AddCompareActivity screen, int i) {
		// The add button is found by an id equal to the row index; the row is drawn fresh with no
		// recycled view, so it reflects the adapter's current state even for rows that are off
		// screen.
		return (ImageButton) list(screen).getAdapter().getView(i, null, list(screen)).findViewById(i);
	}

	private static boolean marked(AddCompareActivity screen, int i) {
		// A food in the box is marked by its add button showing icon_add_03.
		return shadowOf(add(screen, i).getDrawable()).getCreatedFromResId() == R.drawable.icon_add_03;
	}

	@Test
	public void theBoxHoldsTwoFoodsAndEachSlotBarRemovesItsOwnFood() {
		MainActivity main = FoodDBFragmentTest.foodTab();
		main.findViewById(R.id.btn_top_right).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<CompareActivity> controller = Robolectric.buildActivity(CompareActivity.class, intent).setup();
		CompareActivity box = controller.get();
		// An empty box shows the no-info layout.
		assertEquals(View.VISIBLE, box.findViewById(R.id.layout_noinfo).getVisibility());

		box.findViewById(R.id.imgbtn_top_right).performClick();
		AddCompareActivity adder = next(box);
		((EditText) adder.findViewById(R.id.edit_text_search)).setText("面");
		// Search results come back as a reply, so the test waits for the five rows this search
		// gives.
		waitFor(() -> list(adder).getAdapter().getCount() == 5);
		add(adder, 0).performClick();
		waitFor(() -> text(adder, R.id.textView_01).equals("面条"));
		add(adder, 1).performClick();
		waitFor(() -> text(adder, R.id.textView_02).equals("红烧牛肉面"));
		add(adder, 2).performClick();
		// While both slots are full, a third food is refused with this alert.
		assertEquals("最多添加2个食物", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		shot(adder, "fooddb-add-compare");

		// the first bar removes the food in slot 1; the other food stays marked
		adder.findViewById(R.id.layout_compare01).performClick();
		// Removing slot 1 moves the slot-2 food up into slot 1 and hides the second bar.
		assertEquals("红烧牛肉面", text(adder, R.id.textView_01));
		assertEquals(View.GONE, adder.findViewById(R.id.layout_compare02).getVisibility());
		assertFalse(marked(adder, 0));
		assertTrue(marked(adder, 1));

		// Pausing and resuming lets the compare screen read the box again, now holding one food.
		controller.pause().resume();
		assertEquals("红烧牛肉面", text(box, R.id.tv_foodname1));
		assertEquals(R.drawable.icon_point_red, shadowOf(((ImageView) box.findViewById(R.id.imgV02)).getDrawable()).getCreatedFromResId());
		box.findViewById(R.id.tv_foodname1).performClick();
		// Tapping the food's name starts a screen with that food's code in the food_fp extra.
		assertEquals("fp018", shadowOf(box).getNextStartedActivity().getStringExtra("food_fp"));

		// the bar now shows the food of slot 2 and removes it
		adder.findViewById(R.id.layout_compare01).performClick();
		// With no food left, the first bar is hidden and the remaining food is unmarked.
		assertEquals(View.GONE, adder.findViewById(R.id.layout_compare01).getVisibility());
		assertFalse(marked(adder, 1));
	}

	private static String name(AddCompareActivity screen, int i) {
		return ((TextView) list(screen).getAdapter().getView(i, null, list(screen)).findViewById(R.id.tv_foodname)).getText().toString();
	}

	@Test
	public void onlyTheLatestSearchIsListedAndAClearedBoxForgetsItsFoods() {
		AddCompareActivity adder = Robolectric.buildActivity(AddCompareActivity.class).setup().get();
		EditText box = (EditText) adder.findViewById(R.id.edit_text_search);
		// typed quickly: the reply to the first letter comes too late to be listed
		box.setText("面");
		box.setText("面包");
		waitFor(() -> list(adder).getAdapter().getCount() >= 3);
		settle();
		// Exactly 3 rows: the first search's 5 rows, arriving later, were never listed.
		assertEquals(3, list(adder).getAdapter().getCount());

		// the full box cleared, then one food added: the cleared foods are no longer in it
		add(adder, 0).performClick();
		waitFor(() -> text(adder, R.id.textView_01).equals(name(adder, 0)));
		add(adder, 1).performClick();
		waitFor(() -> text(adder, R.id.textView_02).equals(name(adder, 1)));
		// Opens the confirm dialog directly; the assertions after it show that its negative button
		// is what clears the box here.
		CompareInfo.showAlerDialogOkCancel01(adder, "");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		add(adder, 2).performClick();
		waitFor(() -> text(adder, R.id.textView_01).equals(name(adder, 2)));
		// Typing the same search again redraws the rows with marks taken from the box, so only the
		// food added after clearing stays marked.
		box.setText("面包");
		settle();
		assertFalse(marked(adder, 0));
		assertFalse(marked(adder, 1));
		assertTrue(marked(adder, 2));

		// offline, the next letter empties the list, and the old rows are no longer shown to be tapped
		assertEquals(3, list(adder).getChildCount());
		// With no active network info, the connectivity check sees no connection.
		shadowOf((ConnectivityManager) adder.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		box.setText("面包片");
		idle();
		// No rows are laid out any more, so the old rows cannot be tapped.
		assertEquals(0, list(adder).getChildCount());
	}
}
