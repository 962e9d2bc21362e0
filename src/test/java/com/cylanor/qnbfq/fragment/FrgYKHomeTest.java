/*
 * Reaches into the launcher's first fragment, its nested home fragment and that fragment's
 * ViewPager to test the channel pages and the picked videos page. page selects a pager index and
 * waits until that page's fragment exists and a given child shows, because pages fill from
 * background loads. until is the shared polling loop, and played waits for the player intent that
 * a click starts once its address is known. The stubserver.noPicked property changes the stub
 * server's answer and is cleared in finally.
 */
package com.cylanor.qnbfq.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cylanor.android.sortlistview.SortModel;
import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.MainTabActivity;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.Settle;
import com.cylanor.android.ykvideo.VideoViewDemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The TV channel pages (FrgTVCategroy) and the picked videos page (JllVideoFragment) of the online home. */
@RunWith(RobolectricTestRunner.class)
public class FrgYKHomeTest {

	@Test
	public void channelsSortByPinyinAndPlayAsTvOutsideTheirBlockedWindow() throws Exception {
		MainTabActivity main = (MainTabActivity) Settle.launch();
		// Page 4 is the 卫视 list of ten channels, sorted by pinyin from 安徽 (an) to 浙江 (zhe).
		ListView lv = (ListView) page(main, 4, "卫视", R.id.ll_content).findViewById(R.id.lv_list);
		assertEquals(Arrays.asList("安徽卫视", "北京卫视", "东方卫视", "广东卫视", "湖南卫视", "江苏卫视", "山东卫视", "深圳卫视",
				"天津卫视", "浙江卫视"), names(lv));
		// Position 4 is 湖南卫视. Its player intent carries the m3u8 address with tv set, and the
		// built player stays open.
		click(lv, 4);
		Intent play = played(main, "湖南卫视");
		assertEquals("http://media.example/tv/hunan.m3u8", play.getStringExtra("url"));
		assertTrue(play.getBooleanExtra("tv", false));
		assertFalse(Robolectric.buildActivity(VideoViewDemo.class, play).setup().get().isFinishing());

		lv = (ListView) page(main, 3, "央视", R.id.ll_content).findViewById(R.id.lv_list);
		// The channel is found by name, since its position depends on the sort. Its blocked window
		// 00:00-23:59 spans the whole day, so the click toasts and starts nothing.
		click(lv, names(lv).indexOf("CCTV-6 电影"));
		assertEquals("由于版权问题本时段无法播放,屏蔽时间：00:00-23:59", getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void filterNarrowsByNameOrPinyinAndTheSideBarJumpsToALetter() throws Exception {
		View page = page((MainTabActivity) Settle.launch(), 4, "卫视", R.id.ll_content);
		ListView lv = (ListView) page.findViewById(R.id.lv_list);
		EditText filter = (EditText) page.findViewById(R.id.filter_edit);
		// The filter matches characters or pinyin: 江 hits both 江苏 and 浙江, while hu matches only
		// 湖南.
		filter.setText("江");
		assertEquals(Arrays.asList("江苏卫视", "浙江卫视"), names(lv));
		filter.setText("hu");
		assertEquals(Arrays.asList("湖南卫视"), names(lv));
		// Clearing the filter brings back all ten channels.
		filter.setText("");
		assertEquals(10, lv.getCount());

		// Touching Z (index 25) scrolls so that the last channel, 浙江 at position 9, is visible and
		// the top row is not. Touching A goes back to position 0.
		touchLetter(page.findViewById(R.id.sidrbar), 25);
		assertEquals(9, lv.getLastVisiblePosition());
		assertTrue(lv.getFirstVisiblePosition() > 0);
		touchLetter(page.findViewById(R.id.sidrbar), 0);
		assertEquals(0, lv.getFirstVisiblePosition());
	}

	@Test
	public void pickedPageShowsItsGridAndAnItemPlaysWithItsCookie() throws Exception {
		MainTabActivity main = (MainTabActivity) Settle.launch();
		GridView grid = (GridView) pickedPage(main).findViewById(R.id.jll_gridview);
		// There are eight picked items, and the test waits until cell 1's image has loaded as a
		// bitmap.
		assertEquals(8, grid.getCount());
		View cell = grid.getChildAt(1);
		until(() -> ((ImageView) cell.findViewById(R.id.iv_media)).getDrawable() instanceof BitmapDrawable);

		// Item 0 plays mac_1001 with videoid 1001 and no cookie, while item 1 brings a vkey
		// cookie. Both set jll.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent play = played(main, "城市之光");
		assertEquals("http://media.example/jll/mac_1001.mp4", play.getStringExtra("url"));
		assertEquals("1001", play.getStringExtra("videoid"));
		assertTrue(play.getBooleanExtra("jll", false));
		assertFalse(play.hasExtra("cookie"));
		grid.performItemClick(cell, 1, 1);
		play = played(main, "冰雪小镇");
		assertEquals("vkey=b7e20f", play.getStringExtra("cookie"));
		assertFalse(Robolectric.buildActivity(VideoViewDemo.class, play).setup().get().isFinishing());

		// With the jll key cleared, the address lookup fails: a toast asks for a retry and nothing
		// starts.
		App.setJllKey(main, "");
		grid.performItemClick(cell, 1, 1);
		until(() -> "获取地址失败，请重试".equals(getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aPickedListWithoutItemsShowsInTheWebViewWhosePlayLinksResolve() throws Exception {
		// noPicked makes the picked list come back without items, so the page shows its WebView.
		// finally clears the property even when an assert fails.
		System.setProperty("stubserver.noPicked", "true");
		try {
			MainTabActivity main = (MainTabActivity) Settle.launch();
			View page = pickedPage(main);
			WebView web = (WebView) page.findViewById(R.id.webview);
			assertTrue(web.isShown());
			assertEquals("http://app.maccms.net/macplayer/list_dy_cache.html", shadowOf(web).getLastLoadedUrl());
			// A macplay link reported as a page start becomes a player intent for mac_1003.
			shadowOf(web).getWebViewClient().onPageStarted(web, "macplay://play?url=mac_1003", null);
			assertEquals("http://media.example/jll/mac_1003.mp4", played(main, "少年派对").getStringExtra("url"));
		} finally {
			System.clearProperty("stubserver.noPicked");
		}
	}

	/** The version file turns the picked page on; coming back to the home tab adds it as the last page. */
	private static View pickedPage(MainTabActivity main) {
		((RadioButton) main.findViewById(R.id.tab_rb_b)).performClick();
		((RadioButton) main.findViewById(R.id.tab_rb_a)).performClick();
		Settle.settle(300);
		// Index 6, titled 热门, counts as ready once ll_loaded shows.
		return page(main, 6, "热门", R.id.ll_loaded);
	}

	/** Shows page `index` of the online home and returns its view once its `ready` part shows. */
	private static View page(MainTabActivity main, int index, String title, int ready) {
		// The home fragment sits in the first tab's child manager, and the pager's pages sit in
		// the home fragment's own child manager.
		Fragment home = main.fragments.get(0).getChildFragmentManager().findFragmentById(R.id.home_content);
		ViewPager pager = (ViewPager) home.getView().findViewById(R.id.ykhome_pager);
		assertEquals(title, pager.getAdapter().getPageTitle(index));
		pager.setCurrentItem(index);
		FragmentManager fm = home.getChildFragmentManager();
		// This follows the android:switcher:<pager id>:<position> tag that FragmentPagerAdapter
		// gives its pages.
		String tag = "android:switcher:" + R.id.ykhome_pager + ":" + index;
		// The fragment, its view and the ready child are checked in that order, so no step reads
		// from null.
		until(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null
				&& fm.findFragmentByTag(tag).getView().findViewById(ready).getVisibility() == View.VISIBLE);
		Settle.settle(300);
		return fm.findFragmentByTag(tag).getView();
	}

	/** Runs the main looper until `done` holds (at most 10 s) while background loads answer. */
	static void until(BooleanSupplier done) {
		// The check runs before each 100 ms step, so a condition that already holds costs no wait.
		// 100 rounds give the 10 s ceiling.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Settle.settle(100);
		}
		assertTrue("still waiting after 10 s", done.getAsBoolean());
	}

	/** The player started from `from` (once the address is resolved) with this title. */
	public static Intent played(Activity from, String filename) {
		// peek waits without taking the intent, and get then removes it, so the next played call
		// sees only a later start.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent play = shadowOf(from).getNextStartedActivity();
		assertEquals(VideoViewDemo.class.getName(), play.getComponent().getClassName());
		assertEquals(filename, play.getStringExtra("filename"));
		return play;
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Names are read from the adapter, so they follow the current filter.
			names.add(((SortModel) lv.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static void click(ListView lv, int pos) {
		// A fresh view from the adapter is passed in, so rows off screen can be clicked as well.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** Touches the side bar on letter `index` (0 = A, 25 = Z), lifts the finger and lets the list move. */
	private static void touchLetter(View bar, int index) {
		// The bar is cut into 27 equal slots and the touch lands in the middle of slot `index`.
		// For index 25 on a 540-pixel bar, y = 25.5 × 540 / 27 = 510.
		float y = (index + 0.5f) * bar.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		// Down and then up 50 ms later at the same spot makes a tap. The 300 ms settle lets the
		// list scroll.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
		Settle.settle(300);
	}
}
