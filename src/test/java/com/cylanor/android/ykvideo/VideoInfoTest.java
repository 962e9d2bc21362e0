/*
 * Drives the show details screen and the player under Robolectric by chaining three helpers:
 * openShow clicks a row of the first home page and builds the activity that click asked for,
 * episode taps a grid cell and checks the play-mode dialog, and play picks a mode and runs the
 * looper. Each later assert reads what the last click started, wrote to the database or toasted,
 * so a play call needs a details activity built first. The player tests build VideoViewDemo from
 * hand-made intents and call the ShadowVideoView listeners themselves, because no media engine
 * runs.
 */
package com.cylanor.android.ykvideo;

import android.app.*;
import android.content.*;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.cylanor.download.*;
import com.cylanor.ykvideo.database.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.cylanor.android.fragment.HomeTest.*;
import static com.cylanor.android.ykvideo.Settle.settle;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.*;
import static org.robolectric.Shadows.shadowOf;

/** The show details (YouKuVideoInfoActivity) opened from the home list, and the player (VideoViewDemo). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class VideoInfoTest {

	/**
	 * `row` is a child index, so it must point at a row the list has already laid out; getChildAt
	 * counts only laid-out children.
	 */
	static YouKuVideoInfoActivity openShow(MainTabActivity main, int row) throws Exception {
		ListView all = (ListView) page((ViewPager) main.findViewById(R.id.vPager), 0).findViewById(R.id.lv_videolist);
		all.performItemClick(all.getChildAt(row), row, row);
		// next returns the intent the click started, and start builds it into the details activity
		// that the caller then works on.
		return (YouKuVideoInfoActivity) start(next(main, YouKuVideoInfoActivity.class));
	}

	/**
	 * `episode` is a cell position in the grid, not an episode number. The dialog offers local
	 * parse, web page and browser playback in that order, and callers pick a mode by that index.
	 */
	static AlertDialog episode(Activity info, int episode) {
		((GridView) info.findViewById(R.id.gridview)).getChildAt(episode).findViewById(R.id.tv_juji).performClick();
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[本地解析播放, 网页播放, 浏览器播放]", Arrays.toString(shadowOf(modes).getItems()));
		return modes;
	}

	static void play(Activity info, int episode, int mode) {
		// Mode 0 leads to VideoViewDemo, mode 1 to WebViewPlayActivity and mode 2 to an intent
		// carrying a data address. The 1.5 s settle lets the work started by the choice finish
		// before the caller reads what was started.
		shadowOf(episode(info, episode)).clickOnItem(mode);
		settle(1500);
	}

	@Test
	public void episodesPageAndTheLocalModePlaysOneWithHistory() throws Exception {
		Activity info = openShow(launch(), 1);
		assertEquals("忍者少年 已更新150集/共150集", text(info, R.id.tv_title) + " " + text(info, R.id.tv_episode));
		assertTrue(text(info, R.id.tv_description).contains("《忍者少年》"));
		GridView episodes = (GridView) info.findViewById(R.id.gridview);
		// The grid first holds 100 episodes. The more button loads the other 50 of the 150 and
		// then hides itself.
		assertEquals(100, episodes.getCount());
		View more = info.findViewById(R.id.btn_more);
		more.performClick();
		settle(2000);
		assertEquals(150, episodes.getCount());
		assertEquals(View.GONE, more.getVisibility());

		// Cell 2 holds episode 148, so the grid lists the newest episode first: cell 0 is 150,
		// cell 1 is 149 and cell 2 is 148.
		play(info, 2, 0);
		Activity player = start(next(info, VideoViewDemo.class));
		assertEquals("忍者少年_148", text(player, R.id.tv_player_title));
		VideoView video = (VideoView) player.findViewById(R.id.vv_player);
		assertEquals("http://media.example/video/s402v148.mp4", shadowOf(video).getVideoPath());
		// The test calls the prepared listener itself, which is where the activity starts
		// playback.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		// After cell 2 is played the history flag for s402 is 2, and in the next test cell 1 gives
		// 1, so the flag holds the grid position of the last played cell.
		assertEquals(2, DBAdapter.getHistoryPlayFlag(player, "s402"));
	}

	@Test
	public void webModesCollectShareAndDownload() throws Exception {
		Activity info = openShow(launch(), 0);
		play(info, 1, 1);
		// Web mode wraps the show's episode page in the configured WebPlay address. For this show
		// cell 1 is episode 39 and cell 0 is episode 40.
		String page = "http://config.example/WebPlay?url=http://v.youku.com/v_show/id_s201v";
		assertEquals(page + "39.html", next(info, WebViewPlayActivity.class).getStringExtra("url"));
		assertEquals(1, DBAdapter.getHistoryPlayFlag(info, "s201"));
		play(info, 0, 2);
		// Browser mode sends the same wrapped address as the data of the started intent instead of
		// as an extra.
		assertEquals(page + "40.html", shadowOf(info).getNextStartedActivity().getDataString());

		View collect = info.findViewById(R.id.iv_collect);
		collect.performClick();
		assertEquals("收藏成功", getTextOfLatestToast());
		// A second tap does not collect the show twice: it toasts that the show is already
		// collected, and the list keeps one row.
		collect.performClick();
		assertEquals("该节目已经收藏", getTextOfLatestToast());
		assertEquals(1, DBAdapter.getVideoCListDatas(info).size());
		((ViewGroup) collect.getParent()).getChildAt(3).performClick(); // 分享
		// The chooser intent carries the actual send intent in EXTRA_INTENT.
		Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(info.getString(R.string.share_txt), share.getStringExtra(Intent.EXTRA_TEXT));

		// After the download label is tapped, the local mode on cell 0 queues episode 40 with
		// DownloadService. The item is passed as a serializable extra, and one notification is
		// posted.
		info.findViewById(R.id.tv_down).performClick();
		play(info, 0, 0);
		Intent queue = shadowOf(info).getNextStartedService();
		assertEquals(DownloadService.class.getName(), queue.getComponent().getClassName());
		DownloadMovieItem item = (DownloadMovieItem) queue.getSerializableExtra("downloadurl");
		assertEquals("http://media.example/video/s201v40.mp4 山河家书-40集", item.getDownloadUrl() + " " + item.getMovieName());
		assertEquals(1, shadowOf((NotificationManager) info.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		// The xzgl menu item leads to the download manager.
		shadowOf(info).clickMenuItem(R.id.xzgl);
		next(info, DownloadManagerActivity.class);
	}

	@Test
	public void aGoneShowShowsTheErrorTextWhichRetries() throws Exception {
		// No show exists for id s999, so the first load fails, the error text shows and a failure
		// toast appears.
		stubserver.StubServer.start();
		Activity info = start(to(YouKuVideoInfoActivity.class).putExtra("id", "s999"));
		View error = info.findViewById(R.id.tv_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("数据加载失败", getTextOfLatestToast());
		// Tapping the error text loads again. The retry fails too and adds exactly one toast to
		// the count taken before the tap.
		int toasts = shownToastCount();
		error.performClick();
		settle(2000);
		assertEquals(toasts + 1, shownToastCount());
	}

	@Test
	public void liveTvReconnectsAndFallsBackAndPickedVideosSendTheirCookie() throws Exception {
		// The url extra joins two live addresses with '#' and tv marks a live channel. The player
		// opens the first address and keeps the second as a fallback.
		Activity player = start(to(VideoViewDemo.class).putExtra("url", "http://media.example/a.m3u8#http://media.example/b.m3u8").putExtra("tv", true));
		ShadowVideoView engine = shadowOf((VideoView) player.findViewById(R.id.vv_player));
		View loading = player.findViewById(R.id.pb_player_loading);
		assertEquals("http://media.example/a.m3u8", engine.getVideoPath());
		engine.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, loading.getVisibility());
		// On a live channel, completion brings the loading spinner back instead of ending.
		engine.getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The first error switches to the second address. A second error, with no address left,
		// toasts the failure and finishes the activity.
		engine.getOnErrorListener().onError(null, 1, 0);
		assertEquals("http://media.example/b.m3u8", engine.getVideoPath());
		engine.getOnErrorListener().onError(null, 1, 0);
		assertEquals("播放失败", getTextOfLatestToast());
		assertTrue(player.isFinishing());

		player = start(to(VideoViewDemo.class).putExtra("jll", true).putExtra("cookie", "sid=7").putExtra("url", "http://media.example/m1.mp4"));
		// The jll player passes the cookie extra on as a Cookie request header. mHeaders is
		// private to VideoView, so reflection reads it, and the map prints as {Cookie=sid=7}.
		Field headers = VideoView.class.getDeclaredField("mHeaders");
		headers.setAccessible(true);
		assertEquals("{Cookie=sid=7}", String.valueOf(headers.get(player.findViewById(R.id.vv_player))));
	}
}
