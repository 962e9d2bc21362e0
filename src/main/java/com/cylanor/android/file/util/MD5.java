/*
 * Computes MD5 digests as 32-character lowercase hex strings for a string's bytes, for a string
 * hashed repeatedly, or for a file read in 8 KB chunks. Null or empty input, a missing file and
 * caught failures all give an empty string.
 */
package com.cylanor.android.file.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	public static String md5(String string) {
		String re = "";
		if (!isNotEmpty(string)) {
			return re;
		}
		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// under different charsets.
			byte[] bArray = mDigest.digest(string.getBytes());
			StringBuffer sBuffer = new StringBuffer();
			for (byte b : bArray) {
				// Masking with 0xff turns a negative byte such as -1 into 255 ("ff"), and single
				// digits get a leading zero so every byte adds exactly two characters.
				String temp = Integer.toHexString(b & 0xff);
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				sBuffer.append(temp);
			}
			re = sBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return re;
	}

	public static boolean isNotEmpty(String str) {
		if (str == null) {
			return false;
		} else if (str.equals("")) {
			return false;
		}
		return true;
	}

	public static String md5(String string, int times) {
		if (isNotEmpty(string)) {
			String md5 = md5(string);
			// times counts the total rounds: times=3 hashes the input once and then the hex text
			// twice more, while times of 1 or less hashes only once.
			for (int i = 0; i < times - 1; i++) {
				md5 = md5(md5);
			}
			return md5;
		}
		return "";
	}

	public static String md5(File file) {
		String re = "";
		if (file != null && file.isFile() && file.exists()) {
			FileInputStream inStream = null;
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				inStream = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = inStream.read(buffer)) != -1) {
					md5.update(buffer, 0, len);
				}
				byte[] bArray = md5.digest();
				StringBuffer sBuffer = new StringBuffer();
				for (byte b : bArray) {
					String temp = Integer.toHexString(b & 0xff);
					if (temp.length() == 1) {
						temp = "0" + temp;
					}
					sBuffer.append(temp);
				}
				re = sBuffer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inStream != null) {
						inStream.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return re;
	}
}
