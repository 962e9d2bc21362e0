/*
 * Drives the online home of the launched MainTabActivity and opens CategroyActivity pages. Helpers
 * find a ViewPager page by its left offset, switch pages, start activities from captured intents
 * and drag with slow touch events, settling after each step. The tests cover lazy loading, paging
 * up to the total, and the footer's removal. They force a failed first page by storing a
 * blocked-show setting from everyShow() and restore the saved setting before the retry. They also
 * check pull-to-refresh, empty categories and the keyword flow.
 */
package com.cylanor.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.*;
import android.view.*;
import android.widget.*;

import com.cylanor.android.file.util.LoadingDialog;
import com.cylanor.android.ykvideo.*;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.cylanor.android.ykvideo.Settle.settle;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.*;
import static org.robolectric.Shadows.shadowOf;

/** The online home's pages: recommendations (YouKuFrament), categories (FrgCategroy, CategroyActivity), keywords (FrgKeywords). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Pages sit side by side, so page i is the child whose left edge is i times the pager width:
	 * with a 480 px pager, page 2 starts at 960. The title strip is skipped because it shares the
	 * offsets. This returns null when the page is not attached.
	 */
	public static View page(ViewPager pager, int i) {
		for (int c = 0; c < pager.getChildCount(); c++) {
			View v = pager.getChildAt(c);
			if (!(v instanceof PagerTitleStrip) && v.getLeft() == i * pager.getWidth()) {
				return v;
			}
		}
		return null;
	}

	public static MainTabActivity launch() throws Exception {
		return (MainTabActivity) Settle.launch();
	}

	/**
	 * Jumps without smooth scrolling, then settles before the lookup so the page's content is in
	 * place when it is returned.
	 */
	public static View home(Activity main, int i) {
		ViewPager home = (ViewPager) main.findViewById(R.id.ykhome_pager);
		home.setCurrentItem(i, false);
		settle(1500);
		return page(home, i);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole window from the decor view, not just the content layout.
	 */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static Intent to(Class<?> activity) {
		return new Intent(RuntimeEnvironment.getApplication(), activity);
	}

	public static Activity start(Intent intent) throws Exception {
		// The class named in the intent's component is loaded and narrowed with asSubclass, which
		// throws ClassCastException for a non-activity. setup() takes it through create, start and
		// resume before the settle.
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		settle(2000);
		return a;
	}

	public static Intent next(Activity a, Class<?> started) {
		// Consumes the next started intent; if nothing was started, getComponent fails with
		// NullPointerException.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A slow drag (no fling) by dy. */
	public static void drag(View v, float dy) {
		// Twelve events 500 ms apart: DOWN at step 0, MOVE at steps 1 to 10 adding dy/10 each
		// time, and UP at step 11. With dy = -300 the finger sits at -30, -60 ... -300, and UP
		// repeats -300, so release carries no speed and no fling starts.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, action, x, y + dy * Math.min(i, 10) / 10, 0));
		}
		settle(2500);
	}

	public static int rows(ListView lv) {
		// Leaves out the footer that holds the load-more control.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	public static void scrollToEnd(ListView lv) {
		// Selecting the last item and dragging up by a third of the height is what triggers
		// loading of the next page.
		lv.setSelection(lv.getCount() - 1);
		settle(200);
		drag(lv, -lv.getHeight() / 3f);
	}

	/** A blocked-show setting that holds every show id of the stand-in's catalogue (s101 to s999). */
	static String everyShow() {
		// Builds 899 ids, s101 to s999, each followed by a comma.
		StringBuilder ids = new StringBuilder();
		for (int i = 101; i < 1000; i++) {
			ids.append("s").append(i).append(",");
		}
		return ids.toString();
	}

	@Test
	public void recommendTabsLoadLazilyPageToTheTotalAndOpenAShow() throws Exception {
		MainTabActivity main = launch();
		assertTrue(YouKuFrament.newInstance("") instanceof YouKuFrament);
		ViewPager tabs = (ViewPager) main.findViewById(R.id.vPager);
		// Page 0 is already filled at launch.
		ListView all = (ListView) page(tabs, 0).findViewById(R.id.lv_videolist);
		assertEquals(20, rows(all));
		View row = all.getChildAt(0);
		assertEquals("山河家书 9分 播放:9.9亿次 已更新40集/共40集", text(row, R.id.tv_titile) + " " + text(row, R.id.tv_scroe) + " "
				+ text(row, R.id.tv_view_count) + " " + text(row, R.id.tv_episode));
		assertTrue(((ImageView) row.findViewById(R.id.iv_video)).getDrawable() instanceof BitmapDrawable);

		// The second tab has no adapter until it is shown, which proves its loading is deferred.
		assertNull(((ListView) page(tabs, 1).findViewById(R.id.lv_videolist)).getAdapter());
		// with every show blocked a first page fails and offers its retry; a later page keeps the rows
		String blocked = App.getNOSHOWIDS(main);
		// With every id blocked, every row is filtered out, so the first page counts as a failure.
		App.setNOSHOWIDS(main, everyShow());
		main.findViewById(R.id.tv_head2).performClick();
		settle(1500);
		View series = page(tabs, 1);
		// A failed first page shows tv_nodata as the retry and hides the progress bar.
		assertEquals(View.VISIBLE + " " + View.GONE, series.findViewById(R.id.tv_nodata).getVisibility() + " "
				+ series.findViewById(R.id.ll_progress).getVisibility());
		// The setting is restored before the retry, so the retry yields rows.
		App.setNOSHOWIDS(main, blocked);
		series.findViewById(R.id.tv_nodata).performClick();
		settle(2500);
		assertEquals(12, rows((ListView) series.findViewById(R.id.lv_videolist)));
		main.findViewById(R.id.tv_head3).performClick();
		settle(1500);
		ListView films = (ListView) page(tabs, 2).findViewById(R.id.lv_videolist);
		assertEquals(20, rows(films));
		// Blocking only while scrolling makes the next page fail; the 20 rows and the list must
		// stay as they were.
		App.setNOSHOWIDS(main, everyShow());
		scrollToEnd(films);
		App.setNOSHOWIDS(main, blocked);
		assertEquals(20 + " " + View.VISIBLE, rows(films) + " " + films.getVisibility());
		// Position 20 is the footer just after the 20 rows; its bt_load button retries the failed
		// page.
		films.getAdapter().getView(20, null, films).findViewById(R.id.bt_load).performClick();
		settle(2500);
		assertEquals(40, rows(films));
		scrollToEnd(films);
		// 44 films, one of them blocked (data/noshow.tsv); the last page takes the footer away
		assertEquals(43, rows(films));
		// After the last page the footer is removed, so rows() now equals the full count.
		assertEquals(0, films.getFooterViewsCount());

		films.performItemClick(films.getChildAt(0), films.getFirstVisiblePosition(), 0);
		Intent info = next(main, YouKuVideoInfoActivity.class);
		// The intent carries the row's title and headcurrIndex 2, the index of the films tab.
		assertEquals(text(films.getChildAt(0), R.id.tv_titile) + 2, info.getStringExtra("name") + info.getIntExtra("headcurrIndex", -1));
		main.findViewById(R.id.tv_head1).performClick();
		settle(500);

		// the list's loading dialog closes before it was ever shown and takes its text before the first show
		LoadingDialog dialog = new LoadingDialog(main, R.style.dialog);
		// Dismissing before any show must not throw, and a message set before the first show must
		// appear once the dialog is shown; the text is child 1 of the content's first child.
		dialog.dismiss();
		dialog.setMessage("正在解析视频地址...", 2);
		dialog.show();
		ViewGroup box = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("正在解析视频地址...", ((TextView) box.getChildAt(1)).getText().toString());
	}

	static GridView grid(ViewPager pager, int i) {
		// Unwraps the pull-to-refresh wrapper to reach the GridView itself.
		return ((PullToRefreshGridView) page(pager, i).findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	@Test
	public void categoryPagesLoadLazilyPullAndSayWhenEmpty() throws Exception {
		MainTabActivity main = launch();
		// Moves to page 3 and back to 1 after each change, so page 1 is shown afresh with the new
		// setting.
		for (boolean on : new boolean[] { false, true }) {
			App.setShowWZ(main, on);
			home(main, 3);
			assertEquals(on ? View.VISIBLE : View.GONE, home(main, 1).findViewById(R.id.ll_ml).getVisibility());
		}
		main.findViewById(R.id.ll_ml).performClick();
		assertEquals("http://www.movies.example", shadowOf(main).getNextStartedActivity().getDataString());
		// Each tile starts CategroyActivity with its VIDEOTYPE and name, concatenated here as in
		// "3动漫". The loop leaves open holding the last tile's intent.
		int[] tiles = { R.id.ll_dm, R.id.ll_zy, R.id.ll_dsj, R.id.ll_dy };
		Intent open = null;
		for (int i = 0; i < 4; i++) {
			main.findViewById(tiles[i]).performClick();
			open = next(main, CategroyActivity.class);
			assertEquals(new String[] { "3动漫", "2综艺", "1电视剧", "0电影" }[i], open.getIntExtra("VIDEOTYPE", -1) + open.getStringExtra("CATEGROYNAME"));
		}
		// a first page that fails comes with the pull up
		String blocked = App.getNOSHOWIDS(main);
		// The block is held only while the activity starts, so the first genre page fails and the
		// pull that follows loads normally.
		App.setNOSHOWIDS(main, everyShow());
		Activity films = start(open);
		App.setNOSHOWIDS(main, blocked);
		ViewPager genres = (ViewPager) films.findViewById(R.id.categroy_pager);
		assertEquals("动作", genres.getAdapter().getPageTitle(1));
		GridView grid = grid(genres, 0);
		assertNull(grid.getAdapter());
		View pull = page(genres, 0).findViewById(R.id.pull_refresh_grid);
		// An empty failed page still offers pull-up; a full-height upward drag loads the first 40.
		drag(pull, -pull.getHeight());
		assertEquals(40, grid.getCount());
		// Genre page 1 stays unloaded until selected.
		assertNull(grid(genres, 1).getAdapter());

		// From the last of 40 items, a pull up appends the final three, giving 43.
		grid.setSelection(39);
		settle(300);
		drag(pull, -pull.getHeight());
		assertEquals(43, grid.getCount());
		grid.setSelection(0);
		settle(300);
		// A pull down from the top reloads the first page, dropping the total back to 40.
		drag(pull, pull.getHeight());
		assertEquals(40, grid.getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(text(grid.getChildAt(0), R.id.tv_title), next(films, YouKuVideoInfoActivity.class).getStringExtra("name"));

		genres.setCurrentItem(1);
		settle(2000);
		assertEquals(13, grid(genres, 1).getCount());

		// 综艺 has no shows from 香港 (page 2)
		main.findViewById(R.id.ll_zy).performClick();
		ViewPager areas = (ViewPager) start(next(main, CategroyActivity.class)).findViewById(R.id.categroy_pager);
		areas.setCurrentItem(2);
		settle(2000);
		// An area with no shows fails its load and reports it by toast.
		assertEquals("刷新失败，请重试", getTextOfLatestToast());
		int toasts = shownToastCount();
		pull = page(areas, 2).findViewById(R.id.pull_refresh_grid);
		drag(pull, pull.getHeight());
		// A pull down on the empty page tries again and shows exactly one more toast.
		assertEquals(toasts + 1, shownToastCount());
	}

	@Test
	public void keywordsOfTheDayFlyInAndOpenTheSearchAndAnEmptyListRetries() throws Exception {
		MainTabActivity main = launch();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// An empty cached list dated today is used without asking the server, so the error shows
		// and the word area stays hidden.
		App.setHotWords(main, "{\"keywords\":[]}");
		App.setHotWordsTime(main, today);
		View page = home(main, 2);
		View error = page.findViewById(R.id.tv_error);
		ViewGroup flow = (ViewGroup) page.findViewById(R.id.frameLayout1);
		assertEquals(View.VISIBLE + " " + View.GONE, error.getVisibility() + " " + flow.getVisibility());

		// a day later the cache is stale: the retry asks the server
		App.setHotWordsTime(main, "2000-01-01");
		// Now that the cached time is stale, the retry fetches from the server and stores today's
		// date.
		error.performClick();
		settle(2000);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(12, flow.getChildCount());
		View first = flow.getChildAt(0);
		assertEquals(today, App.getHotWordsTime(main));

		// btn_more replaces the children with new views that carry an animation, so this checks
		// before settling while the animation is still set.
		page.findViewById(R.id.btn_more).performClick();
		assertNotSame(first, flow.getChildAt(0));
		assertNotNull(flow.getChildAt(0).getAnimation());
		settle(300);
		assertEquals(12, flow.getChildCount());
		TextView word = (TextView) flow.getChildAt(0);
		word.performClick();
		// A tapped word opens the search with its text as key; the search box opens it with an
		// empty key.
		assertEquals(word.getText().toString(), next(main, SearchVideoActivity.class).getStringExtra("key"));
		page.findViewById(R.id.et_name).performClick();
		assertEquals("", next(main, SearchVideoActivity.class).getStringExtra("key"));
	}
}
