/*
 * Each method opens a StatFs on either the external storage root or the data directory. It
 * multiplies a block count by the block size to get bytes, which Formatter turns into a short
 * localized string.
 */
package com.cylanor.android.file.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

/**
 * SD 卡及手机存储的总大小与可用大小（已格式化，如 "1.20 GB"）
 */
public class SotreSize {

	public static String getSDTotalSize(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to long comes before the multiply, so large volumes do not overflow int:
		// 3,000,000 blocks of 4096 bytes is 12,288,000,000 bytes, far past the int range.
		return Formatter.formatFileSize(context, (long) stat.getBlockCount() * stat.getBlockSize());
	}

	public static String getSDAvailableSize(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// getAvailableBlocks counts only blocks an ordinary app may use, which can be fewer than
		// the free blocks.
		return Formatter.formatFileSize(context, (long) stat.getAvailableBlocks() * stat.getBlockSize());
	}

	public static String getRomTotalSize(Context context) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return Formatter.formatFileSize(context, (long) stat.getBlockCount() * stat.getBlockSize());
	}

	public static String getRomAvailableSize(Context context) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return Formatter.formatFileSize(context, (long) stat.getAvailableBlocks() * stat.getBlockSize());
	}
}
