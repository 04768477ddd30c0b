/*
 * Small static helpers that test whether a path exists and delete it, each returning false when
 * nothing is at the path.
 */
package com.netease.cc.record.util;

import java.io.File;

public class FileUtil {

	public static boolean isFileExists(String path) {
		boolean isFileExists = false;

		File file = new File(path);
		if (file != null && file.exists()) {
			isFileExists = true;
		}

		return isFileExists;
	}

	public static boolean deleteFile(String path) {
		boolean deleteResult = false;
		File file = new File(path);

		if (file != null && file.exists()) {
			deleteResult = file.delete();
		}

		return deleteResult;
	}
}
