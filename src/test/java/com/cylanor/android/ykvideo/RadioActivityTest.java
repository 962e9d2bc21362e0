/*
 * Drives the app from launch down to a station's player intent, and MediaPlayerRadio1Test reuses
 * the same helpers. radioTab opens the second tab and waits for its grid; openChannel and
 * openStation click an adapter item and capture the activity it starts; stations chains them into
 * a loaded MyRadioListActivity. until is the shared wait: it settles in 100 ms rounds until its
 * condition holds or 150 rounds pass, and never fails by itself. The tests cover the channel grid
 * on the tab and in RadioActivity, the answer cached under the wnbfqradio preference key radio,
 * the error panel's retry, and the station list's paging, failed page, pull-to-refresh and row
 * click.
 */
package com.cylanor.android.ykvideo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cylanor.android.file.util.MyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel grid (电台 tab and RadioActivity) and a channel's station list. */
@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

	/** Runs the main looper until the app's background work has brought the screen there (at most 15 s). */
	static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// The condition is checked before each round, so one that already holds costs no wait, and
		// 150 rounds of 100 ms cap it near 15 s.
		for (int i = 0; i < 150 && !done.call(); i++) {
			Settle.settle(100);
		}
	}

	/** The launcher with its 电台 tab open and loaded. */
	static MainTabActivity radioTab() throws Exception {
		// The launcher must be a MainTabActivity for the cast and for fragments.get(1), the tab
		// opened by tab_rb_b.
		final MainTabActivity main = (MainTabActivity) Settle.launch();
		((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
		// The fragment's view and the grid's adapter both appear only after loading, so the view
		// is checked first to avoid a null dereference.
		until(() -> main.fragments.get(1).getView() != null
				&& ((GridView) main.fragments.get(1).getView().findViewById(R.id.gridview)).getAdapter() != null);
		return main;
	}

	/** Clicks the grid's channel and returns the intent it starts. */
	static Intent openChannel(android.app.Activity activity, GridView grid, int position) {
		// A fresh cell from the adapter stands in as the clicked view, so the click works even for
		// a position the grid has not laid out. The id argument reuses the position.
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The station list of the tab's channel, loaded. */
	static MyRadioListActivity stations(int channel) throws Exception {
		MainTabActivity main = radioTab();
		Intent intent = openChannel(main, (GridView) main.fragments.get(1).getView().findViewById(R.id.gridview), channel);
		final MyRadioListActivity list = Robolectric.buildActivity(MyRadioListActivity.class, intent).setup().get();
		until(() -> list.radioAdapter != null);
		return list;
	}

	/** The player intent of the station's row (from 0). */
	static Intent openStation(MyRadioListActivity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.lv_radio);
		// Station row r sits at list position r+1 because position 0 is not a station row, so row
		// 0 is clicked at position 1.
		lv.performItemClick(lv.getAdapter().getView(row + 1, null, lv), row + 1, row + 1);
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void channelGridOnTheTabAndFromTheMeTabCachedAndOpeningAChannel() throws Exception {
		MainTabActivity main = radioTab();
		GridView grid = (GridView) main.fragments.get(1).getView().findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(8, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(2, null, grid);
		assertEquals("交通", ((TextView) cell.findViewById(R.id.tv_text)).getText().toString());
		// Position 2 shows icon_radio_3 and, below, carries channelId "3": on this grid the id is
		// the position plus one.
		assertEquals(R.drawable.icon_radio_3, shadowOf(((ImageView) cell.findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId());
		Intent channel = openChannel(main, grid, 2);
		assertEquals(MyRadioListActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals("3", channel.getStringExtra("channelId"));
		assertEquals("交通", channel.getStringExtra("name"));

		((RadioButton) main.findViewById(R.id.tab_rb_d)).performClick();
		Settle.settle(300);
		main.findViewById(R.id.rl_gbdt).performClick();
		// the tab's answer is in the cache: the grid shows at once, before the fresh list comes back
		ActivityController<RadioActivity> c = Robolectric.buildActivity(RadioActivity.class, shadowOf(main).getNextStartedActivity()).create();
		RadioActivity radio = c.get();
		assertEquals(View.VISIBLE, radio.gridview.getVisibility());
		assertEquals(View.GONE, radio.ll_loading.getVisibility());
		assertEquals(8, radio.gridview.getAdapter().getCount());
		// The rest of the lifecycle and 1.5 s of settling let the fresh list arrive; it still has
		// 8 channels.
		c.start().postCreate(null).resume().visible();
		Settle.settle(1500);
		assertEquals("广播电台", radio.getActionBar().getTitle());
		assertEquals(8, radio.gridview.getAdapter().getCount());
		channel = openChannel(radio, radio.gridview, 0);
		assertEquals(MyRadioListActivity.class.getName(), channel.getComponent().getClassName());
		assertEquals("1", channel.getStringExtra("channelId"));
		assertEquals("新闻", channel.getStringExtra("name"));
	}

	@Test
	public void anEmptyAnswerShowsTheErrorPanelAndItsRetryLoadsTheChannels() throws Exception {
		StubServer.start();
		// A successful answer with an empty channel array makes create show ll_error instead of
		// the grid.
		RuntimeEnvironment.getApplication().getSharedPreferences("wnbfqradio", 0).edit()
				.putString("radio", "{\"result\":\"SUCCEED\",\"channel\":{\"channel\":[]}}").commit();
		ActivityController<RadioActivity> c = Robolectric.buildActivity(RadioActivity.class).create();
		final RadioActivity radio = c.get();
		assertEquals(View.VISIBLE, radio.ll_error.getVisibility());
		assertEquals(View.GONE, radio.gridview.getVisibility());
		// The click on the error panel retries the load; until then waits for the grid to show the
		// server's 8 channels.
		radio.ll_error.performClick();
		c.start().postCreate(null).resume().visible();
		until(() -> radio.gridview.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, radio.ll_error.getVisibility());
		assertEquals(View.VISIBLE, radio.gridview.getVisibility());
		assertEquals(8, radio.gridview.getAdapter().getCount());
	}

	@Test
	public void aCachedGridKeepsItsListUntilTheRefreshReachesTheUiThread() throws Exception {
		StubServer.start();
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("wnbfqradio", 0);
		String cached = "{\"result\":\"SUCCEED\",\"channel\":{\"channel\":[{\"id\":\"1\",\"name\":\"新闻\"},{\"id\":\"2\",\"name\":\"音乐\"}]}}";
		sp.edit().putString("radio", cached).commit();
		ActivityController<RadioActivity> c = Robolectric.buildActivity(RadioActivity.class).create();
		final RadioActivity radio = c.get();
		// The two cached channels are shown by create, before any answer from the server.
		assertEquals(2, radio.gridview.getCount());
		// the refresh has fetched and stored the fresh list; the UI thread has not run since
		for (int i = 0; i < 150 && cached.equals(sp.getString("radio", "")); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		// The ListView's own count must still match its adapter's, so the fresh list has not been
		// put into the adapter off the UI thread.
		assertEquals(radio.gridview.getCount(), radio.gridview.getAdapter().getCount());
		c.start().postCreate(null).resume().visible();
		// Running the lifecycle lets the main looper deliver the refresh, growing the grid from 2
		// to 8 cells.
		until(() -> radio.gridview.getCount() == 8);
		assertEquals(8, radio.gridview.getAdapter().getCount());
	}

	@Test
	public void stationsLoadByPageScrollLoadsMorePullRefreshesAndARowOpensThePlayer() throws Exception {
		final MyRadioListActivity list = stations(0);
		final MyListView lv = (MyListView) list.findViewById(R.id.lv_radio);
		assertEquals("新闻", list.getActionBar().getTitle());
		assertEquals(View.VISIBLE, lv.getVisibility());
		// The first page holds 20 stations, and the footer is the progress row for the next page.
		assertEquals(20, list.radioAdapter.getCount());
		assertEquals(1, lv.getFooterViewsCount());
		// Station 0 is at list position 1; subtracting the first visible position turns that into
		// a child index.
		View row = lv.getChildAt(1 - lv.getFirstVisiblePosition());
		assertEquals("北京新闻广播", ((TextView) row.findViewById(R.id.radiolist_row_name)).getText().toString());
		String current = ((TextView) row.findViewById(R.id.radiolist_row_current)).getText().toString();
		assertTrue(current, current.matches("正在播放：\\S+"));
		final ImageView cover = (ImageView) row.findViewById(R.id.radiolist_row_cover);
		// The cover image arrives later than the row, so the test waits for its drawable.
		until(() -> cover.getDrawable() != null);
		assertNotNull(cover.getDrawable());

		// a later page answers FAILED: the progress row goes, and scrolling to the end again loads it
		System.setProperty("stubserver.radioPageFails", "true");
		try {
			lv.smoothScrollToPosition(lv.getCount() - 1);
			until(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("stubserver.radioPageFails");
		}
		// The failed page hides pg and adds no rows.
		assertEquals(View.GONE, list.pg.getVisibility());
		assertEquals(20, list.radioAdapter.getCount());
		// Back to the top and then to the end again, so the scroll asks for page 2 anew.
		lv.setSelection(0);
		Settle.settle(200);
		lv.smoothScrollToPosition(lv.getCount() - 1);
		// Idles in 10 ms steps, at most 1000, while isFinishMore stays true.
		for (int i = 0; i < 1000 && list.isFinishMore; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		// the page is fetched while the UI thread waits: the list still holds the rows it was told of
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Sleeping without running the looper lets the page fetch finish; the ListView's count and
		// its adapter's count must still agree.
		Thread.sleep(1500);
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		// Page 2 brings 4 rows, 24 in all, and is the last page, so the footer goes.
		until(() -> lv.getFooterViewsCount() == 0);
		assertEquals(24, list.radioAdapter.getCount());
		assertEquals(2, list.mCurPage);
		assertEquals(0, lv.getFooterViewsCount());

		// pull down from the top
		lv.setSelection(0);
		Settle.settle(200);
		long t = SystemClock.uptimeMillis();
		// A touch from y=10 down to y=640 in 30 px steps, with event times that follow y, and then
		// a release pull the list down from its top. The refresh reloads page 1, so the count
		// returns to 20, mCurPage to 1 and the footer comes back.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 640; y += 30) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
		until(() -> list.radioAdapter.getCount() == 20);
		assertEquals(20, list.radioAdapter.getCount());
		assertEquals(1, list.mCurPage);
		assertEquals(1, lv.getFooterViewsCount());

		// Row 2 is station 1003. The player intent carries its index and the 20 loaded stations as
		// a parcelable list, which the player steps through.
		Intent play = openStation(list, 2);
		assertEquals(MediaPlayerRadio1.class.getName(), play.getComponent().getClassName());
		assertEquals("1003", play.getStringExtra("id"));
		assertEquals("天津新闻广播", play.getStringExtra("title"));
		assertEquals(2, play.getIntExtra("index", -1));
		assertEquals(20, play.getParcelableArrayListExtra(MyRadioListActivity.RADIOLIST).size());
	}
}
