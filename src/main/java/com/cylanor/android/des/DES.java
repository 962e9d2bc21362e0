package com.cylanor.android.des;

/**
 * Util.JieMi hands hidden strings to decryptDES. No decoder is written here: decryptDES always
 * refuses, so JieMi falls into its catch and returns "".
 */
public class DES {

	public static String decryptDES(String decryptString, String decryptKey) throws Exception {
		throw new UnsupportedOperationException("DES decryption is not available");
	}
}
