/*
 * Holds fixed values shared by the recording code: the package name, web and service endpoints,
 * the external-storage folder, string keys, and the selectable frame rates.
 */
package com.netease.cc.record.config;

import android.os.Environment;

import com.netease.cc.record.util.Md5;

public class AppConstants {

	public static final String CC_PACKAGE_NAME = "com.netease.cc";

	public static final String CC_WEBSITE = "http://site.example/m";

	public static final String HEAD_DIRECTORY = "/ccvoice";

	/**
	 * Computed once when the class loads, by appending HEAD_DIRECTORY to the absolute path of
	 * primary external storage.
	 */
	public static final String DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + HEAD_DIRECTORY;

	/**
	 * A relative segment that begins with a slash, in the same form as HEAD_DIRECTORY.
	 */
	public static final String CACHE_SDK_RECORD_DIRECTORY = "/sdkrecord";

	public static final String REGISTER_URL = "http://signup.example/reg/regClient.jsp?product=cc";

	public static final String FIND_PASSWORD_URL = "http://signup.example/reg/reg_mob2_retake_pw.jsp";

	public static final String SDK_RECORD_SHARE_URL = "http://share.example/game";

	public static final String KEY_RECORD_ID = "recordId";

	/**
	 * Computed once at class load by passing a fixed string through Md5.encode.
	 */
	public static final String SDK_SILENT_LOGIN_KEY = Md5.encode("SILENT_LOGIN_KEY_PLACEHOLDER");

	public static final String SDK_LOGIN_URL = "https://api.example/msdk/login";

	public static final String SDK_SILENT_LOGIN_URL = "https://api.example/msdk/silentlogin";

	public static final String SDK_REFRESH_TOKEN_URL = "https://api.example/msdk/get_token";

	public static final String SDK_RECORD_UPLOAD_STATE_URL = "http://upload.example/progress/upload_state";

	/**
	 * Frame-rate choices in frames per second. CCRecordConfig.getVideoFPS returns 0 when none has
	 * been saved, which matches none of these.
	 */
	public final static int VALUE_8_FPS = 8;
	public final static int VALUE_10_FPS = 10;
	public final static int VALUE_12_FPS = 12;
	public final static int VALUE_15_FPS = 15;
	public final static int VALUE_24_FPS = 24;
	public final static int VALUE_30_FPS = 30;

	public static final String VALUE_CC_RECORD_MORE = "ccRecordMore";

	public static final String VALUE_CC_RECORD_COMMENT = "ccRecordComment";

	public static final String KEY_CC_RECORD = "ccRecord";

	public static final String RECORD_TIME = "record_time";

	public static final String RECORD_TITLE = "record_title";

	public static final String RECORD_DESC = "record_desc";
}
