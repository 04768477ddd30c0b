package com.netease.xym;

/** Told when the expansion file step ends: 0 when it succeeded, non-zero on failure. */
public interface ApkExtProcessCallback {
	void processDone(int ret);
}
