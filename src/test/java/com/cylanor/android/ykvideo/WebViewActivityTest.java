/*
 * Builds each web screen from an intent with a url and a titile extra and drives its WebView
 * through ShadowWebView, which records loaded addresses, history entries and reload calls for the
 * asserts to read. The browser test covers its back, forward, first and stop buttons and its site
 * menu. The play page test covers refresh and return.
 */
package com.cylanor.android.ykvideo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private static final String PAGE = "http://www.movies.example/";

	private static Activity open(Class<? extends Activity> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", PAGE).putExtra("titile", "VIP影视");
		// setup runs the whole start of the lifecycle, so the first loadUrl has already happened
		// when the caller looks.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void browserLoadsTheUrlWalksItsHistoryAndItsMenuOpensSites() {
		Activity act = open(WebViewActivity.class);
		ShadowWebView web = shadowOf((WebView) act.findViewById(R.id.webview));
		assertEquals(PAGE, web.getLastLoadedUrl());

		// from now on pages finish loading; the user has followed two links
		web.performSuccessfulPageLoadClientCallbacks();
		// The history ends on PAGE + b with PAGE and PAGE + a behind it, so each button step lands
		// on a known entry.
		for (String page : new String[] { PAGE, PAGE + "a", PAGE + "b" }) {
			web.pushEntryToHistory(page);
		}
		// The menu has three items, and tenxun and youku each load a fixed mobile site.
		assertEquals(3, shadowOf(act).getOptionsMenu().size());
		shadowOf(act).clickMenuItem(R.id.tenxun);
		Settle.settle(100);
		assertEquals("http://m.v.qq.com", web.getLastLoadedUrl());
		// With page loads finishing, the progress bar ends hidden. Back is enabled because earlier
		// entries exist, and forward is off while the newest entry is current.
		assertEquals(View.GONE, act.findViewById(R.id.progressbar).getVisibility());
		assertTrue(act.findViewById(R.id.btn_back).isEnabled());
		assertFalse(act.findViewById(R.id.btn_foward).isEnabled());

		act.findViewById(R.id.btn_back).performClick();
		assertEquals(PAGE + "a", url(act));
		assertTrue(act.findViewById(R.id.btn_foward).isEnabled());
		act.findViewById(R.id.btn_foward).performClick();
		assertEquals(PAGE + "b", url(act));
		// first goes back to the oldest entry, PAGE, and not just one step.
		act.findViewById(R.id.btn_first).performClick();
		assertEquals(PAGE, url(act));
		act.findViewById(R.id.btn_stop).performClick();
		// The stop button led to exactly one reload.
		assertEquals(1, web.getReloadInvocations());

		shadowOf(act).clickMenuItem(R.id.youku);
		Settle.settle(100);
		assertEquals("http://m.youku.com", web.getLastLoadedUrl());
		// The button states are now the reverse of before, because first left the history at its
		// oldest entry.
		assertFalse(act.findViewById(R.id.btn_back).isEnabled());
		assertTrue(act.findViewById(R.id.btn_foward).isEnabled());
	}

	/**
	 * This is the current page of the WebView, read to see where back, forward and first moved.
	 */
	private static String url(Activity act) {
		return ((WebView) act.findViewById(R.id.webview)).getOriginalUrl();
	}

	@Test
	public void playPageLoadsRefreshesAndReturns() {
		Activity act = open(WebViewPlayActivity.class);
		ShadowWebView web = shadowOf((WebView) act.findViewById(R.id.webview));
		assertEquals(PAGE, web.getLastLoadedUrl());
		// Refresh reloads once and leaves the activity open, and only return finishes it.
		act.findViewById(R.id.btn_refresh).performClick();
		assertEquals(1, web.getReloadInvocations());
		assertFalse(act.isFinishing());
		act.findViewById(R.id.btn_return).performClick();
		assertTrue(act.isFinishing());
	}
}
