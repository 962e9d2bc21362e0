/*
 * Builds the home tab's pager once and reuses its view tree whenever the fragment's view is
 * recreated. Page count and titles come from TITLES and TVTITLES plus an optional last page
 * controlled by showJll. After a tab change, onTabShown re-reads that switch and, if it flipped,
 * notifies the adapter, whose getItemPosition then drops the last page.
 */
package com.cylanor.qnbfq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylanor.android.fragment.FrgCategroy;
import com.cylanor.android.fragment.JllVideoFragment;
import com.cylanor.android.fragment.YouKuFrament;
import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.R;

/**
 * 在线首页：顶部标题栏加 ViewPager。页面依次为推荐（YouKuFrament）、分类（FrgCategroy）、
 * 热词（FrgKeywords）、各类电视频道（FrgTVCategroy），以及
 * App.getShowJllFrg 打开时最后的热门页（JllVideoFragment）。
 */
public class FrgYKHome extends Fragment {

	/** 底部标签切换时由 MainTabActivity 置为 true；首页再次显示时据此重新核对热门页 */
	public static boolean ISTAB = false;

	/**
	 * Positions 0 to 2 map to fixed fragments in getItem, so these three titles must stay in that
	 * order.
	 */
	private static final String[] TITLES = {"推荐", "分类", "热词"};
	/** 电视频道页，位置即请求的类型：0 央视，1 卫视，2 地方台 */
	private static final String[] TVTITLES = {"央视", "卫视", "地方台"};
	private static final String JLLTITLE = "热门";

	private View rootView;
	private ViewPager viewPager;
	private HomePagerAdapter adapter;
	private boolean showJll;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once; later calls return the same tree, detached from its old
		// parent since a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.core_frg_ykhome, container, false);
			viewPager = (ViewPager) rootView.findViewById(R.id.ykhome_pager);
			showJll = App.getShowJllFrg(getActivity());
			adapter = new HomePagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(adapter);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 切换标签回到首页时调用：热门页开关可能已被版本信息改过，按它加上或去掉热门页。
	 */
	public void onTabShown() {
		// ISTAB makes the check run once per tab switch, and the adapter exists only after the
		// view was first created.
		if (!ISTAB || adapter == null) {
			return;
		}
		ISTAB = false;
		boolean show = App.getShowJllFrg(getActivity());
		if (show != showJll) {
			showJll = show;
			adapter.notifyDataSetChanged();
		}
	}

	private class HomePagerAdapter extends FragmentPagerAdapter {

		HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return new YouKuFrament();
				case 1:
					return new FrgCategroy();
				case 2:
					return new FrgKeywords();
				default:
					// Positions 3 to 5 give channel types 0 to 2; position 6, present only when
					// showJll is true, gives the last page.
					int tv = position - TITLES.length;
					if (tv < TVTITLES.length) {
						return FrgTVCategroy.newTInstance(tv);
					}
					return new JllVideoFragment();
			}
		}

		@Override
		public int getCount() {
			// Six pages, or seven with the last page switched on.
			return TITLES.length + TVTITLES.length + (showJll ? 1 : 0);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position < TITLES.length) {
				return TITLES[position];
			}
			int tv = position - TITLES.length;
			return tv < TVTITLES.length ? TVTITLES[tv] : JLLTITLE;
		}

		@Override
		public int getItemPosition(Object object) {
			// 热门页被关掉时让 ViewPager 移除它，其余页位置不变
			if (object instanceof JllVideoFragment && !showJll) {
				return PagerAdapter.POSITION_NONE;
			}
			return PagerAdapter.POSITION_UNCHANGED;
		}
	}
}
