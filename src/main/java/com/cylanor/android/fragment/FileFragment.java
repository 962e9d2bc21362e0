/*
 * A Fragment whose only added method answers key presses with false, leaving them to its host.
 */
package com.cylanor.android.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * 文件页：MainTabActivity 先把返回键交给它；它没有自己可退的内容，返回 false，由 MainTabActivity 处理。
 */
public class FileFragment extends Fragment {

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
