/*
 * Hosts one child Fragment in its home_content container and forwards becoming visible to that
 * child when it is the online home page.
 */
package com.cylanor.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.R;
import com.cylanor.qnbfq.fragment.FrgYKHome;

/**
 * 首页标签：在线版（App.isShowTv）放 FrgYKHome，否则放本地视频列表 VideoFileFragment
 * （菜单“刷新”发出的 FILE_REFRESH_ACTION 广播由它自己接收）。
 */
public class FrgHome extends Fragment {

	private View rootView;
	private Fragment content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across onCreateView calls, so the same layout and child container
		// are reused when the view is created again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.core_frg_home, container, false);
		}
		// Looks for an existing child first, so a recreated view or restored state does not add a
		// second child.
		content = getChildFragmentManager().findFragmentById(R.id.home_content);
		if (content == null) {
			content = App.isShowTv ? new FrgYKHome() : new VideoFileFragment();
			getChildFragmentManager().beginTransaction()
					.add(R.id.home_content, content).commit();
		}
		// A kept root view may still be attached to its old container. It is detached first, since
		// a view that has a parent cannot be added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// 切换底部标签回到首页时，让在线首页重新核对它的页面
		if (!hidden && content instanceof FrgYKHome) {
			((FrgYKHome) content).onTabShown();
		}
	}
}
