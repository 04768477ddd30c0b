package com.netease.xym;

import android.content.Context;

/** Keeps the game's context for the calls made outside an activity. */
public class Efunction {

	private static Efunction instance = null;
	private Context context;

	public static Efunction getInstance() {
		if (instance == null) instance = new Efunction();
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
