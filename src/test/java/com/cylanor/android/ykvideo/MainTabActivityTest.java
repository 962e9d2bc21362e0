package com.cylanor.android.ykvideo;

import android.view.View;
import android.widget.RadioButton;

import com.cylanor.android.fragment.RadioFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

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
	}
}
