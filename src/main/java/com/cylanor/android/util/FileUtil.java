/*
 * Deletes a file, or a directory after recursively deleting everything under it, and reports
 * whether the top entry itself went.
 */
package com.cylanor.android.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtil {

	/**
	 * 删除文件，文件夹连同其内容一起删除
	 * 
	 * @return 删除成功为 true
	 */
	public static boolean deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		return file.delete();
	}
}
