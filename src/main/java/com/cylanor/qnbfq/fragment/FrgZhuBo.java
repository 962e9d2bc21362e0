/*
 * Shows one pager page per entry of DYTITLES, building each page from one of two fragment classes
 * chosen by position. The inflated view is kept for reuse when the fragment's view is recreated.
 */
package com.cylanor.qnbfq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylanor.android.ykvideo.R;

/**
 * 主播标签：每个分类一页，标题取 DYTITLES，页面用 DYTITLES_E 中同位置的分类名请求列表。
 * 位置小于 XM_START 的页用 FrgZhuboVideoCategroy，其余用 FrgZhuboXMCategroy（熊猫直播）。
 */
public class FrgZhuBo extends Fragment {

	public static final String[] DYTITLES = {"英雄联盟", "DOTA2", "炉石传说", "英雄联盟(熊猫)", "DOTA2(熊猫)", "炉石传说(熊猫)"};
	/**
	 * Parallel to DYTITLES; getCount and the titles use only DYTITLES, so both arrays need the
	 * same length, six.
	 */
	public static final String[] DYTITLES_E = {"lol", "dota2", "hearthstone", "lol", "dota2", "hearthstone"};
	/** 从这个位置起的页由熊猫直播源提供 */
	private static final int XM_START = 3;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.core_frg_zhubo, container, false);
			ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.zhubo_pager);
			viewPager.setAdapter(new ZhuboPagerAdapter(getChildFragmentManager()));
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private class ZhuboPagerAdapter extends FragmentPagerAdapter {

		ZhuboPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions 0 to 2 go to the first class and 3 to 5 to the second. Each page gets its
			// own pager position, not an index counted per class.
			if (position < XM_START) {
				return FrgZhuboVideoCategroy.newInstance(position);
			}
			return FrgZhuboXMCategroy.newInstance(position);
		}

		@Override
		public int getCount() {
			return DYTITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return DYTITLES[position];
		}
	}
}
