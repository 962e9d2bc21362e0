/*
 * Holds the SharedPreferences and editor that a subclass supplies in initView, and reads string
 * settings from them. For the download-folder key it fills in a default path, stores it, and makes
 * sure the folder exists.
 */
package com.cylanor.download;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;

import com.cylanor.android.file.util.Util;
import com.cylanor.android.ykvideo.App;

import java.io.File;

/**
 * 带配置文件的 Activity 基类。子类在 initView 中设置 SharedPreferences（setSp）、edit 和 App。
 */
public abstract class BaseActivity extends Activity {
	/** 配置项：下载文件夹 */
	public static final String CACHE_DIR = "cacheDir";

	private SharedPreferences sp;
	protected SharedPreferences.Editor edit;
	private App myApp;

	/**
	 * 初始化 sp、edit 和 App
	 */
	public abstract void initView();

	public SharedPreferences getSp() {
		return sp;
	}

	public void setSp(SharedPreferences sp) {
		this.sp = sp;
	}

	public void setMyApp(App myApp) {
		this.myApp = myApp;
	}

	/**
	 * 读取配置文件中的值。"cacheDir" 未配置时为 SD 卡上应用目录下的 download 文件夹，
	 * 不存在则创建，并写入配置文件。
	 */
	public String getStringValueByConfigFile(String key) {
		String value = sp.getString(key, "");
		if (key.equals(CACHE_DIR)) {
			if (value.equals("")) {
				value = new File(Environment.getExternalStorageDirectory(), Util.dir
						+ "/download").getPath();
				edit.putString(key, value);
				edit.commit();
			}
			// Runs for a stored path too, so a folder deleted after it was configured is recreated
			// on the next read.
			File dir = new File(value);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return value;
	}
}
