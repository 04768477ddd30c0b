/*
 * Computes MD5 of a string's UTF-8 bytes or of a file read in 8 KB chunks, rendered as two
 * lower-case hex digits per byte.
 */
package com.netease.cc.record.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5 digests as lower-case hex text.
 */
public class Md5 {

	public static String encode(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			LogUtils.error("Md5", "encode failed", e);
			// Any failure, such as a null text, is logged and yields an empty string instead of
			// throwing.
			return "";
		}
	}

	public static String getFileMD5(String path) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff makes a negative byte positive, so -1 prints as "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
