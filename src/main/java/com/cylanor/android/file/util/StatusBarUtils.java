/*
 * One static helper that colours an activity's status bar.
 */
package com.cylanor.android.file.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

	/**
	 * 把状态栏设为给定颜色资源（Android 5.0 起才能设置，更早的系统保持原样）。
	 */
	public static void setWindowStatusBarColor(Activity activity, int colorResId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// The window must draw system bar backgrounds for setStatusBarColor to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// colorResId is a color resource id, not a color value; it is looked up in the
			// activity's resources.
			window.setStatusBarColor(activity.getResources().getColor(colorResId));
		}
	}
}
