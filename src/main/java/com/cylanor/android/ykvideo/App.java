/*
 * Application class that starts a one-off move of old history and favourites into the xUtils
 * database on a background thread, hands out one DbUtils per application context, and wraps a
 * private SharedPreferences file with typed getters and setters for server switches, keys and
 * cached text. Each setter writes through with commit, so the value is on disk when it returns.
 */
package com.cylanor.android.ykvideo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.cylanor.ykvideo.database.DBAdapter;
import com.lidroid.xutils.DbUtils;

/**
 * 应用入口：保存服务器下发的开关和缓存（SharedPreferences），并提供唯一的 DbUtils。
 */
public class App extends Application {

	/** true：完整的在线版；false：首页只显示本地视频 */
	public static boolean isShowTv = true;

	/**
	 * Name of the preferences file used by every getter and setter below; changing it loses all
	 * stored values.
	 */
	private static final String PREFS = "app_config";
	private static final String DB_NAME = "ykvideo.db";

	/**
	 * Cached database and the application context it was built for; both are only written inside
	 * the synchronized getDataBase.
	 */
	private static DbUtils dataBase;
	private static Context dataBaseContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// 把旧版 lgy.db 中的历史和收藏搬到 DbUtils 数据库
		new Thread() {
			@Override
			public void run() {
				DBAdapter.convertDbToDbUtils(App.this);
			}
		}.start();
	}

	/**
	 * 每个应用只建一个 DbUtils。
	 */
	public static synchronized DbUtils getDataBase(Context context) {
		Context app = context.getApplicationContext();
		// The application context is normally the same object for the whole process, so the
		// database is built on the first call and reused after; a different context rebuilds it.
		if (dataBase == null || dataBaseContext != app) {
			dataBase = DbUtils.create(app, DB_NAME);
			dataBaseContext = app;
		}
		return dataBase;
	}

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 是否显示热门视频页 */
	public static boolean getShowJllFrg(Context context) {
		return sp(context).getBoolean("showJllFrg", false);
	}

	public static void setShowJllFrg(Context context, boolean show) {
		// commit writes synchronously and its success result is ignored.
		sp(context).edit().putBoolean("showJllFrg", show).commit();
	}

	/** 热门视频取地址用的 key */
	public static String getJllKey(Context context) {
		return sp(context).getString("jllKey", "");
	}

	public static void setJllKey(Context context, String key) {
		sp(context).edit().putString("jllKey", key).commit();
	}

	/** 分类页是否显示网站入口 */
	public static boolean getShowWZ(Context context) {
		return sp(context).getBoolean("showWZ", false);
	}

	public static void setShowWZ(Context context, boolean show) {
		sp(context).edit().putBoolean("showWZ", show).commit();
	}

	public static void setShowBTorBD(Context context, int value) {
		sp(context).edit().putInt("showBTorBD", value).commit();
	}

	/** 主播列表请求带的版本号 */
	public static String getZhuboVersion(Context context) {
		return sp(context).getString("zhuboVersion", "");
	}

	public static void setZhuboVersion(Context context, String version) {
		sp(context).edit().putString("zhuboVersion", version).commit();
	}

	/** 服务器下发的播放方式（原始文本） */
	public static String getYKPLAYMETH(Context context) {
		return sp(context).getString("ykPlayMeth", "");
	}

	public static void setYKPLAYMETH(Context context, String detail) {
		sp(context).edit().putString("ykPlayMeth", detail).commit();
	}

	/** 本地解析的地址 */
	public static String getYKLOCALPLAY(Context context) {
		return sp(context).getString("ykLocalPlay", "");
	}

	public static void setYKLOCALPLAY(Context context, String url) {
		sp(context).edit().putString("ykLocalPlay", url).commit();
	}

	/** 清晰度：1 标清，2 高清，3 超清 */
	public static int getQinXiDu(Context context) {
		// Defaults to 2 when the key was never stored.
		return sp(context).getInt("qinXiDu", 2);
	}

	/** 屏蔽的节目 id，形如 "id1,id2," */
	public static String getNOSHOWIDS(Context context) {
		return sp(context).getString("noShowIds", "");
	}

	public static void setNOSHOWIDS(Context context, String ids) {
		sp(context).edit().putString("noShowIds", ids).commit();
	}

	/** 热词的 json 缓存及其保存日期 */
	public static String getHotWords(Context context) {
		// Null, not an empty string, when nothing has been cached, so callers can tell a missing
		// cache from an empty one.
		return sp(context).getString("hotWords", null);
	}

	public static void setHotWords(Context context, String json) {
		sp(context).edit().putString("hotWords", json).commit();
	}

	public static String getHotWordsTime(Context context) {
		return sp(context).getString("hotWordsTime", null);
	}

	public static void setHotWordsTime(Context context, String time) {
		sp(context).edit().putString("hotWordsTime", time).commit();
	}

	/**
	 * 请求参数：应用版本（bb）和包名（bm），如 "&bb=1.0.0&bm=com.cylanor.android.ykvideo"。
	 */
	public static String getBBandBm(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the version lookup fails the version part is empty, giving for example "&bb=&bm="
		// followed by the package name.
		return "&bb=" + version + "&bm=" + context.getPackageName();
	}
}
