/*
 * Checks the sport screen, which lists the calories of ten minutes of each sport. It uses 60.0 kg
 * until a weight is stored, and the title and each row follow the stored weight once my info saves
 * one. The test reaches the screen through the side menu and stores an 80 kg weight through
 * MyInfoFragmentTest's helpers.
 */
package com.renralin.fooddb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvevik.R;
import com.renralin.AppTest;
import com.renralin.Main2Activity;

public class SportFragmentTest extends AppTest {

	private static String row(Main2Activity shell, int position) {
		// getChildAt counts the child views laid out on screen, not adapter positions.
		View row = ((ListView) shell.findViewById(R.id.listview_sport)).getChildAt(position);
		return ((TextView) row.findViewById(R.id.ItemSportName)).getText() + " " + ((TextView) row.findViewById(R.id.calories)).getText();
	}

	@Test
	public void tenMinutesOfEachSportAt60KgUntilAWeightIsStored() {
		ActivityController<Main2Activity> shell = MyInfoFragmentTest.myInfo();
		LeftBottomFragmentTest.menu(shell.get(), R.id.layout_sport);
		shot(shell.get(), "main2-sport");
		// With no weight stored, the title uses 60.0 kg.
		assertEquals("以下为你在当前体重（60.0KG）下", ((TextView) shell.get().findViewById(R.id.title_textview)).getText().toString());
		// At 60 kg, 慢走 costs 26 kcal and 中速走 32.
		assertEquals("慢走 26大卡", row(shell.get(), 1));
		assertEquals("中速走 32大卡", row(shell.get(), 2));

		LeftBottomFragmentTest.menu(shell.get(), R.id.layout_wode);
		shell.get().findViewById(R.id.layout_noinfo).performClick();
		SetHeightActivity set = next(shell.get());
		MyInfoFragmentTest.wheel(set, R.id.textHeight, 170);
		MyInfoFragmentTest.wheel(set, R.id.textweight, 80);
		MyInfoFragmentTest.birthday(set, MyInfoFragmentTest.thirty());
		// Saving 80 kg and reopening the sport screen makes it use the new weight.
		MyInfoFragmentTest.save(shell, set);
		LeftBottomFragmentTest.menu(shell.get(), R.id.layout_sport);
		assertEquals("以下为你在当前体重（80.0KG）下", ((TextView) shell.get().findViewById(R.id.title_textview)).getText().toString());
		// Both rows rise with the weight: 26 becomes 35 and 32 becomes 42.
		assertEquals("慢走 35大卡", row(shell.get(), 1));
		assertEquals("中速走 42大卡", row(shell.get(), 2));
	}
}
