/*
 * Catches exceptions that escape a thread and passes each throwable first to c_2.a().b with a
 * fixed label, then to h_2.a.
 */
package com.alipay.android.app.script;

import az.c_2;

import bg.h_2;

class ScriptEventRunnable$1 implements Thread.UncaughtExceptionHandler {
	final ScriptEventRunnable owner;

	ScriptEventRunnable$1(final ScriptEventRunnable runnable) {
		this.owner = runnable;
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable t) {
		c_2.a().b(t, "uncatch crash");
		h_2.a(t);
	}
}
