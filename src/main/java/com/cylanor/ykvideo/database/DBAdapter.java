/*
 * Moves saved video browsing-history and favourites records from an older SQLite file, lgy.db,
 * into the xUtils database that App.getDataBase returns, and wraps that database in static query
 * and delete helpers. convertDbToDbUtils opens the old file through the private DatabaseHelper and
 * reads both legacy tables into VideoHListBean and VideoCListBean lists with the two read methods.
 * It saves them through xUtils and then deletes the old file. The remaining methods match rows by
 * the videoid column and log or swallow DbException rather than throwing, reporting failure
 * through return values or empty lists.
 */
package com.cylanor.ykvideo.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cylanor.android.ykvideo.App;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

	/**
	 * Legacy table names, spelled as stored in lgy.db; both the create statements and the read
	 * queries use these constants, so changing one would stop old rows from being found.
	 */
	private static final String VIDEO_HISTORY_TABLE_NAME = "video_list_histroy";
	private static final String VIDEO_COLLECT_TABLE_NAME = "video_list_collect";

	/**
	 * The two schemas differ only in table name; the read methods name their columns explicitly,
	 * so column order here does not affect how cursor indexes map to bean fields.
	 */
	private final static String TABLE_HISTORY_VIDEOLIST_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ VIDEO_HISTORY_TABLE_NAME
			+ " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "videoid TEXT,"
			+ "name TEXT,"
			+ "link TEXT,"
			+ "play_link TEXT,"
			+ "poster TEXT,"
			+ "thumbnail TEXT,"
			+ "streamtypes TEXT,"
			+ "episode_count TEXT,"
			+ "episode_updated TEXT,"
			+ "view_count TEXT,"
			+ "score TEXT,"
			+ "paid TEXT,"
			+ "released TEXT,"
			+ "published TEXT,"
			+ "video_type INTEGER,"
			+ "playFlag INTEGER,"
			+ "creatTime TEXT);";

	private final static String TABLE_COLLECT_VIDEOLIST_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ VIDEO_COLLECT_TABLE_NAME
			+ " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "videoid TEXT,"
			+ "name TEXT,"
			+ "link TEXT,"
			+ "play_link TEXT,"
			+ "poster TEXT,"
			+ "thumbnail TEXT,"
			+ "streamtypes TEXT,"
			+ "episode_count TEXT,"
			+ "episode_updated TEXT,"
			+ "view_count TEXT,"
			+ "score TEXT,"
			+ "paid TEXT,"
			+ "released TEXT,"
			+ "published TEXT,"
			+ "video_type INTEGER,"
			+ "playFlag INTEGER,"
			+ "creatTime TEXT);";

	// 原始android数据库->xUtils
	public static void convertDbToDbUtils(Context context) {
		// Runs only when lgy.db exists in the database path, and does nothing otherwise.
		boolean isDbExit = context.getDatabasePath("lgy.db").exists();
		// The helper is built on the application context so it is not tied to the lifetime of the
		// caller's context.
		if (isDbExit) {
			DatabaseHelper sql_Helper = new DatabaseHelper(
					context.getApplicationContext());
			List<VideoHListBean> historyList = readHistoryVideo(sql_Helper);
			// Each list is saved only when non-empty, and each save has its own try, so a failure
			// saving history still lets favourites be copied.
			if (historyList.size() > 0) {
				try {
					App.getDataBase(context).saveAll(historyList);
				} catch (DbException e) {
					Log.e("convertOldDb->VideoListBean", e.toString());
				}
			}

			List<VideoCListBean> collectList = readCollectVideo(sql_Helper);
			if (collectList.size() > 0) {
				try {
					App.getDataBase(context).saveAll(collectList);
				} catch (DbException e) {
					Log.e("convertOldDb->VideoListBean", e.toString());
				}
			}

			// The helper is closed before the file is deleted so no open connection still holds
			// lgy.db; deletion happens after both save attempts whether or not either one threw.
			sql_Helper.close();
			context.getDatabasePath("lgy.db").delete();
		}
	}

	/**
	 * Reads every row of the legacy history table into new beans, returning an empty list when the
	 * table has no rows.
	 */
	private static List<VideoHListBean> readHistoryVideo(
			DatabaseHelper sql_Helper) {
		Cursor cursor = null;
		List<VideoHListBean> datas = new ArrayList<VideoHListBean>();
		try {
			// Null selection, grouping and ordering arguments select all rows in storage order.
			cursor = sql_Helper.getReadableDatabase().query(
					VIDEO_HISTORY_TABLE_NAME,
					new String[] { "videoid", "name", "link", "play_link",
							"poster", "thumbnail", "streamtypes",
							"episode_count", "episode_updated", "view_count",
							"score", "paid", "released", "published",
							"video_type", "playFlag", "creatTime" }, null,
					null, null, null, null);

			while (cursor.moveToNext()) {
				VideoHListBean data = new VideoHListBean();
				// Cursor indexes follow the projection array above: index 0 is videoid, and so on
				// through 16 for creatTime; video_type and playFlag at 14 and 15 are the only
				// integer reads.
				data.setVideoid(cursor.getString(0));
				data.setName(cursor.getString(1));
				data.setLink(cursor.getString(2));
				data.setPlay_link(cursor.getString(3));
				data.setPoster(cursor.getString(4));
				data.setThumbnail(cursor.getString(5));
				data.setStreamtypes(cursor.getString(6));
				data.setEpisode_count(cursor.getString(7));
				data.setEpisode_updated(cursor.getString(8));
				data.setView_count(cursor.getString(9));
				data.setScore(cursor.getString(10));

				data.setPaid(cursor.getString(11));
				data.setReleased(cursor.getString(12));
				data.setPublished(cursor.getString(13));
				data.setVideo_type(cursor.getInt(14));
				data.setPlayFlag(cursor.getInt(15));
				data.setCreatTime(cursor.getString(16));
				datas.add(data);
			}

		} finally {
			// If query throws, cursor is still null, so this check keeps the finally block from
			// throwing over the original error.
			if (cursor != null) {
				cursor.close();
			}
		}

		return datas;
	}

	/**
	 * Same mapping as readHistoryVideo, applied to the legacy favourites table and producing
	 * VideoCListBean objects.
	 */
	private static List<VideoCListBean> readCollectVideo(
			DatabaseHelper sql_Helper) {
		Cursor cursor = null;
		List<VideoCListBean> datas = new ArrayList<VideoCListBean>();
		try {
			cursor = sql_Helper.getReadableDatabase().query(
					VIDEO_COLLECT_TABLE_NAME,
					new String[] { "videoid", "name", "link", "play_link",
							"poster", "thumbnail", "streamtypes",
							"episode_count", "episode_updated", "view_count",
							"score", "paid", "released", "published",
							"video_type", "playFlag", "creatTime" }, null,
					null, null, null, null);

			while (cursor.moveToNext()) {
				VideoCListBean data = new VideoCListBean();
				data.setVideoid(cursor.getString(0));
				data.setName(cursor.getString(1));
				data.setLink(cursor.getString(2));
				data.setPlay_link(cursor.getString(3));
				data.setPoster(cursor.getString(4));
				data.setThumbnail(cursor.getString(5));
				data.setStreamtypes(cursor.getString(6));
				data.setEpisode_count(cursor.getString(7));
				data.setEpisode_updated(cursor.getString(8));
				data.setView_count(cursor.getString(9));
				data.setScore(cursor.getString(10));

				data.setPaid(cursor.getString(11));
				data.setReleased(cursor.getString(12));
				data.setPublished(cursor.getString(13));
				data.setVideo_type(cursor.getInt(14));
				data.setPlayFlag(cursor.getInt(15));
				data.setCreatTime(cursor.getString(16));
				datas.add(data);
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return datas;
	}

	/*********************** xUtils ****************************************/

	/**
	 * 获取浏览历史列表信息
	 * 
	 * @return
	 */
	public static List<VideoHListBean> getVideoHListDatas(Context context) {
		List<VideoHListBean> list = null;
		try {
			// Passing true for orderBy requests descending order by creatTime.
			list = App.getDataBase(context).findAll(
					Selector.from(VideoHListBean.class).orderBy("creatTime",
							true));
		} catch (DbException e) {
			Log.i("DB", e.toString());
		}

		// A DbException or a null result both end here, so callers always get a list, empty when
		// nothing could be read.
		if (list == null) {
			list = new ArrayList<VideoHListBean>();
		}

		return list;
	}

	/**
	 * 获取收藏列表信息
	 * 
	 * @return
	 */
	public static List<VideoCListBean> getVideoCListDatas(Context context) {
		List<VideoCListBean> list = null;
		try {
			list = App.getDataBase(context).findAll(
					Selector.from(VideoCListBean.class).orderBy("creatTime",
							true));
		} catch (DbException e) {
			Log.i("DB", e.toString());
		}

		if (list == null) {
			list = new ArrayList<VideoCListBean>();
		}
		return list;
	}

	/**
	 * 删除播放记录
	 * 
	 * @param data
	 */
	public static int delVideoHListBean(Context context, VideoHListBean data) {
		// Returns 1 after a delete that did not throw, whether or not any row matched, and -1 on
		// DbException; every row with the same videoid is removed, and data must be non-null.
		int i = -1;
		try {
			App.getDataBase(context).delete(VideoHListBean.class,
					WhereBuilder.b("videoid", "=", data.getVideoid()));
			i = 1;
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}

		return i;
	}

	/**
	 * Clears history by dropping and recreating the bean table, so it exists again for later
	 * saves; the recreate runs even if the drop threw, and 1 is returned in every case.
	 */
	public static long delAllHistory(Context context) {
		try {
			App.getDataBase(context).dropTable(VideoHListBean.class);
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}
		try {
			App.getDataBase(context).createTableIfNotExist(VideoHListBean.class);
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}
		return 1;
	}

	/**
	 * 删除收藏播放记录
	 * 
	 * @param data
	 */
	public static long delVideoCListBean(Context context, VideoCListBean data) {
		// Same contract as delVideoCListBean's history counterpart: 1 when the delete ran without
		// error, -1 on DbException.
		long value = -1;

		try {
			App.getDataBase(context).delete(VideoCListBean.class,
					WhereBuilder.b("videoid", "=", data.getVideoid()));
			value = 1;
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}

		return value;
	}

	/**
	 * Same drop-then-recreate sequence as delAllHistory, applied to the favourites table, also
	 * returning 1 unconditionally.
	 */
	public static long delAllCollect(Context context) {
		try {
			App.getDataBase(context).dropTable(VideoCListBean.class);
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}
		try {
			App.getDataBase(context).createTableIfNotExist(VideoCListBean.class);
		} catch (DbException e) {
			Log.e("DB", e.toString());
		}
		return 1;
	}

	/**
	 * 判断是否有该收藏记录
	 * 
	 * @param videoid
	 */
	public static long isHasCData(Context context, String videoid) {
		// Returns 1 when at least one favourite has this videoid, and 0 when none does or the
		// lookup threw, so the two cases cannot be told apart.
		long value = 0;

		try {
			VideoCListBean olddata = App.getDataBase(context).findFirst(
					Selector.from(VideoCListBean.class).where("videoid", "=",
							videoid));
			if (olddata != null) {
				value = 1;
			}
		} catch (DbException e) {

		}

		return value;
	}

	/**
	 * 判断是否有该播放记录，有则更新
	 * 
	 * @param hData
	 */
	public static long isHasHData(Context context, VideoHListBean hData) {
		// On a match, every row with hData's videoid is overwritten with hData's fields and 1 is
		// returned; 0 means nothing was written, either because no row matched or because a
		// DbException occurred.
		long value = 0;

		try {
			VideoHListBean olddata = App.getDataBase(context).findFirst(
					Selector.from(VideoHListBean.class).where("videoid", "=",
							hData.getVideoid()));
			if (olddata != null) {
				App.getDataBase(context).update(hData,
						WhereBuilder.b("videoid", "=", hData.getVideoid()));
				value = 1;
			}
		} catch (DbException e) {

		}

		return value;
	}

	public static int getHistoryPlayFlag(Context context, String videoid) {
		// Yields the stored playFlag of the first matching history row; a missing row or a
		// DbException also gives 0, the same value as a stored flag of 0.
		int i = 0;
		try {
			VideoHListBean olddata = App.getDataBase(context).findFirst(
					Selector.from(VideoHListBean.class).where("videoid", "=",
							videoid));
			if (olddata != null) {
				i = olddata.getPlayFlag();
			}
		} catch (DbException e) {

		}

		return i;
	}

	/**
	 * Opens lgy.db at version 1 for the migration only.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "lgy.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// onCreate runs only when the file is newly created, so both legacy tables exist even
			// for an empty file, and the read queries do not fail on a missing table.
			try {
				db.execSQL(TABLE_HISTORY_VIDEOLIST_CREATE);
				db.execSQL(TABLE_COLLECT_VIDEOLIST_CREATE);
			} catch (Exception e) {
				Log.e("DB", e.toString());
			}
		}

		/**
		 * Left empty, so an existing file is read with whatever schema it already has.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
