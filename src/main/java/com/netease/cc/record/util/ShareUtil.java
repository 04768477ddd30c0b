package com.netease.cc.record.util;

import android.content.Context;
import android.content.Intent;

public class ShareUtil {

	/**
	 * Offers the record's title and link to the apps that share text.
	 */
	public static void shareRecordVideo(Context context, String title, String url, String image) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		Intent chooser = Intent.createChooser(intent, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
