/*
 * Tests DownloadService by feeding it intents built by hand or recorded from the search screen,
 * then reading back the rows it stores. run delivers every intent to one ServiceController with
 * start ids 1, 2 and so on, and waits until stopSelf has been called with the last id, so results
 * are read only after the service has dealt with every intent. Outcomes are checked from the
 * database by download address, from the files on disk and from the notification posted under
 * NOTIFY_ID. DownloadManagerActivityTest reuses run and intent.
 */
package com.cylanor.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.SearchVideoActivity;
import com.cylanor.android.ykvideo.Settle;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	/** The search screen as it is, but each started intent is kept as a copy, as the system's parcelling does. */
	public static class Search extends SearchVideoActivity {
		@Override
		public ComponentName startService(Intent service) {
			// new Intent copies the extras bundle, so putting a new extra on the caller's intent
			// after this call leaves the recorded copy as it was.
			return super.startService(new Intent(service));
		}
	}

	/** Starts each intent on one service, as the system does, and waits until it has handled them all and stopped itself. */
	static List<DownloadMovieItem> run(List<Intent> intents) throws Exception {
		// The controller is built with the first intent but only created. Every intent, the first
		// included, is then delivered by startCommand with start id i + 1.
		ServiceController<DownloadService> sc = Robolectric.buildService(DownloadService.class, intents.get(0)).create();
		for (int i = 0; i < intents.size(); i++) {
			sc.withIntent(intents.get(i)).startCommand(0, i + 1);
		}
		// The loop polls in 100 ms steps for at most 100 rounds, about 10 s, until stopSelf has
		// reached the highest start id. The assert below fails if that never happens.
		for (int i = 0; i < 100 && shadowOf(sc.get()).getStopSelfId() < intents.size(); i++) {
			Settle.settle(100);
		}
		assertEquals(intents.size(), shadowOf(sc.get()).getStopSelfId());
		List<DownloadMovieItem> items = new ArrayList<DownloadMovieItem>();
		// Each result is looked up by its download address, so the list follows the order of the
		// intents. An address given twice yields the same row twice.
		for (Intent in : intents) {
			items.add(App.getDataBase(sc.get()).<DownloadMovieItem>findFirst(Selector.from(DownloadMovieItem.class).where("downloadUrl", "=",
					((DownloadMovieItem) in.getSerializableExtra("downloadurl")).getDownloadUrl())));
		}
		return items;
	}

	/** An intent as the callers build it. */
	static Intent intent(String url, String name) {
		Context app = RuntimeEnvironment.getApplication();
		// The item has flag 1 and state 4. Its cacheDir is download under the app's external files
		// folder, and servicetype 99 matches what the search screen sends.
		DownloadMovieItem d = new DownloadMovieItem();
		d.setDownloadUrl(url);
		d.setMovieName(name);
		d.setMyflag("1");
		d.setDownloadState(4);
		return new Intent(app, DownloadService.class).putExtra("servicetype", 99).putExtra("downloadurl", d)
				.putExtra("cacheDir", new File(app.getExternalFilesDir(null), "download").getPath());
	}

	static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service's notification is read from NOTIFY_ID, and its title tells how the last item
		// ended.
		return shadowOf(nm).getNotification(DownloadService.NOTIFY_ID);
	}

	@Test
	public void searchDownloadQueuesEachSegmentAndDownloadsThemInTurn() throws Exception {
		StubServer.start();
		Search a = Robolectric.buildActivity(Search.class, new Intent().putExtra("key", "长河落日")).setup().get();
		Settle.settle(2000);
		// The play-video option with a search fills the result list. Tapping download on the first
		// result and then item 0 of the dialog queues its segments.
		a.findViewById(R.id.rb_play_video).performClick();
		a.findViewById(R.id.btn_search).performClick();
		Settle.settle(2000);
		ListView lv = (ListView) a.findViewById(R.id.lv_video);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_down).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Settle.settle(2000);

		List<Intent> started = new ArrayList<Intent>();
		// getNextStartedService takes one recorded intent at a time and returns null once none is
		// left, so this loop drains them all in order.
		for (Intent in; (in = shadowOf(a).getNextStartedService()) != null; ) {
			started.add(in);
		}
		assertEquals(2, started.size());
		String dir = a.getStringValueByConfigFile("cacheDir");
		for (int i = 0; i < 2; i++) {
			Intent in = started.get(i);
			assertEquals(DownloadService.class.getName(), in.getComponent().getClassName());
			assertEquals(99, in.getIntExtra("servicetype", 0));
			assertEquals(dir, in.getStringExtra("cacheDir"));
			// The two segments are named 第1段 and 第2段 in start order, and both go to the cacheDir
			// from the screen's config file.
			assertEquals("长河落日_第" + (i + 1) + "段", ((DownloadMovieItem) in.getSerializableExtra("downloadurl")).getMovieName());
		}
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The search screen posts its own notification under its ID, and tapping it opens the
		// download manager.
		Intent opens = shadowOf(shadowOf(nm).getNotification(SearchVideoActivity.ID).contentIntent).getSavedIntent();
		assertEquals(DownloadManagerActivity.class.getName(), opens.getComponent().getClassName());

		// Both segments go to one service as start ids 1 and 2. Each must end finished at 100
		// percent, inside the configured folder, with a file of at least 16384 bytes.
		for (DownloadMovieItem d : run(started)) {
			assertEquals(DownloadMovieItem.STATE_FINISHED, d.getDownloadState());
			assertEquals(100, d.getPercentage());
			File f = new File(d.getFilePath());
			assertEquals(new File(dir), f.getParentFile());
			assertTrue(f.length() >= 16384);
		}
		// After the last segment the title reads done, and tapping the notification opens the
		// download manager.
		Notification n = notification();
		assertEquals("下载完成", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(DownloadManagerActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void missingAddressFailsAndEachAddressKeepsOneRowAndItsOwnFile() throws Exception {
		StubServer.start();
		// The none address ends failed, leaves no file and sets the failure title.
		DownloadMovieItem bad = run(Collections.singletonList(intent("http://media.example/down/none", "无此视频"))).get(0);
		assertEquals(DownloadMovieItem.STATE_FAILED, bad.getDownloadState());
		assertFalse(new File(bad.getFilePath()).exists());
		assertEquals("下载失败", notification().extras.getString(Notification.EXTRA_TITLE));

		// flv runs once alone and then again inside the batch, so the batch combines a repeated
		// address, another quality under the same name and another failure.
		Intent flv = intent("http://media.example/down/s103v1_flv.mp4", "夏日告白");
		run(Collections.singletonList(flv));
		List<Intent> more = new ArrayList<Intent>();
		more.add(flv);
		more.add(intent("http://media.example/down/s103v1_high.mp4", "夏日告白"));
		more.add(intent("http://media.example/down/none", "无此视频"));
		List<DownloadMovieItem> done = run(more);
		assertEquals(DownloadMovieItem.STATE_FINISHED, done.get(0).getDownloadState());
		assertEquals(DownloadMovieItem.STATE_FINISHED, done.get(1).getDownloadState());
		assertEquals(DownloadMovieItem.STATE_FAILED, done.get(2).getDownloadState());
		// Five intents over three addresses (none twice, flv twice, high once) leave three rows,
		// so a repeated address keeps a single row.
		assertEquals(3, App.getDataBase(RuntimeEnvironment.getApplication()).findAll(DownloadMovieItem.class).size());
		// same name, other address (another quality): its own file, so deleting one leaves the other
		assertNotEquals(done.get(0).getFilePath(), done.get(1).getFilePath());
		assertTrue(new File(done.get(0).getFilePath()).exists() && new File(done.get(1).getFilePath()).exists());
	}
}
