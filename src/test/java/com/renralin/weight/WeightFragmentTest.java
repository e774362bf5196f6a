/*
 * Drives the weight tab of MainActivity under Robolectric and checks what its home, add, list,
 * analysis and chart screens show for two logged-in accounts. Every test calls weightTab first,
 * which logs in, opens the fourth tab and stores its controller in main; adding, page and back all
 * work on that field. Child screens come back from next, or from open when the test must later
 * drive their life cycle, and back replays the parent's return so it reloads. The text and size
 * helpers answer "" while a view or bitmap is still missing, so waitFor conditions can poll them
 * while loads are pending.
 */
package com.renralin.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvevik.MainActivity;
import com.ralvevik.R;
import com.renralin.AppTest;
import com.renralin.common.QingbiCommon;
import com.renralin.fooddb.BigImgActivity;

/** The weight tab (MainActivity's fourth tab, WeightFragment) and the screens it opens. */
public class WeightFragmentTest extends AppTest {
	/**
	 * Controller of the tabbed home. It is null until weightTab runs, so every helper that reads
	 * it needs weightTab called first in the test.
	 */
	private ActivityController<MainActivity> main;

	@Test
	public void theHomeShowsTheCurrentWeightTheHealthyRangeTheCurvesAndThePhotos() throws Exception {
		weightTab("demo@example.com", "123456");
		assertEquals("64.2kg", text(main.get(), R.id.textv_curweight));
		assertEquals("48.6 ~ 62.7kg", text(main.get(), R.id.textv_healthweight));
		// page finds the curve page by its title, not by its position in the pager, so these
		// checks hold whichever pages the pager has built.
		assertEquals("64.2", text(page("体重"), R.id.textv_kg_1));
		assertEquals("12/12", text(page("体重"), R.id.textv_date1));
		assertEquals("KG", text(page("体重"), R.id.textv_kg_unit1));
		ViewGroup photos = (ViewGroup) main.get().findViewById(R.id.row);
		// The photo strip fills only after the pictures download, so the test polls until it has
		// two children and the second one shows a bitmap.
		waitFor(() -> photos.getChildCount() == 2 && !size(photos.getChildAt(1)).isEmpty());
		shot(main.get(), "weight-home");

		((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(1);
		waitFor(() -> text(page("总体脂肪"), R.id.textv_kg_1).equals("29"));
		assertEquals("%", text(page("总体脂肪"), R.id.textv_kg_unit1));

		photos.getChildAt(0).performClick();
		BigImgActivity big = next(main.get());
		assertEquals("http://img.weightapp.example/pics/weight_960_640.png", big.getIntent().getStringExtra("imgPath"));
		waitFor(() -> !size(big.findViewById(R.id.div_main)).isEmpty());
	}

	@Test
	public void addingARecordChangesTheCurrentWeight() throws Exception {
		weightTab("demo@example.com", "123456");
		AddWeightActivity add = adding();
		// The add screen starts on today's date as yyyy.MM.dd. The list shows dates as yyyy-MM-dd
		// and the curve as M/d, so 10 December 2026 reads 2026.12.10, 2026-12-10 and 12/10.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), text(add, R.id.edit_date));
		type(add, R.id.edit_weight, "63.8");
		type(add, R.id.edit_zfat, "28.5");
		shot(add, "weight-add");
		save(add);
		// The home reads the new weight only when it comes back to the front, which back(main)
		// replays. The curve page then reloads on its own, hence the waitFor after the plain
		// assert.
		back(main);
		assertEquals("63.8kg", text(main.get(), R.id.textv_curweight));
		waitFor(() -> text(page("体重"), R.id.textv_kg_1).equals("63.8"));
		assertEquals(new SimpleDateFormat("M/d").format(new Date()), text(page("体重"), R.id.textv_date1));
	}

	@Test
	public void theWeightMustBeGivenAndAtLeastTwentyKilos() throws Exception {
		weightTab("demo@example.com", "123456");
		AddWeightActivity add = adding();
		add.findViewById(R.id.btn_top_right).performClick();
		assertEquals("体重不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A lone "." counts as no weight: it gives the same message as an empty field.
		type(add, R.id.edit_weight, ".");
		add.findViewById(R.id.btn_top_right).performClick();
		assertEquals("体重不能为空", alert());
		// 19.9 sits just under the 20 kg floor, and isFinishing stays false, as with both
		// rejections above.
		type(add, R.id.edit_weight, "19.9");
		add.findViewById(R.id.btn_top_right).performClick();
		assertEquals("体重不能小于20公斤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(add.isFinishing());
	}

	/** A second record of a day replaces the first; the empty measurements are kept as 0, so its analysis opens. */
	@Test
	public void aDaysRecordIsReplacedBySavingItAgain() throws Exception {
		weightTab("demo@example.com", "123456");
		// Both saves keep the preset date, today, so the second lands on the same day as the
		// first. The list then holds one row for today, above the older 2026-12-12 row.
		for (String weight : new String[] { "63.8", "63.1" }) {
			AddWeightActivity add = adding();
			type(add, R.id.edit_weight, weight);
			save(add);
			back(main);
		}
		assertEquals("63.1kg", text(main.get(), R.id.textv_curweight));
		ActivityController<WeightListActivity> list = open(main.get(), R.id.imgbtn_top_left);
		ListView rows = loaded(list.get());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(rows.getChildAt(0), R.id.tv_date));
		assertEquals("63.1", text(rows.getChildAt(0), R.id.tv_weight));
		assertEquals("2026-12-12", text(rows.getChildAt(1), R.id.tv_date));

		// Row 3 holds the BMI, 24.5, in the analysis test below. Here it reads 0.0 because only
		// the weight was typed.
		WeightResActivity res = fromMenu(list.get(), 0, R.id.btn_viewweight);
		assertEquals("63.1", text(row(res, 0), R.id.tv_num));
		assertEquals("0.0", text(row(res, 3), R.id.tv_num));
	}

	/** The current weight is the latest-dated record's: an older day's record leaves it, deleting the latest moves it. */
	@Test
	public void theCurrentWeightFollowsTheLatestDatedRecord() throws Exception {
		weightTab("demo@example.com", "123456");
		AddWeightActivity add = adding();
		add.findViewById(R.id.btn_weightday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months run from 0, so 11 is December and the date field reads
		// 2026.12.10.
		picker.updateDate(2026, 11, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2026.12.10", text(add, R.id.edit_date));
		type(add, R.id.edit_weight, "70");
		save(add);
		back(main);
		// 2026-12-10 is older than the 2026-12-12 record, so the home keeps 64.2 kg.
		assertEquals("64.2kg", text(main.get(), R.id.textv_curweight));

		ActivityController<WeightListActivity> list = open(main.get(), R.id.imgbtn_top_left);
		ListView rows = loaded(list.get());
		// Row 0 is the latest record, 2026-12-12. Deleting it leaves the 70 kg record of
		// 2026-12-10 on top.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		menu(R.id.btn_del);
		waitFor(() -> rows.getChildCount() > 0 && text(rows.getChildAt(0), R.id.tv_date).equals("2026-12-10"));
		assertEquals("70", text(rows.getChildAt(0), R.id.tv_weight));

		// weightTab logs in again and reopens the tab so the home reloads. It now shows 70.0kg
		// with one decimal, where the list shows 70.
		weightTab("demo@example.com", "123456");
		assertEquals("70.0kg", text(main.get(), R.id.textv_curweight));
	}

	/** Ten rows a page, the next page when the list is dragged to its end; the footer is no row; a row's menu edits it on its own day. */
	@Test
	public void theListPagesByTenAndARowIsEditedOnItsDay() throws Exception {
		weightTab("demo@example.com", "123456");
		ActivityController<WeightListActivity> list = open(main.get(), R.id.imgbtn_top_left);
		ListView rows = loaded(list.get());
		// getCount includes the loading footer, so the footer is taken off: 11 entries mean 10
		// rows.
		assertEquals(10, rows.getCount() - rows.getFooterViewsCount());
		View first = rows.getChildAt(0);
		assertEquals("2026-12-12", text(first, R.id.tv_date));
		assertEquals("64.2", text(first, R.id.tv_weight));
		assertEquals("24.5", text(first, R.id.tv_bmi));
		assertEquals("6", text(first, R.id.tv_nz));
		shot(list.get(), "weight-list");

		// The finger starts 20 px above the bottom and moves up by the height minus 40, ending 20
		// px below the top; for a height of 800 that is from 780 to 20. This pulls the footer into
		// view.
		drag(rows, -rows.getHeight() + 40);
		idle();
		View footer = rows.getChildAt(rows.getChildCount() - 1);
		assertEquals(rows.getCount() - 1, rows.getLastVisiblePosition());
		tap(rows, footer);
		// Coming to rest at the footer again before the page lands asks for it only once.
		list.get().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Runs the main-looper tasks due within the next 2.1 s, so delayed work for the second
		// page gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// The second page adds 2 rows: 10 + 2 = 12.
		waitFor(() -> rows.getCount() - rows.getFooterViewsCount() == 12);
		// A further second of real time gives a duplicate request time to land. The count still
		// being 12 afterwards shows the page was asked for only once.
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settled);
		assertEquals(12, rows.getCount() - rows.getFooterViewsCount());

		// Back to the top, so child 0 is again the 2026-12-12 row.
		rows.setSelection(0);
		idle();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		menu(R.id.btn_editeweight);
		AddWeightActivity edit = next(list.get());
		assertEquals("2026.12.12", text(edit, R.id.edit_date));
		// Editing keeps the row's day: the date button is disabled and the field shows the row's
		// own date, not today.
		assertFalse(edit.findViewById(R.id.btn_weightday).isEnabled());
		assertEquals("64.2", text(edit, R.id.edit_weight));
		type(edit, R.id.edit_weight, "63.9");
		save(edit);
		back(list);
		waitFor(() -> rows.getChildCount() > 0 && text(rows.getChildAt(0), R.id.tv_weight).equals("63.9"));
		assertEquals("2026-12-12", text(rows.getChildAt(0), R.id.tv_date));
	}

	/** A row's picture: the camera's photo and the gallery's are uploaded, then shown in the list and on the home strip. */
	@Test
	public void aPhotoFromTheCameraOrTheGalleryIsAttachedToARecord() throws Exception {
		// The mounted state is set before any screen opens, so any check of
		// Environment.getExternalStorageState during the picture steps sees storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		weightTab("demo@example.com", "123456");
		ActivityController<WeightListActivity> list = open(main.get(), R.id.imgbtn_top_left);
		WeightListActivity screen = list.get();
		ListView rows = loaded(screen);

		picture(rows, 1).performClick();
		menu(R.id.btn_take_photo);
		// The camera is not run. Its intent is taken from the started list and answered with a
		// 70x52 bitmap in the "data" extra, the way the camera returns a thumbnail.
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(70, 52, Bitmap.Config.ARGB_8888)));
		// The picture shows only after its upload, so the test waits until the row's first picture
		// child has the sent size.
		waitFor(() -> rows.getChildCount() > 1 && size(picture(rows, 1).getChildAt(0)).equals("70x52"));

		picture(rows, 2).performClick();
		menu(R.id.btn_pick_photo);
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// PNG bytes are registered for this URI, so the app's reads of the picked image get a
		// 90x60 picture.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(() -> rows.getChildCount() > 2 && size(picture(rows, 2).getChildAt(0)).equals("90x60"));

		// The list is destroyed before the home comes back. The strip then has four children, with
		// the two new photos as its second and third.
		list.pause().stop().destroy();
		back(main);
		ViewGroup photos = (ViewGroup) main.get().findViewById(R.id.row);
		waitFor(() -> photos.getChildCount() == 4 && size(photos.getChildAt(1)).equals("70x52")
				&& size(photos.getChildAt(2)).equals("90x60"));
	}

	/** The analysis of a record: a woman's gauges use the women's ranges, an overweight BMI is marked past the normal band. */
	@Test
	public void theAnalysisShowsTheGaugesAndTheirReferenceCharts() throws Exception {
		weightTab("demo@example.com", "123456");
		ActivityController<WeightListActivity> list = open(main.get(), R.id.imgbtn_top_left);
		loaded(list.get());
		WeightResActivity res = fromMenu(list.get(), 0, R.id.btn_viewweight);
		assertEquals("体重", text(row(res, 0), R.id.tv_title));
		assertEquals("64.2", text(row(res, 0), R.id.tv_num));
		assertEquals("29.0%", text(row(res, 1), R.id.tv_num));
		// Gauge positions are compared as left margins in pixels. The expected dp figures go
		// through the app's own dip2px, so the check holds at any screen density.
		assertEquals(dp(res, 103 + 25 - 21), marker(row(res, 1)));
		assertEquals("24.5", text(row(res, 3), R.id.tv_num));
		// The overweight BMI is only required to fall strictly between these two marks, so a range
		// is checked rather than one margin.
		assertTrue(marker(row(res, 3)) > dp(res, 103 - 21) && marker(row(res, 3)) < dp(res, 154 - 21));
		shot(res, "weight-analysis");

		button(row(res, 1), "参考").performClick();
		WeightPopCanKaoActivity chart = next(res);
		// Which chart opened is checked by the resource id its drawable was created from.
		assertEquals(R.drawable.m_fat_nv,
				shadowOf(((ImageView) chart.findViewById(R.id.imgv_cankao)).getDrawable()).getCreatedFromResId());
	}

	/** The muscle gauge uses the user's own height: 50.2% is low-normal at 175 cm (49.4 to 59.4). */
	@Test
	public void theMuscleGaugeUsesTheUsersHeight() throws Exception {
		weightTab("lin@example.com", "654321");
		ActivityController<WeightListActivity> list = open(main.get(), R.id.imgbtn_top_left);
		loaded(list.get());
		WeightResActivity res = fromMenu(list.get(), 0, R.id.btn_viewweight);
		assertEquals("50.2%", text(row(res, 2), R.id.tv_num));
		// Worked: 67 / 10f = 6.7, and 6.7 × 0.8 = 5.36, so the expected margin is dp(68 + 5.36 −
		// 21) = dp(52.36). The 1 px tolerance covers rounding from float to pixels.
		assertEquals(dp(res, 68 + 67 / 10f * 0.8f - 21), marker(row(res, 2)), 1);
	}

	private MainActivity weightTab(String email, String password) {
		login(email, password);
		main = openTab(R.id.tab_rb_4);
		// The tab is ready once the pager has built a page and the weight page's value has
		// arrived.
		waitFor(() -> {
			ViewGroup pager = (ViewGroup) main.get().findViewById(R.id.viewpager);
			return pager != null && pager.getChildCount() > 0 && !text(page("体重"), R.id.textv_kg_1).isEmpty();
		});
		return main.get();
	}

	/** The add screen, opened from the home's add button. */
	private AddWeightActivity adding() {
		// The add button sits in the home's top right.
		main.get().findViewById(R.id.imgbtn_top_right).performClick();
		return next(main.get());
	}

	/** The curve page with this title. */
	private View page(String title) {
		ViewGroup pager = (ViewGroup) main.get().findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.tv_title).equals(title)) {
				return pager.getChildAt(i);
			}
		}
		// Failing here names the missing title instead of returning null.
		throw new AssertionError("no page " + title);
	}

	/** Clicks a view of the screen and opens the screen it starts, keeping its controller. */
	private static <T extends Activity> ActivityController<T> open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		// Unlike next, this keeps the controller, so the test can later drive the screen's life
		// cycle, as back and the destroy in the photo test do.
		return started(from);
	}

	/** Back to a screen after the one it opened has finished. */
	private static void back(ActivityController<?> screen) {
		// Replays a return to the front, so onRestart, onStart and onResume run again and whatever
		// the screen reloads there is redone. idle then runs the work they post.
		screen.pause().stop().restart().start().resume();
		idle();
	}

	private static ListView loaded(WeightListActivity list) {
		ListView rows = (ListView) list.findViewById(R.id.listview_food);
		// A count above the footers means rows have been added. More than one child means at least
		// one row is laid out next to the footer.
		waitFor(() -> rows.getCount() > rows.getFooterViewsCount() && rows.getChildCount() > 1);
		return rows;
	}

	/** Opens the row's menu and the screen of one of its items. */
	private static <T extends Activity> T fromMenu(WeightListActivity list, int position, int item) {
		ListView rows = (ListView) list.findViewById(R.id.listview_food);
		// The position also serves as the row id. Clicking the row opens the popup whose item menu
		// then clicks.
		rows.performItemClick(rows.getChildAt(position), position, position);
		menu(item);
		T screen = next(list);
		idle();
		return screen;
	}

	private static void menu(int id) {
		// Only the latest popup window is reached, so the menu must be the last popup opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static ViewGroup picture(ListView rows, int position) {
		// The row's picture slot is the image view's parent, and the downloaded picture shows as
		// its first child.
		return (ViewGroup) rows.getChildAt(position).findViewById(R.id.imgView_food).getParent();
	}

	private static View row(WeightResActivity res, int position) {
		return ((ListView) res.findViewById(R.id.listview_food)).getChildAt(position);
	}

	private static int marker(View row) {
		// The gauge marker's place is the left margin of rl_num, in pixels.
		return ((RelativeLayout.LayoutParams) row.findViewById(R.id.rl_num).getLayoutParams()).leftMargin;
	}

	private static int dp(Activity screen, float dp) {
		return QingbiCommon.dip2px(screen, dp);
	}

	private static View button(View root, String label) {
		// The search is depth first. It returns null if no TextView has exactly that label, which
		// makes the caller's click fail with a NullPointerException.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(label)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = button(((ViewGroup) root).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void save(AddWeightActivity add) {
		add.findViewById(R.id.btn_top_right).performClick();
		// Waits for the screen to finish, so it is meant only for input that passes the checks; a
		// rejected weight leaves the screen open and this condition unmet.
		waitFor(() -> add.isFinishing());
	}

	/** The view's text, "" while the view isn't there (a list shows only its footer until rows land). */
	private static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		return view == null ? "" : view.getText().toString();
	}

	/** The size of the downloaded picture an image view shows, "" while it shows none. */
	private static String size(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// Any other drawable, or a bitmap drawable without a bitmap, counts as no picture.
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			return "";
		}
		return ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight();
	}

	/** A slow finger drag on a view (dy < 0: up), so that the list scrolls and then reports rest. */
	private static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// The finger starts 20 px in from the edge it moves away from.
		float y = dy < 0 ? view.getHeight() - 20 : 20;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 500 ms apart, and a lift 1 s after the last move, keep the speed low.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** A finger tap on a child of a list. */
	private static void tap(ListView rows, View child) {
		long t = SystemClock.uptimeMillis();
		float x = child.getLeft() + child.getWidth() / 2f;
		float y = child.getTop() + child.getHeight() / 2f;
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The list posts its click after ACTION_UP; running the looper for 100 ms lets that click
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
