/*
 * Manages one data file, WnVideo/tv.txt, under the app's internal files directory by appending to
 * it, checking for it, deleting it and reading it. getTxm returns the part between the first and
 * second "*$*" markers, getTxmVersion returns the part before the first "@", and JieMi decrypts a
 * string with DES using the class key. Errors are printed and turned into empty or default
 * results.
 */
package com.cylanor.android.file.util;

import android.content.Context;
import android.os.Environment;

import com.cylanor.android.des.DES;
import com.cylanor.android.util.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {
	public final static String Path = "tv.txt";
	public final static String dir = "WnVideo";
	public static final String key = "YOUR_KEY";
	/**
	 * 写到应用目录下的文件
	 */
	public static void writeToSDcardFile(String szOutText, Context context) {
		/** 创建目录 **/
		try {
			File destDir = new File(getDir(context) + "/" + dir);
			if (!destDir.exists()) {
				destDir.mkdir();
			}
			File myFile = new File(destDir + File.separator + Path);
			if (!myFile.exists()) {
				myFile.createNewFile();
			}
			// Opening in append mode means each call adds to the end of the file, and nothing
			// separates successive writes.
			FileOutputStream outputStream = new FileOutputStream(myFile,
					true);
			outputStream.write(szOutText.getBytes());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断应用目录下是否有数据文件
	 * @param context
	 * @return
	 */
	public static boolean isTxmFileExit(Context context) {
		Environment.getExternalStorageDirectory();
		File tvFile = new File(getDir(context) + "/" + dir + "/" + Path);
		return tvFile.exists();
	}

	/**
	 * 删除应用目录下的数据文件
	 * @param context
	 */
	public static void delteTxmFile(Context context) {
		File tvFile = new File(getDir(context) + "/" + dir + "/" + Path);
		if (tvFile.exists())
			tvFile.delete();
	}

	/**
	 * 得到应用目录下存放数据的file
	 * @param context
	 * @return
	 */
	public static File getTvFile(Context context) {
		return new File(getDir(context) + "/" + dir + "/" + Path);
	}

	/**
	 * 得到应用目录下的数据
	 * @param context
	 * @return
	 */
	public static String getTxm(Context context) {
		File tvFile = new File(getDir(context) + "/" + dir + "/" + Path);
		if (!tvFile.exists()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();

		try {
			FileInputStream inputStream = new FileInputStream(tvFile);
			int c;
			while ((c = inputStream.read()) != -1) {
				// Each byte becomes one char, so only single-byte text comes through intact.
				sb.append((char) c);
			}
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 以字面量 "*$*" 分隔
		String[] txm = sb.toString().split("\\*\\$\\*");
		// For "1@x*$*abc*$*z" the split gives ["1@x", "abc", "z"] and "abc" is returned, while
		// text with no marker gives one element and an empty string.
		return txm != null && txm.length > 1 ? txm[1] : "";
	}
	
	public static String getDir(Context context){
		return "" + context.getFilesDir();
	}
	
	public static String getTxmVersion(Context context) {
		File tvFile = new File(getDir(context) + "/" + dir + "/" + Path);
		FileInputStream fileIS = null;
		try {
			fileIS = new FileInputStream(tvFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			String[] txm = Helper.inputStreamTOString(fileIS, "utf-8").split(
					"@");
			// Without an "@" the whole file text is returned, and a read failure gives "1".
			return txm != null && txm.length > 0 ? txm[0] : "1";
		} catch (Exception e) {

			e.printStackTrace();
		}
		return "1";
	}
	
	public static String JieMi(String mi){
		String s="";
		try {
			// A failed decryption yields an empty string.
			s=DES.decryptDES(mi, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
