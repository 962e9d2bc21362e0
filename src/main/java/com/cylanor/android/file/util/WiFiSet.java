/*
 * Sets the system Wi-Fi sleep policy to never sleep and prints the stored value before and after
 * the write. Both reads fall back to the default policy when none is stored, and writing this
 * system setting needs permission to modify system settings.
 */
package com.cylanor.android.file.util;

import android.content.Context;
import android.provider.Settings;

public class WiFiSet {
	/**
	 * 设置wifi一直保持唤醒状态
	 */
	public static void setWifiNeverSleep(Context mContext) {
		int wifiSleepPolicy = Settings.System.getInt(
				mContext.getContentResolver(),
				Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
		System.out.println("---> 修改前的Wifi休眠策略值 WIFI_SLEEP_POLICY="
				+ wifiSleepPolicy);
		Settings.System.putInt(mContext.getContentResolver(),
				Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
		wifiSleepPolicy = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
		System.out.println("---> 修改后的Wifi休眠策略值 WIFI_SLEEP_POLICY="
				+ wifiSleepPolicy);
	}
}
