/*
 * Both public checks share checkPath; checkFilePath adds only the ban on a trailing slash.
 */
package com.cylanor.android.file.util;

/**
 * 重命名时检查新路径的格式
 */
public class MyUtil {
	/** 文件名中不允许的字符 */
	private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

	/**
	 * 文件夹路径：不含 "//"，最后一级名称不为空且不含非法字符
	 */
	public static boolean checkDirPath(String path) {
		return checkPath(path);
	}

	/**
	 * 文件路径：同文件夹路径，且不以 "/" 结尾
	 */
	public static boolean checkFilePath(String path) {
		return !path.endsWith("/") && checkPath(path);
	}

	private static boolean checkPath(String path) {
		// checkDirPath gets false for null here instead of an exception.
		if (path == null || path.contains("//")) {
			return false;
		}
		// Example: "/sdcard/Movies/" loses its slash and the last name is "Movies"; "/sdcard/a:b"
		// gives "a:b", which fails on ':'.
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		String name = p.substring(p.lastIndexOf('/') + 1);
		// A name made only of spaces counts as empty.
		if (name.trim().length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			if (ILLEGAL_CHARS.indexOf(name.charAt(i)) >= 0) {
				return false;
			}
		}
		return true;
	}
}
