/*
 * Checks the rows of the launcher's 我 tab: the screen or intent each row opens, clearing the
 * cache, looking for a newer version and fetching the TV source. row launches the activity on
 * first use in a test and keeps it in the activity field, so later calls in the same test act on
 * the same tab. click taps a row and takes the intent it started. The stubserver.version property
 * changes the version the stub server reports and is cleared after every test.
 */
package com.cylanor.qnbfq.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cylanor.android.file.util.DownloadService;
import com.cylanor.android.file.util.Util;
import com.cylanor.android.ykvideo.AboutActivity;
import com.cylanor.android.ykvideo.LocalFileAct;
import com.cylanor.android.ykvideo.MainTabActivity;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.RadioActivity;
import com.cylanor.android.ykvideo.Settle;
import com.cylanor.download.DownloadManagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrgMyMoreTest {

	/**
	 * JUnit builds a new instance for each test, so this starts null and each test launches
	 * afresh.
	 */
	private MainTabActivity activity;

	/**
	 * This runs after every test, failed ones too, so a version set by one test does not reach the
	 * next.
	 */
	@After
	public void serverDefaults() {
		System.clearProperty("stubserver.version");
	}

	/** The launcher with its 我 tab shown; returns that tab's row of the given id. */
	private View row(int id) throws Exception {
		if (activity == null) {
			activity = (MainTabActivity) Settle.launch();
			activity.findViewById(R.id.tab_rb_d).performClick();
			// The 300 ms settle lets the tab's fragment build its view before fragments.get(3) is
			// read.
			Settle.settle(300);
		}
		return activity.fragments.get(3).getView().findViewById(id);
	}

	private Intent click(int id) throws Exception {
		row(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each click sees only what it
		// started itself, or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		// 观看历史 and 我的收藏 are followed in HAndCVideoActTest
		Object[][] rows = { { R.id.rl_down, DownloadManagerActivity.class }, { R.id.rl_gbdt, RadioActivity.class },
				{ R.id.rl_local, LocalFileAct.class } };
		// Each plain row must start exactly its class. Share, rate and VIP are checked by the
		// content of their intents.
		for (Object[] r : rows) {
			assertEquals(((Class<?>) r[1]).getName(), click((Integer) r[0]).getComponent().getClassName());
		}
		Intent send = click(R.id.rl_share).getParcelableExtra(Intent.EXTRA_INTENT); // in the chooser
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.share_txt), send.getStringExtra(Intent.EXTRA_TEXT));
		// Rating opens a market link for the app's package, and the VIP row opens the movies site
		// as data.
		assertEquals("market://details?id=com.cylanor.android.ykvideo", click(R.id.rl_pingjia).getDataString());
		assertEquals("http://www.movies.example", click(R.id.rl_vip).getDataString());

		// The about intent is built into a real activity to read the shown name and version text.
		Activity about = Robolectric.buildActivity(AboutActivity.class, click(R.id.rl_about)).setup().get();
		assertEquals("全能播放器", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
		assertEquals("版本：1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		// The first call only builds the tab. A file is then created in images under the cache
		// folder so its removal can be seen.
		row(R.id.rl_qchc);
		File old = new File(activity.getCacheDir(), "images/a.png");
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile());
		row(R.id.rl_qchc).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清除所有缓存？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Settle.settle(100);
		// The whole images folder is gone, not just its file.
		assertFalse(old.getParentFile().exists());
		assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkUpdateSaysLatestOrOffersTheNewerVersion() throws Exception {
		// While the property is unset, the reported version matches 1.0.0, so the check only
		// toasts.
		row(R.id.rl_checknew).performClick();
		Settle.settle(1500);
		assertEquals("您的版本已经是最新版本", ShadowToast.getTextOfLatestToast());

		// With 1.1.0 reported, the check opens a dialog whose message names the current and the
		// new version.
		System.setProperty("stubserver.version", "1.1.0");
		row(R.id.rl_checknew).performClick();
		Settle.settle(1500);
		Dialog update = ShadowDialog.getLatestDialog();
		String msg = ((TextView) update.findViewById(R.id.tv_msg)).getText().toString();
		assertTrue(msg, msg.startsWith("当前版本:1.0.0, 有新版本:1.1.0, 是否更新？"));
		update.findViewById(R.id.btn_alert_right).performClick();
		// The right button starts the DownloadService from the file util package, not the video
		// one in the download package, and passes it the new version.
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("1.1.0", download.getStringExtra("version"));
	}

	@Test
	public void updateTvSourceStoresIt() throws Exception {
		row(R.id.rl_update);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is marked mounted and the stored source file deleted first, so the assert can
		// see it missing before the tap.
		Util.delteTxmFile(activity); // the start has stored one already
		assertFalse(Util.isTxmFileExit(activity));
		row(R.id.rl_update).performClick();
		Settle.settle(1500);
		// The fetched source is stored as version 3, and the latest dialog is no longer showing
		// when done.
		assertEquals("3", Util.getTxmVersion(activity));
		assertEquals("已经更新到最新电视直播源", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
