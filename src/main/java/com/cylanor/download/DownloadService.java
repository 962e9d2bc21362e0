/*
 * Queues and performs downloads one after another. onStartCommand runs on the main thread and
 * stores the item as WAITING at once. The base class then hands the intent to a single worker
 * thread, where onHandleIntent reloads the row by url and streams the file to disk, saving state
 * and progress to the row and mirroring them in one notification. A deletion from the manager
 * reaches the running transfer through the static currentUrl and cancelled fields, which the loop
 * checks after each read.
 */
package com.cylanor.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cylanor.android.ykvideo.App;
import com.cylanor.android.ykvideo.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 视频下载服务。servicetype 99 把 extra "downloadurl" 中的 DownloadMovieItem 记入数据库（等待下载），
 * 然后按顺序逐个下载到 extra "cacheDir" 文件夹中；状态和进度写回数据库，下载管理页从数据库读取。
 */
public class DownloadService extends IntentService {
	public static final int NOTIFY_ID = 1233;
	/** 正在下载项的地址 */
	private static volatile String currentUrl;
	/** 正在下载的项已被删除 */
	private static volatile boolean cancelled;

	public DownloadService() {
		super("DownloadService");
	}

	/**
	 * 删除某项时调用：若它正在下载则停止下载
	 */
	public static void cancel(String url) {
		// A waiting item needs no flag: once its row is deleted, onHandleIntent finds nothing and
		// skips it.
		if (url != null && url.equals(currentUrl)) {
			cancelled = true;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("servicetype", 0) == 99) {
			DownloadMovieItem d = (DownloadMovieItem) intent
					.getSerializableExtra("downloadurl");
			String dir = intent.getStringExtra("cacheDir");
			try {
				DbUtils db = App.getDataBase(this);
				db.createTableIfNotExist(DownloadMovieItem.class);
				DownloadMovieItem old = db.findFirst(Selector.from(
						DownloadMovieItem.class).where("downloadUrl", "=",
						d.getDownloadUrl()));
				// 已在队列中、正在下载或已下载完成的地址不再加入，下载失败的重新下载
				if (old == null || old.getDownloadState() == DownloadMovieItem.STATE_FAILED) {
					// Only a new url, or one whose last attempt failed, is (re)queued, with a
					// fresh path in the folder from the cacheDir extra and progress reset to 0.
					d.setFilePath(new File(dir, getFileName(d)).getPath());
					d.setDownloadState(DownloadMovieItem.STATE_WAITING);
					d.setPercentage(0);
					if (old != null) {
						// Keeps the existing row's id so the update rewrites that row instead of
						// adding a second one.
						d.setId(old.getId());
						db.update(d, WhereBuilder.b("downloadUrl", "=", d.getDownloadUrl()));
					} else {
						db.saveOrUpdate(d);
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// The intent is queued even when nothing was stored. A duplicate of an item that later
		// finishes is skipped in onHandleIntent, while a duplicate of an item that failed
		// meanwhile downloads it again.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getIntExtra("servicetype", 0) != 99) {
			return;
		}
		// Only the url is taken from the extra; state and file path come from the row, which may
		// have changed or gone since queueing.
		String url = ((DownloadMovieItem) intent.getSerializableExtra("downloadurl"))
				.getDownloadUrl();
		DownloadMovieItem item;
		try {
			item = App.getDataBase(this).findFirst(
					Selector.from(DownloadMovieItem.class).where("downloadUrl", "=", url));
		} catch (DbException e) {
			e.printStackTrace();
			return;
		}
		// 等待期间被删除或已下载完成的项跳过（下载按顺序进行，此时不会有别的项在下载）
		if (item == null || item.getDownloadState() == DownloadMovieItem.STATE_FINISHED) {
			return;
		}
		currentUrl = url;
		// Reset before each transfer so a cancel aimed at an earlier item cannot stop this one.
		cancelled = false;
		download(item);
		currentUrl = null;
	}

	private void download(DownloadMovieItem item) {
		File file = new File(item.getFilePath());
		file.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(item.getDownloadUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// The length is -1 when the server sends none; the size then stays empty and the
			// percentage stays 0 until the download finishes.
			long total = conn.getContentLength();
			item.setDownloadState(DownloadMovieItem.STATE_DOWNLOADING);
			item.setFileSize(total > 0 ? formatSize(total) : "");
			save(item);
			showNotification(item, "正在下载", 0);
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (cancelled) {
					break;
				}
				out.write(buf, 0, n);
				done += n;
				// Saves and notifies only when the whole percent changes, so there are at most 100
				// such writes per file. For example, 5242880 of 10485760 bytes gives 50.
				if (total > 0 && (int) (done * 100 / total) != item.getPercentage()) {
					item.setPercentage((int) (done * 100 / total));
					save(item);
					showNotification(item, "正在下载", item.getPercentage());
				}
			}
			out.close();
			out = null;
			// A cancelled transfer deletes its partial file and its notification and saves
			// nothing, since its row is already gone.
			if (cancelled) {
				file.delete();
				getManager().cancel(NOTIFY_ID);
				return;
			}
			item.setPercentage(100);
			item.setFileSize(formatSize(done));
			item.setDownloadState(DownloadMovieItem.STATE_FINISHED);
			save(item);
			showNotification(item, "下载完成", -1);
		} catch (Exception e) {
			e.printStackTrace();
			item.setDownloadState(DownloadMovieItem.STATE_FAILED);
			save(item);
			showNotification(item, "下载失败", -1);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * 写回数据库；已被删除的项不会再写入
	 */
	private void save(DownloadMovieItem item) {
		try {
			App.getDataBase(this).update(item,
					WhereBuilder.b("downloadUrl", "=", item.getDownloadUrl()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知栏显示下载状态，点击打开下载管理；progress 为 -1 时不显示进度条
	 */
	private void showNotification(DownloadMovieItem item, String title, int progress) {
		Intent in = new Intent(this, DownloadManagerActivity.class);
		in.putExtra("flag", 0);
		PendingIntent pi = PendingIntent.getActivity(this, 0, in, 0);
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle(title);
		builder.setContentText(item.getMovieName());
		builder.setSmallIcon(R.drawable.logo_notification);
		builder.setContentIntent(pi);
		if (progress >= 0) {
			builder.setProgress(100, progress, false);
			builder.setOngoing(true);
		} else {
			builder.setAutoCancel(true);
		}
		// The fixed NOTIFY_ID makes each call replace the previous notification.
		getManager().notify(NOTIFY_ID, builder.getNotification());
	}

	private NotificationManager getManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 文件名：片名加地址的散列（同名不同地址的项各有文件），扩展名取自下载地址，没有时为 .mp4
	 */
	private String getFileName(DownloadMovieItem d) {
		String path = Uri.parse(d.getDownloadUrl()).getPath();
		String ext = ".mp4";
		if (path != null) {
			int dot = path.lastIndexOf('.');
			// Takes an extension only from the last path segment, and only if it is at most five
			// characters with the dot. For example, "/v/a.flv" gives ".flv", while "/v/a.mpeg4"
			// keeps ".mp4".
			if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
				ext = path.substring(dot);
			}
		}
		// Slashes in the name become underscores so the name cannot add directory levels.
		return d.getMovieName().replace('/', '_') + "_"
				+ Integer.toHexString(d.getDownloadUrl().hashCode()) + ext;
	}

	private static String formatSize(long size) {
		// Converts bytes to mebibytes with one optional decimal; for example, 13107200 gives
		// "12.5M" and 1048576 gives "1M".
		return new DecimalFormat("#.#").format(size / 1024f / 1024f) + "M";
	}
}
