/*
 * Keeps one visible Fragment in a container and switches it when a child of a RadioGroup is
 * checked. The constructor adds Fragment 0 and registers itself as the group's listener.
 * onCheckedChanged turns the checked id into a child position and calls showTab. showTab hides the
 * current page and shows or adds the chosen one in one transaction, then records the new position
 * in currentTab. An optional extra listener hears each switch after showTab has run.
 */
package com.cylanor.android.adpater;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部 RadioGroup 的第 i 个按钮对应第 i 个 Fragment。切换时隐藏当前的、显示（第一次则添加）
 * 选中的，所以各页保留自己的状态。构造时显示第一个 Fragment。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	/**
	 * Position in fragments of the page now shown. It starts at 0 because the constructor adds
	 * fragments.get(0), and showTab hides whatever position it names.
	 */
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
							  int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// An empty fragments list makes get(0) throw here.
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();
		currentTab = 0;
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Matching goes by child position, so the group should hold only the tab buttons, in the
		// same order as fragments; a child position with no Fragment makes showTab's get throw.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	private void showTab(int index) {
		// Re-checking the page already shown does nothing, so no hide and show pair runs against
		// the same Fragment.
		if (index == currentTab) {
			return;
		}
		Fragment fragment = fragments.get(index);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.hide(fragments.get(currentTab));
		// isAdded tells a first visit from a return; adding a Fragment that is already added would
		// throw IllegalStateException.
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(fragmentContentId, fragment);
		}
		ft.commit();
		// Set right after commit, which runs later, so the next switch hides this index even if
		// the transaction has not run yet.
		currentTab = index;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换按钮后额外回调：checkedId 为按钮 id，index 为它在 RadioGroup 中的位置。
	 */
	public static interface OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
