/*
 * Builds a category screen from the VIDEOTYPE and CATEGROYNAME extras: the type picks one title
 * array, and a ViewPager then shows one FrgVideoCategroy page per title, each created with the
 * type and its page index. The up arrow finishes the screen.
 */
package com.cylanor.android.ykvideo;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.cylanor.android.file.util.StatusBarUtils;
import com.cylanor.qnbfq.fragment.FrgVideoCategroy;

/**
 * 频道分类：extras VIDEOTYPE（0 电影，1 电视剧，2 综艺，3 动漫）和 CATEGROYNAME（标题）。
 * 每个筛选项一页 FrgVideoCategroy：电影按类型（genre）筛选，其余按地区（area）；
 * *_E 数组是请求用的值（"" 表示全部），同名无 _E 的数组是显示的标题。
 */
public class CategroyActivity extends FragmentActivity {

	/**
	 * Each display array and its _E partner are parallel: the same index gives the tab title and
	 * its request value, so both must keep the same length and order.
	 */
	public static final String[] DYTITLES = {"全部", "动作", "喜剧", "爱情", "科幻", "悬疑", "剧情", "战争", "动画"};
	public static final String[] DYTITLES_E = {"", "动作", "喜剧", "爱情", "科幻", "悬疑", "剧情", "战争", "动画"};
	public static final String[] DSJTITLES = {"全部", "大陆", "香港", "台湾", "韩国", "美国", "日本"};
	public static final String[] DSJTITLES_E = {"", "大陆", "香港", "台湾", "韩国", "美国", "日本"};
	public static final String[] ZYTITLES = {"全部", "大陆", "香港", "台湾", "韩国"};
	public static final String[] ZYTITLES_E = {"", "大陆", "香港", "台湾", "韩国"};
	public static final String[] DMTITLES = {"全部", "大陆", "日本", "美国"};
	public static final String[] DMTITLES_E = {"", "大陆", "日本", "美国"};

	private int videoType;
	private String[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setWindowStatusBarColor(this, R.color.top_bg);
		setContentView(R.layout.core_act_categroy);

		// A missing extra gives 0, the movie list.
		videoType = getIntent().getIntExtra("VIDEOTYPE", 0);
		String name = getIntent().getStringExtra("CATEGROYNAME");
		// Any value other than 1, 2 or 3, including 0, falls through to the movie titles.
		switch (videoType) {
			case 1:
				titles = DSJTITLES;
				break;
			case 2:
				titles = ZYTITLES;
				break;
			case 3:
				titles = DMTITLES;
				break;
			default:
				titles = DYTITLES;
				break;
		}

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(name);

		ViewPager viewPager = (ViewPager) findViewById(R.id.categroy_pager);
		// titles is set above before the adapter is attached, because getCount and getPageTitle
		// read it.
		viewPager.setAdapter(new CategroyPagerAdapter(getSupportFragmentManager()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class CategroyPagerAdapter extends FragmentPagerAdapter {

		CategroyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only the first time a page is needed; the page index
			// is the same index used into titles.
			return FrgVideoCategroy.newInstance(videoType, position);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
