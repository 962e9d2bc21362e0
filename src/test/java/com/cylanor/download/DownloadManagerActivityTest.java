/*
 * Checks the download manager list against rows kept in the app database and against items that
 * the DownloadServiceTest helpers put through DownloadService. Each test stores or runs items
 * first and then builds the screen. It reads the first row fresh from the adapter and runs the
 * looper so that poster loads and state refreshes reach the row. One test follows an item from
 * queued to done, plays it, rebuilds the screen and deletes the item. The other shows that a
 * failed item does not play.
 */
package com.cylanor.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.Settle;
import com.cylanor.android.ykvideo.VideoViewDemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

	static View row(DownloadManagerActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_download);
		// The row comes fresh from the adapter, not from the list's children, so it shows the
		// current data even if the list has not laid out again. null means the list is empty.
		return lv.getAdapter().getCount() == 0 ? null : lv.getAdapter().getView(0, null, lv);
	}

	static String state(View row) {
		return ((TextView) row.findViewById(R.id.tv_download_state)).getText().toString();
	}

	@Test
	public void listsItemUpdatesToDonePlaysFileKeepsItOverRestartAndDeletesIt() throws Exception {
		StubServer.start();
		Intent queued = DownloadServiceTest.intent("http://media.example/down/s101v1_flv_1.mp4", "长河落日_第1段");
		DownloadMovieItem d = (DownloadMovieItem) queued.getSerializableExtra("downloadurl");
		d.setMovieHeadImagePath("http://img.example/thumb/s101v1.jpg");
		// queued by the service, which has not come to it yet
		d.setFilePath(new File(queued.getStringExtra("cacheDir"), "长河落日_第1段.mp4").getPath());
		// The item is stored as queued, in state 4 and with its file path under the intent's
		// cacheDir, so the screen finds it and shows it as waiting.
		App.getDataBase(RuntimeEnvironment.getApplication()).saveOrUpdate(d);

		ActivityController<DownloadManagerActivity> c = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
		DownloadManagerActivity a = c.get();
		View row = row(a);
		assertEquals("长河落日_第1段", ((TextView) row.findViewById(R.id.tv_download_name)).getText().toString());
		assertEquals("等待下载", state(row));
		// One second lets the poster load from the thumbnail address. After that the drawable must
		// be a bitmap not made from the load_image resource.
		Settle.settle(1000);
		Drawable poster = ((ImageView) row.findViewById(R.id.iv_download_poster)).getDrawable();
		assertTrue(poster instanceof BitmapDrawable && shadowOf(poster).getCreatedFromResId() != R.drawable.load_image);

		// run hands the same queued intent to the service and waits until it stops. The 1.2 s
		// settle lets the screen take up the finished state, so the row is read again.
		DownloadMovieItem done = DownloadServiceTest.run(Collections.singletonList(queued)).get(0);
		Settle.settle(1200);
		row = row(a);
		// Only the start of the state text is fixed. The message argument shows the actual text if
		// the check fails.
		assertTrue(state(row), state(row).startsWith("下载完成"));
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.pb_download)).getProgress());

		ListView lv = (ListView) a.findViewById(R.id.lv_download);
		// Clicking a finished row starts VideoViewDemo on the downloaded file's path as stored in
		// the database.
		lv.performItemClick(row, 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoViewDemo.class.getName(), play.getComponent().getClassName());
		VideoViewDemo player = Robolectric.buildActivity(VideoViewDemo.class, play).setup().get();
		assertEquals(done.getFilePath(), shadowOf((android.widget.VideoView) player.findViewById(R.id.vv_player)).getVideoPath());

		// The old screen is torn down and a new one built, so the finished row must come back from
		// the database.
		c.pause().stop().destroy();
		a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		row = row(a);
		assertTrue(state(row).startsWith("下载完成"));
		lv = (ListView) a.findViewById(R.id.lv_download);
		// A long click asks for confirmation. Its positive button removes the row from the list
		// and the database and deletes the file on disk.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Settle.settle(200);
		assertNull(row(a));
		assertEquals(0, App.getDataBase(a).findAll(DownloadMovieItem.class).size());
		assertFalse(new File(done.getFilePath()).exists());
	}

	@Test
	public void failedItemShowsFailureAndDoesNotPlay() throws Exception {
		StubServer.start();
		// The none address ends failed in the service.
		DownloadServiceTest.run(Collections.singletonList(DownloadServiceTest.intent("http://media.example/down/none", "无此视频")));
		DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		View row = row(a);
		assertEquals("下载失败", state(row));
		((ListView) a.findViewById(R.id.lv_download)).performItemClick(row, 0, 0);
		// Clicking a failed row starts nothing and toasts that play is possible only after the
		// download completes.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("下载完成后才能播放", ShadowToast.getTextOfLatestToast());
	}
}
