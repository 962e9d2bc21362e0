/*
 * Launches MainTabActivity through Settle and checks tab switching and the start-up work answered
 * by the stub server. That work covers the version check, the announcement, the blocked ids and
 * the TV source file. It also checks the back-key exit dialog, the refresh menu item and the copy
 * of an older database. Tests set System properties that change the server's answers, and
 * serverDefaults() clears them after each test so later tests get the defaults. writeTvSource
 * mounts external storage and writes the file at Util.getTvFile before launch.
 */
package com.cylanor.android.ykvideo;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cylanor.android.file.util.DownloadService;
import com.cylanor.android.file.util.Util;
import com.cylanor.android.fragment.RadioFragment;
import com.cylanor.ykvideo.database.DBAdapter;
import com.qq.e.ads.banner.BannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	/**
	 * Text colour of the checked tab; unchecked tabs are checked against grey.
	 */
	private static final int RED = Color.rgb(193, 57, 47);
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void serverDefaults() {
		System.clearProperty("stubserver.version");
		System.clearProperty("stubserver.noNotices");
		System.clearProperty("stubserver.versionFields");
	}

	@Test
	public void startsWithTabBarAndCheckingATabShowsItsFragment() throws Exception {
		MainTabActivity activity = (MainTabActivity) Settle.launch();
		assertEquals("首页", activity.getActionBar().getTitle());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs_rg).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tab_rb_c).getVisibility());

		((RadioButton) activity.findViewById(R.id.tab_rb_b)).performClick();
		Settle.settle(300);
		assertTrue(activity.fragments.get(1) instanceof RadioFragment);
		assertTrue(activity.fragments.get(1).isVisible());
		assertEquals("电台", activity.getActionBar().getTitle());
		// Only the checked tab takes RED; tab a turns grey.
		assertEquals(RED, activity.tab_rb_b.getCurrentTextColor());
		assertEquals(Color.rgb(152, 152, 152), activity.tab_rb_a.getCurrentTextColor());

		activity.tab_rb_d.performClick();
		Settle.settle(300);
		assertTrue(activity.fragments.get(3).isVisible());
		assertFalse(activity.fragments.get(1).isVisible());
		assertEquals("我", activity.getActionBar().getTitle());
		assertEquals(RED, activity.tab_rb_d.getCurrentTextColor());
	}

	@Test
	public void startUpShowsTheAnnouncementStoresBlockedIdsAndRefreshesAnOlderTvSource() throws Exception {
		// A source starting with 2 is older than the served one, so launch replaces it and
		// Util.getTxmVersion then reads 3; a file starting with 3 is kept in the next test.
		writeTvSource("2@旧的*$*");
		MainTabActivity activity = (MainTabActivity) Settle.launch();
		// No dialog, since the served version equals the installed one.
		assertNull(ShadowDialog.getLatestDialog()); // the stand-in's version is the installed one
		assertEquals("3", Util.getTxmVersion(app));
		// Blocked ids are stored comma-terminated.
		assertEquals("s144,", App.getNOSHOWIDS(app));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_ad).getVisibility());
		TextView text = (TextView) activity.findViewById(R.id.tv_text);
		assertEquals("新片上线：星际归途、银河护卫，欢迎观看！", text.getText().toString());
		assertNotNull(((ImageView) activity.findViewById(R.id.iv_ggbg)).getDrawable());
		text.performClick();
		assertEquals("http://www.movies.example", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void newerVersionOffersTheUpdateAndNoAnnouncementAsksForTheBanner() throws Exception {
		System.setProperty("stubserver.version", "1.0.1");
		System.setProperty("stubserver.noNotices", "true");
		writeTvSource("3@留着*$*");
		MainTabActivity activity = (MainTabActivity) Settle.launch();
		// The file starting with 3 is byte-for-byte unchanged after launch.
		assertEquals("3@留着*$*", new String(Files.readAllBytes(Util.getTvFile(app).toPath()), "UTF-8"));
		ViewGroup ad = (ViewGroup) activity.findViewById(R.id.rl_ad);
		// With no announcement rl_ad stays hidden, yet a BannerView is added as its third child.
		assertEquals(View.GONE, ad.getVisibility());
		assertTrue(ad.getChildAt(2) instanceof BannerView);

		Dialog update = ShadowDialog.getLatestDialog();
		String msg = ((TextView) update.findViewById(R.id.tv_msg)).getText().toString();
		// Passing msg as the assertion message shows the actual text if the prefix differs.
		assertTrue(msg, msg.startsWith("当前版本:1.0.0, 有新版本:1.0.1, 是否更新？"));
		update.findViewById(R.id.btn_alert_right).performClick();
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://files.example/update/qnbfq.apk", download.getStringExtra("downloadUrl"));
		assertEquals("1.0.1", download.getStringExtra("version"));
	}

	@Test
	public void versionFileOfFourFieldsStillOffersTheUpdate() throws Exception {
		System.setProperty("stubserver.version", "1.0.1");
		// A version file of four fields must still parse to 1.0.1 and offer the update.
		System.setProperty("stubserver.versionFields", "4");
		Settle.launch();
		Dialog update = ShadowDialog.getLatestDialog();
		assertNotNull(update);
		String msg = ((TextView) update.findViewById(R.id.tv_msg)).getText().toString();
		assertTrue(msg, msg.startsWith("当前版本:1.0.0, 有新版本:1.0.1, 是否更新？"));
	}

	@Test
	public void backKeyAsksToExitAndOffersTheMarket() throws Exception {
		MainTabActivity activity = (MainTabActivity) Settle.launch();
		// The back key is consumed and a dialog asks first instead of finishing.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("是否退出应用？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button opens the store page and leaves the activity running.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Settle.settle(100);
		assertEquals("market://details?id=com.cylanor.android.ykvideo", shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Only the positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Settle.settle(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refreshItemShowsOnTheFirstTabOnlyAndBroadcasts() throws Exception {
		MainTabActivity activity = (MainTabActivity) Settle.launch();
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh).isVisible());
		activity.tab_rb_d.performClick();
		Settle.settle(100);
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh).isVisible());

		activity.tab_rb_a.performClick();
		Settle.settle(100);
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh).isVisible());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
		// get(0) assumes the refresh click sent the first broadcast of the test.
		assertEquals(MainTabActivity.FILE_REFRESH_ACTION, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void startCopiesTheOldDatabaseRows() throws Exception {
		// Each table gets one row whose videoid is the table's own name, so the copied row shows
		// which table it came from.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("lgy.db"), null);
		for (String table : new String[] { "video_list_histroy", "video_list_collect" }) {
			old.execSQL("CREATE TABLE " + table + " (videoid, name, link, play_link, poster, thumbnail, streamtypes, episode_count,"
					+ " episode_updated, view_count, score, paid, released, published, video_type, playFlag, creatTime)");
			old.execSQL("INSERT INTO " + table + " (videoid) VALUES (?)", new Object[] { table });
		}
		old.close();

		app.onCreate(); // copies on a thread of its own, then deletes lgy.db
		// Polls up to 100 times, settling 100 ms each, because deletion of lgy.db marks the end of
		// the copy.
		for (int i = 0; i < 100 && app.getDatabasePath("lgy.db").exists(); i++) {
			Settle.settle(100);
		}
		assertFalse(app.getDatabasePath("lgy.db").exists());
		assertEquals("video_list_histroy", DBAdapter.getVideoHListDatas(app).get(0).getVideoid());
		assertEquals("video_list_collect", DBAdapter.getVideoCListDatas(app).get(0).getVideoid());
	}

	private void writeTvSource(String text) throws Exception {
		// Storage must read as mounted and the parent folder must exist before the file can be
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Util.getTvFile(app).getParentFile().mkdirs();
		Files.write(Util.getTvFile(app).toPath(), text.getBytes("UTF-8"));
	}
}
