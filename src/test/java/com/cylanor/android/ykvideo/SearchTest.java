/*
 * Follows the search screen opened from the home tab's search box, built on HomeTest's static
 * helpers and on Settle.settle for waiting. The first test goes through completions, the shows
 * list and its paging, and the video list with a failed page that a later scroll retries. It then
 * covers the quality dialog for download and play, and a new search that restarts paging. The
 * second test checks the answers for a key with no results, for both kinds. System properties read
 * by StubServer switch its answers; each is cleared in a finally so later requests are unaffected.
 */
package com.cylanor.android.ykvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.cylanor.download.DownloadMovieItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.Arrays;

import static com.cylanor.android.fragment.HomeTest.*;
import static com.cylanor.android.ykvideo.Settle.settle;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.*;
import static org.robolectric.Shadows.shadowOf;

/** The search (SearchVideoActivity) opened from the home's search box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SearchTest {

	/**
	 * Shared step for the quality dialog: checks its three items, picks one by index (0 to 2) and
	 * waits for the request that follows.
	 */
	static void quality(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[标清, 高清, 超清]", Arrays.toString(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(which);
		settle(1500);
	}

	@Test
	public void completionsShowsVideoPagesPlayAndDownload() throws Exception {
		MainTabActivity main = launch();
		home(main, 2).findViewById(R.id.et_name).performClick();
		Activity search = start(next(main, SearchVideoActivity.class));
		EditText box = (EditText) search.findViewById(R.id.et_name);
		box.setText("山");
		settle(1500);
		ListView keys = (ListView) search.findViewById(R.id.lv_key);
		// Typing 山 yields two completions; clicking position 1 fills the box and hides the list.
		assertEquals(2, keys.getCount());
		keys.performItemClick(keys.getChildAt(1), 1, 1);
		settle(2000);
		// Text and visibility are joined into one string, so a single assertion checks both: 山村教师
		// followed by the int value of View.GONE.
		assertEquals("山村教师" + View.GONE, box.getText().toString() + keys.getVisibility());
		ListView shows = (ListView) search.findViewById(R.id.lv_jiemu);
		assertEquals(1, rows(shows));
		assertEquals("8.8分", text(shows.getChildAt(0), R.id.tv_scroe));
		shows.performItemClick(shows.getChildAt(0), 0, 0);
		Intent show = next(search, YouKuVideoInfoActivity.class);
		assertEquals("s142", show.getStringExtra("id"));
		// start runs the details activity, whose release time line must begin with the show's
		// date.
		assertTrue(text(start(show), R.id.tv_time).startsWith("上映时间：2012-09-10"));

		// 25 shows: the footer stays on page 1, the scroll loads page 2 and the footer goes
		System.setProperty("stubserver.moreShows", "search_shows.tsv");
		try {
			box.setText("追光");
			search.findViewById(R.id.btn_search).performClick();
			settle(2000);
			assertEquals(20, rows(shows));
			scrollToEnd(shows);
			assertEquals(25, rows(shows));
			assertEquals(0, shows.getFooterViewsCount());
		} finally {
			System.clearProperty("stubserver.moreShows");
		}

		search.findViewById(R.id.rb_play_video).performClick();
		box.setText("山");
		search.findViewById(R.id.btn_search).performClick();
		settle(2000);
		ListView videos = (ListView) search.findViewById(R.id.lv_video);
		assertEquals(20, rows(videos));
		// the footer row opens nothing; a page that fails is asked for again by the next scroll
		videos.performItemClick(videos.getAdapter().getView(20, null, videos), 20, 20);
		// Page 2 fails while the property is set, so the list stays at 20. Later scrolls then load
		// page 2 (40 rows) and page 3 with the last row (41), and the footer goes.
		System.setProperty("stubserver.failVideoPage", "2");
		try {
			scrollToEnd(videos);
		} finally {
			System.clearProperty("stubserver.failVideoPage");
		}
		assertEquals(20, rows(videos));
		scrollToEnd(videos);
		assertEquals(40, rows(videos));
		scrollToEnd(videos);
		// 山河家书's 40 episodes and 山村教师
		assertEquals(41, rows(videos));
		assertEquals(0, videos.getFooterViewsCount());

		videos.setSelection(0);
		settle(300);
		View first = videos.getChildAt(0);
		first.findViewById(R.id.tv_down).performClick();
		// Index 2 picks 超清; the download service intent carries a DownloadMovieItem with that
		// quality's address and the episode name.
		quality(2);
		DownloadMovieItem item = (DownloadMovieItem) shadowOf(search).getNextStartedService().getSerializableExtra("downloadurl");
		assertEquals("http://media.example/down/s201v1_super.mp4 山河家书 第1集", item.getDownloadUrl() + " " + item.getMovieName());

		// the address to resolve with comes from the play modes a details page shows
		videos.performItemClick(first, 0, 0);
		// Before any details page has been shown, resolving fails with 地址解析失败. Opening show 0's
		// episode from the home tab supplies the play modes, and then the same click starts
		// VideoViewDemo.
		quality(1);
		assertEquals("地址解析失败", getTextOfLatestToast());
		home(main, 0);
		VideoInfoTest.episode(VideoInfoTest.openShow(main, 0), 0).dismiss();
		videos.performItemClick(first, 0, 0);
		quality(1);
		Intent play = next(search, VideoViewDemo.class);
		assertEquals("http://media.example/video/s201v1.mp4 山河家书 第1集", play.getStringExtra("url") + " " + play.getStringExtra("filename"));
		// an address with an escaped character in it resolves as well
		App.setYKLOCALPLAY(search, "http://config.example/JieXi?from=a%2Fb&vid=");
		videos.performItemClick(first, 0, 0);
		quality(1);
		assertEquals("http://media.example/video/s201v1.mp4", next(search, VideoViewDemo.class).getStringExtra("url"));

		// a new search starts from page 1; its 9 videos fit on it, so no footer
		box.setText("青春");
		search.findViewById(R.id.btn_search).performClick();
		settle(2000);
		assertEquals(9, rows(videos));
		assertEquals(0, videos.getFooterViewsCount());
	}

	@Test
	public void aKeyWithoutResultsSaysSoForShowsAndVideos() throws Exception {
		stubserver.StubServer.start();
		// The key extra starts a search on create; with no shows found, tv_attention shows the
		// failure text.
		Activity search = start(to(SearchVideoActivity.class).putExtra("key", "无此节目"));
		assertTrue(text(search, R.id.tv_attention).startsWith("数据加载失败，请重新点击搜索"));
		EditText box = (EditText) search.findViewById(R.id.et_name);
		box.setText("无此词");
		search.findViewById(R.id.btn_search).performClick();
		settle(1500);
		// Clicking the attention text opens a view intent whose data is the web search address
		// with the new key percent-encoded.
		search.findViewById(R.id.tv_attention).performClick();
		assertEquals("http://www.soku.com/m/y/video?q=" + Uri.encode("无此词"), shadowOf(search).getNextStartedActivity().getDataString());

		// A video search with no results toasts 暂无数据.
		search.findViewById(R.id.rb_play_video).performClick();
		search.findViewById(R.id.btn_search).performClick();
		settle(1500);
		assertEquals("暂无数据", getTextOfLatestToast());
	}
}
