/*
 * Static helpers that check a time window given as formatted strings, read a whole stream into
 * text, and send a share chooser carrying text or an image.
 */
package com.cylanor.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Helper {

	/**
	 * 判断当前时间是否在开始和结束时间之间（含两端），三者都是 "yyyy-MM-dd HH:mm"。
	 * 无法解析时返回 false。
	 */
	public static boolean betweenCSE(String currentTime, String startTime, String endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date c = sdf.parse(currentTime);
			Date s = sdf.parse(startTime);
			Date e = sdf.parse(endTime);
			// Both ends count: with start 10:00 and end 12:00, a current time of 10:00 or 12:00
			// returns true and 12:01 returns false.
			return !c.before(s) && !c.after(e);
		} catch (ParseException ex) {
			return false;
		}
	}

	/**
	 * 把整个输入流按给定编码读成字符串，流不在这里关闭。
	 */
	public static String inputStreamTOString(InputStream in, String encoding) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count;
		// read returns -1 only at end of stream, so the loop copies every chunk, at most 1024
		// bytes each, until then.
		while ((count = in.read(data, 0, 1024)) != -1)
			outStream.write(data, 0, count);
		return new String(outStream.toByteArray(), encoding);
	}

	/**
	 * 分享：imgPath 为空或文件不存在时分享文字，否则连图片一起分享，用选择器打开。
	 *
	 * @param activityTitle 选择器标题
	 * @param msgTitle 消息标题
	 * @param msgText 消息内容
	 * @param imgPath 图片路径，可为 null
	 */
	public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		File f = imgPath == null || imgPath.equals("") ? null : new File(imgPath);
		// A path that is missing or names a directory falls back to a plain text share.
		if (f != null && f.exists() && f.isFile()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		Intent chooser = Intent.createChooser(intent, activityTitle);
		// Starting an activity from a context that is not an activity needs this flag.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
