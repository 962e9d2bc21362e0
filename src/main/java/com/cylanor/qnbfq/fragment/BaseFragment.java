package com.cylanor.qnbfq.fragment;

import android.support.v4.app.Fragment;

/**
 * ViewPager 页的懒加载基类：页面对用户可见时 isVisible 为 true 并调用 lazyLoad，
 * 子类在 lazyLoad 里判断视图是否已建好、是否已加载过。
 */
public abstract class BaseFragment extends Fragment {

	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
