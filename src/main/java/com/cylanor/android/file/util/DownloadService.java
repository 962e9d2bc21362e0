/*
 * Runs one update download per Intent on the IntentService worker thread, so requests queue and do
 * not block the UI. A single notification with a fixed id is replaced as the percentage changes.
 * On success it is cancelled before the installer is launched. On any exception the partial file
 * is deleted and the notice becomes a dismissible failure message.
 */
package com.cylanor.android.file.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.cylanor.android.ykvideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载：把 extra downloadUrl 的安装包下载到 SD 卡应用目录，通知栏显示进度，
 * 下载完成后交给系统安装程序。
 */
public class DownloadService extends IntentService {
	/**
	 * A fixed id lets every progress update replace the same notification and lets cancel remove
	 * it.
	 */
	private static final int NOTIFY_ID = 1234;

	public DownloadService() {
		super("UpdateDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String downloadUrl = intent.getStringExtra("downloadUrl");
		// A missing version extra puts the text "null" into the file name through string
		// concatenation.
		String version = intent.getStringExtra("version");
		File file = new File(Environment.getExternalStorageDirectory(), Util.dir
				+ "/update_" + version + ".apk");
		// Creates the directory tree first, since FileOutputStream fails when the parent directory
		// is missing.
		file.getParentFile().mkdirs();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 goes to the catch block below as an exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// getContentLength returns -1 when the server sends no length; percent then stays 0
			// for the whole download.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int last = -1;
			int n;
			try {
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// Example: 8192 of 2,000,000 bytes gives 8192*100/2000000 = 0 percent. done is
					// a long, so done*100 does not overflow on large files.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Posts only when the whole percentage changes, so a download makes about one
					// update per percent rather than one per 8 KB block.
					if (percent != last) {
						last = percent;
						manager.notify(NOTIFY_ID, getNotification("正在下载新版本...(" + percent + "%)", percent));
					}
				}
			} finally {
				// Closes both streams even when a read or write throws, before the catch deletes
				// the file.
				out.close();
				in.close();
			}
			manager.cancel(NOTIFY_ID);
			// 交给系统安装程序
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// The installer is started from a Service, which has no task of its own, so NEW_TASK
			// is required.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes a partly written package so it is not left at that path.
			file.delete();
			manager.notify(NOTIFY_ID, getNotification("新版本下载失败", -1));
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * progress 为 -1 时不显示进度条
	 */
	private Notification getNotification(String text, int progress) {
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(text);
		builder.setSmallIcon(R.drawable.logo_notification);
		// A progress of 0 or more shows a bar out of 100 and makes the notice ongoing so it cannot
		// be swiped away; -1 gives a plain notice that closes when tapped.
		if (progress >= 0) {
			builder.setProgress(100, progress, false);
			builder.setOngoing(true);
		} else {
			builder.setAutoCancel(true);
		}
		// getNotification is the builder's older name for build().
		return builder.getNotification();
	}
}
