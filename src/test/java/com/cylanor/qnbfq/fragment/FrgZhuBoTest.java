/*
 * Robolectric tests of the streamer tab. Each test launches MainTabActivity through Settle and
 * checks the tab_rb_c radio button to show FrgZhuBo, the fragment at index 2. It then finds one
 * page of that fragment's ViewPager by the tag FragmentPagerAdapter gives it, and works on that
 * page's PullToRefreshGridView. grid and failedGrid wait for a page's first load to succeed or to
 * fail, pullUp drives a load-more gesture with synthetic touch events, and clickOffAirRoom clicks
 * a room and waits for the list to change. The JVM-wide property stubserver.noLive is set around
 * the failure cases and cleared in finally blocks.
 */
package com.cylanor.qnbfq.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import com.cylanor.android.ykvideo.MainTabActivity;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.Settle;
import com.cylanor.android.ykvideo.VideoViewDemo;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static com.cylanor.qnbfq.fragment.FrgYKHomeTest.played;
import static com.cylanor.qnbfq.fragment.FrgYKHomeTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class FrgZhuBoTest {

	@Test
	public void hiddenStreamerTabLoadsRoomsPageByPageAndARoomPlays() throws Exception {
		MainTabActivity main = (MainTabActivity) Settle.launch();
		GridView grid = grid(showZhuBo(main), 0);
		assertEquals(20, grid.getCount());
		// The pull-up adds a second page of 3 rooms to the first 20, giving 23.
		pullUp(grid);
		assertEquals(23, grid.getCount());
		// Position 22 is the last of those 23 rooms; its failed lookup reloads the first page, so
		// the count drops back to 20.
		clickOffAirRoom(grid, 22);
		assertEquals("地址解析失败，请刷新页面", getTextOfLatestToast());
		assertEquals(20, grid.getCount());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The intent returned for this title must carry the room's stream URL and the tv flag.
		Intent play = played(main, "钻石局上分，今晚冲大师");
		assertEquals("http://media.example/live/douyu/71001.m3u8", play.getStringExtra("url"));
		assertTrue(play.getBooleanExtra("tv", false));
		// VideoViewDemo started with that intent must keep running rather than finish at once.
		assertFalse(Robolectric.buildActivity(VideoViewDemo.class, play).setup().get().isFinishing());
	}

	@Test
	public void pandaPageKeepsItsRoomsPastTheEndOrAtAnOffAirRoomAndARoomResolvesItsSignedAddress() throws Exception {
		MainTabActivity main = (MainTabActivity) Settle.launch();
		FrgZhuBo zhubo = showZhuBo(main);
		((ViewPager) zhubo.getView().findViewById(R.id.zhubo_pager)).setCurrentItem(3);
		GridView grid = grid(zhubo, 3);
		assertEquals(6, grid.getCount());
		pullUp(grid);
		// This page gets no further rooms, so the pull-up only shows a failure toast.
		assertEquals("更多数据加载失败", getTextOfLatestToast());
		// Position 5 is the last of the 6 rooms; this page fails with its own toast text and keeps
		// all 6 rooms.
		clickOffAirRoom(grid, 5);
		assertEquals("地址解析失败，请重试", getTextOfLatestToast());
		assertEquals(6, grid.getCount());

		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertTrue(played(main, "单排上分不停歇").getStringExtra("url").startsWith("http://media.example/live/panda/81002.flv?sign="));
	}

	@Test
	public void pagesWhoseFirstRoomsFailedLoadThemOnAPullUp() throws Exception {
		MainTabActivity main = (MainTabActivity) Settle.launch();
		try {
			// While the property is set, the first room loads fail; failedGrid clears it, so the
			// later pull-up loads the full first page of 20.
			System.setProperty("stubserver.noLive", "true");
			FrgZhuBo zhubo = showZhuBo(main);
			GridView max = failedGrid(zhubo, 0);
			pullUp(max);
			assertEquals(20, max.getCount());

			// failedGrid cleared the property, so it is set again before page 3 loads.
			System.setProperty("stubserver.noLive", "true");
			((ViewPager) zhubo.getView().findViewById(R.id.zhubo_pager)).setCurrentItem(3);
			GridView panda = failedGrid(zhubo, 3);
			pullUp(panda);
			assertEquals(6, panda.getCount());
		} finally {
			// System properties outlive the test, so this clearing keeps a failed assertion from
			// breaking later tests.
			System.clearProperty("stubserver.noLive");
		}
	}

	@Test
	public void leavingWhileTheRoomsLoadAndFailShowsNothingAfterwards() throws Exception {
		StubServer.start();
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		Settle.settle(3000);
		try {
			System.setProperty("stubserver.noLive", "true");
			((RadioButton) main.get().findViewById(R.id.tab_rb_c)).setChecked(true);
			shadowOf(Looper.getMainLooper()).idle();
			// The first page's view must exist, so its loads have been sent before the activity is
			// torn down.
			assertNotNull(((FrgZhuBo) main.get().fragments.get(2)).getChildFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.zhubo_pager + ":0").getView());
			Thread.sleep(1500); // the pages' loads fail meanwhile; their answers wait for the main looper
			// The failed answers are still queued when the activity is destroyed; the settle then
			// runs them, and with no assertion after it, the test checks that they throw nothing.
			main.pause().stop().destroy();
			Settle.settle(300);
		} finally {
			System.clearProperty("stubserver.noLive");
		}
	}

	private static FrgZhuBo showZhuBo(MainTabActivity main) {
		RadioButton c = (RadioButton) main.findViewById(R.id.tab_rb_c);
		c.setChecked(true);
		Settle.settle(300);
		// Once checked, the tab's radio button is hidden and the action bar shows the streamer
		// title.
		assertEquals(View.GONE, c.getVisibility());
		assertEquals("主播", main.getActionBar().getTitle());
		assertTrue(main.fragments.get(2).isVisible());
		return (FrgZhuBo) main.fragments.get(2);
	}

	/** The grid of page `index` once its first rooms are in. */
	private static GridView grid(FrgZhuBo zhubo, int index) {
		FragmentManager fm = zhubo.getChildFragmentManager();
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
		// pages are found without the adapter.
		String tag = "android:switcher:" + R.id.zhubo_pager + ":" + index;
		until(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null
				&& ptr(fm.findFragmentByTag(tag).getView()).getRefreshableView().getAdapter() != null);
		return ptr(fm.findFragmentByTag(tag).getView()).getRefreshableView();
	}

	/** The empty grid of page `index` once its loads have failed; the room lists come back afterwards. */
	private static GridView failedGrid(FrgZhuBo zhubo, int index) {
		FragmentManager fm = zhubo.getChildFragmentManager();
		String tag = "android:switcher:" + R.id.zhubo_pager + ":" + index;
		until(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null
				&& ptr(fm.findFragmentByTag(tag).getView()).getVisibility() == View.VISIBLE);
		// The failed loads answer during this wait; the property is cleared only afterwards, so
		// the test's next pull-up can load rooms.
		Settle.settle(1000);
		System.clearProperty("stubserver.noLive");
		assertEquals("刷新失败，请重试", getTextOfLatestToast());
		GridView grid = ptr(fm.findFragmentByTag(tag).getView()).getRefreshableView();
		// No adapter was set, because the first load brought no rooms.
		assertNull(grid.getAdapter());
		return grid;
	}

	private static PullToRefreshGridView ptr(View page) {
		return (PullToRefreshGridView) page.findViewById(R.id.pull_refresh_grid);
	}

	/** Clicks a room whose address lookup fails, which reloads the first page. */
	private static void clickOffAirRoom(GridView grid, int pos) {
		ListAdapter before = grid.getAdapter();
		int count = before.getCount();
		grid.performItemClick(before.getView(pos, null, grid), pos, pos);
		// A new adapter or a changed count shows that the reload after the failed lookup has
		// arrived.
		until(() -> grid.getAdapter() != before || grid.getCount() != count);
	}

	/** Scrolls to the last room and drags the grid up past its footer, as a finger does to load more. */
	private static void pullUp(GridView grid) {
		grid.setSelection(grid.getCount() - 1);
		Settle.settle(200);
		// The grid is the grandparent's child, not its direct child, hence two getParent calls.
		PullToRefreshGridView ptr = (PullToRefreshGridView) grid.getParent().getParent();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 20;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Thirty moves 10 ms apart lift the finger 20 px each, 600 px in all; the up event ends
		// there at 400 ms.
		for (int i = 1; i <= 30; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 600, 0));
		// The drag must have started a refresh; the wait then lasts until that load has answered.
		assertTrue(ptr.isRefreshing());
		until(() -> !ptr.isRefreshing());
	}
}
