/*
 * Tests the local video list, reached from the 我 tab or by starting LocalFileAct directly, over
 * files placed by DeviceMediaStore. It checks the sizes, durations and free space shown, playback
 * of a tapped item, rename and delete from a long press, the refresh menu item and the
 * FILE_REFRESH_ACTION broadcast. Rows are located through rowOf, which matches the adapter item's
 * "tilte" value, so no test depends on row order. rename and longPress drive the dialogs through
 * ShadowAlertDialog's latest dialog.
 */
package com.cylanor.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.LocalFileAct;
import com.cylanor.android.ykvideo.MainTabActivity;
import com.cylanor.android.ykvideo.R;
import com.cylanor.android.ykvideo.Settle;
import com.cylanor.android.ykvideo.VideoViewDemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

import stubdevice.DeviceMediaStore;

import static com.cylanor.qnbfq.fragment.FrgYKHomeTest.played;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

@RunWith(RobolectricTestRunner.class)
public class VideoFileFragmentTest {

	@Test
	public void meTabOpensLocalVideosWithSizesAndAnItemPlays() throws Exception {
		DeviceMediaStore.install();
		// placeVideos returns the placed files; their parent folder receives the extra files.
		File dir = DeviceMediaStore.placeVideos().get(0).getParentFile();
		DeviceMediaStore.placeVideo("长片.mp4", 160000000);
		DeviceMediaStore.placeVideo("片段#2.mp4", 9000);
		try (RandomAccessFile big = new RandomAccessFile(new File(dir, "大片.mkv"), "rw")) {
			// 3 << 30 is 3221225472 bytes, beyond Integer.MAX_VALUE; divided by 1048576 it gives
			// the 3072M checked below, so the size has to be carried as a long.
			big.setLength(3L << 30); // 3 GB, sparse
		}
		// Registers fixed block counts for the data directory, so the free-space line in tv_size
		// has known figures.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 400);
		MainTabActivity main = (MainTabActivity) Settle.launch();
		((RadioButton) main.findViewById(R.id.tab_rb_d)).performClick();
		Settle.settle(300);
		main.findViewById(R.id.rl_local).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(LocalFileAct.class.getName(), open.getComponent().getClassName());
		LocalFileAct act = Robolectric.buildActivity(LocalFileAct.class, open).setup().get();
		Settle.settle(300);

		assertTrue(text(act.findViewById(R.id.tv_size)).startsWith("   手机存储：可用1.6"));
		ListView lv = (ListView) act.findViewById(R.id.lv_list);
		// Three rows come from placeVideos and three from the files added above.
		assertEquals(6, lv.getCount());
		View row = lv.getAdapter().getView(rowOf(lv, "长片"), null, lv);
		assertEquals("1.5M", text(row.findViewById(R.id.tv_local_size)));
		assertEquals("时长:2666:40", text(row.findViewById(R.id.tv_local_time)));
		assertEquals("3072M", text(lv.getAdapter().getView(rowOf(lv, "大片"), null, lv).findViewById(R.id.tv_local_size)));

		// a "#" in a file's name is no backup address: the player gets the whole path
		int pos = rowOf(lv, "片段#2");
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		Intent play = played(act, "片段#2");
		// The whole path, "#2" included, reaches the player as its url.
		assertEquals(new File(dir, "片段#2.mp4").getPath(), play.getStringExtra("url"));
		VideoViewDemo player = Robolectric.buildActivity(VideoViewDemo.class, play).setup().get();
		assertFalse(player.isFinishing());
		assertEquals(play.getStringExtra("url"), shadowOf((android.widget.VideoView) player.findViewById(R.id.vv_player)).getVideoPath());
	}

	@Test
	public void longPressRenamesAndDeletesButRefusesTakenOrBadNames() throws Exception {
		DeviceMediaStore.install();
		File dir = DeviceMediaStore.placeVideos().get(0).getParentFile();
		LocalFileAct act = Robolectric.buildActivity(LocalFileAct.class).setup().get();
		Settle.settle(300);
		ListView lv = (ListView) act.findViewById(R.id.lv_list);

		// A name already taken is refused by toast before any confirmation, so no confirm step is
		// asked for.
		rename(lv, "cat", "海边日落.mp4", false);
		assertEquals("指定文件'海边日落.mp4'与现有文件重名,请指定另一名称!", getTextOfLatestToast());
		// A name containing ':' is refused after confirmation, and the original file stays.
		rename(lv, "cat", "猫:咪.3gp", true);
		assertEquals("请输入正确的格式(不包含//)!", getTextOfLatestToast());
		assertTrue(new File(dir, "cat.3gp").exists());
		rename(lv, "cat", "小猫.3gp", true);
		assertEquals("已修改!", getTextOfLatestToast());
		assertFalse(new File(dir, "cat.3gp").exists());
		// After a valid rename the file has moved and the row's "url" points at the new path.
		assertEquals(new File(dir, "小猫.3gp").getPath(), ((Map<?, ?>) lv.getAdapter().getItem(rowOf(lv, "小猫.3gp"))).get("url"));

		longPress(lv, "城市夜景");
		// Item 1 of the long-press menu deletes; item 0 renames.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Settle.settle(200);
		assertEquals("删除成功", getTextOfLatestToast());
		assertFalse(new File(dir, "城市夜景.mp4").exists());
		assertEquals(-1, rowOf(lv, "城市夜景"));
	}

	@Test
	public void localHomeReloadsOnTheRefreshMenuItem() throws Exception {
		// isShowTv is static and shared by every test, so the finally block restores the default.
		// While it is off, the main tab hosts the local list directly.
		App.isShowTv = false;
		try {
			DeviceMediaStore.install();
			DeviceMediaStore.placeVideos();
			MainTabActivity main = (MainTabActivity) Settle.launch();
			assertEquals("本地视频", main.getActionBar().getTitle());
			ListView lv = (ListView) main.findViewById(R.id.lv_list);
			assertEquals(3, lv.getCount());
			DeviceMediaStore.placeVideo("新片.mp4", 30000);
			shadowOf(main).clickMenuItem(R.id.refresh);
			Settle.settle(300);
			assertEquals("刷新成功", getTextOfLatestToast());
			assertTrue(rowOf(lv, "新片") >= 0);
		} finally {
			App.isShowTv = true;
		}
	}

	@Test
	public void refreshReachesTheListEachTimeItsViewComesBackFromTheBackStack() throws Exception {
		DeviceMediaStore.install();
		DeviceMediaStore.placeVideos();
		LocalFileAct act = Robolectric.buildActivity(LocalFileAct.class).setup().get();
		Settle.settle(300);
		ListView lv = (ListView) act.findViewById(R.id.lv_list);
		FragmentManager fm = act.getSupportFragmentManager();
		// Each round puts an empty fragment over the list's container and pops it back, then adds
		// a file and broadcasts. The list captured at the start must still show the new row after
		// every pop.
		for (String name : new String[] {"新片", "又一新片"}) {
			fm.beginTransaction().replace(R.id.fl_local_content, new Fragment()).addToBackStack(null).commit();
			fm.executePendingTransactions();
			fm.popBackStackImmediate();
			DeviceMediaStore.placeVideo(name + ".mp4", 30000);
			act.sendBroadcast(new Intent(MainTabActivity.FILE_REFRESH_ACTION));
			Settle.settle(300);
			assertTrue(rowOf(lv, name) >= 0);
		}
	}

	private static void longPress(ListView lv, String title) {
		int pos = rowOf(lv, title);
		// Calls the listener directly with a view built by the adapter, passing the position as
		// the id too.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** Long press, "重命名", types the name, presses 确定 and, if asked, confirms. */
	private static void rename(ListView lv, String title, String name, boolean confirm) {
		longPress(lv, title);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Settle.settle(100);
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) box.findViewById(R.id.rename_edit)).setText(name);
		// Confirms the name typed into rename_edit.
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Settle.settle(100);
		// Only names that pass the first check raise the second confirmation dialog.
		if (confirm) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Settle.settle(100);
		}
	}

	private static int rowOf(ListView lv, String title) {
		for (int i = 0; i < lv.getCount(); i++) {
			// Compares against the map's "tilte" key as the adapter spells it; items without that
			// key never match, and -1 means no row.
			if (title.equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("tilte"))) {
				return i;
			}
		}
		return -1;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
