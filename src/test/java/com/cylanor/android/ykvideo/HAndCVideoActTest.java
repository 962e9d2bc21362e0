/*
 * Tests HAndCVideoAct's history and collection lists. Rows are saved straight into App's database,
 * the screen is reached through the 我 tab's rows, and names() joins the hc_name text of the
 * populated rows. The tests check newest-first order, the intent an item opens, clearing all after
 * confirmation, and deleting one item by long press, each ending in the empty state.
 */
package com.cylanor.android.ykvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.ykvideo.database.VideoCListBean;
import com.cylanor.ykvideo.database.VideoHListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HAndCVideoActTest {

	/** Through the 我 tab's row. */
	private static Activity open(int row) throws Exception {
		// Goes through the real tab and row click, then builds the activity from the intent the
		// click started.
		MainTabActivity main = (MainTabActivity) Settle.launch();
		main.tab_rb_d.performClick();
		Settle.settle(300);
		main.fragments.get(3).getView().findViewById(row).performClick();
		return Robolectric.buildActivity(HAndCVideoAct.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		// populateItems creates the list's child rows without a layout pass, so getChildAt works
		// below.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(((TextView) list.getChildAt(i).findViewById(R.id.hc_name)).getText()).append(' ');
		}
		// Trimming drops the trailing space, so an empty list yields "".
		return sb.toString().trim();
	}

	/**
	 * The episode is stored as playFlag; 2 is shown as "看到第3集", so the displayed episode is
	 * playFlag + 1.
	 */
	private static VideoHListBean watched(String id, String name, String time, int episode) {
		VideoHListBean b = new VideoHListBean();
		b.setVideoid(id);
		b.setName(name);
		b.setCreatTime(time);
		b.setPlayFlag(episode);
		return b;
	}

	@Test
	public void historyListsNewestFirstOpensAnItemAndClearsAll() throws Exception {
		// Saved out of order, so the expected list shows the screen sorts by creatTime, newest
		// first.
		App.getDataBase(RuntimeEnvironment.getApplication()).saveAll(Arrays.asList(watched("s102", "星际归途", "2024-01-05 10:00", 0),
				watched("s105", "功夫厨神", "2024-03-01 09:00", 2), watched("s106", "深海迷踪", "2024-02-11 08:30", 1)));
		Activity act = open(R.id.rl_gkls);
		assertEquals("观看历史", act.getActionBar().getTitle());
		ListView list = (ListView) act.findViewById(R.id.hc_list);
		assertEquals("功夫厨神 深海迷踪 星际归途", names(list));
		assertEquals("看到第3集", ((TextView) list.getChildAt(0).findViewById(R.id.hc_info)).getText().toString());

		// Row 1 in sorted order is s106, which opens with headcurrIndex 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent info = shadowOf(act).getNextStartedActivity();
		assertEquals(YouKuVideoInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("s106", info.getStringExtra("id"));
		assertEquals("深海迷踪", info.getStringExtra("name"));
		assertEquals(0, info.getIntExtra("headcurrIndex", -1));

		// Clearing asks first; only the positive button empties the list, shows hc_empty and hides
		// the clear button.
		act.findViewById(R.id.hc_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Settle.settle(100);
		assertEquals("", names(list));
		assertEquals(View.VISIBLE, act.findViewById(R.id.hc_empty).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.hc_clear).getVisibility());
	}

	@Test
	public void collectionItemIsDeletedAndTheEmptyListSaysSo() throws Exception {
		VideoCListBean b = new VideoCListBean();
		b.setVideoid("s102");
		b.setName("星际归途");
		App.getDataBase(RuntimeEnvironment.getApplication()).saveOrUpdate(b);
		Activity act = open(R.id.rl_mdsc);
		ListView list = (ListView) act.findViewById(R.id.hc_list);
		assertEquals("星际归途", names(list));
		// Calls the long-press listener directly on the only row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除《星际归途》？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Settle.settle(100);
		assertEquals("", names(list));
		TextView empty = (TextView) act.findViewById(R.id.hc_empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("暂无收藏", empty.getText().toString());
	}
}
