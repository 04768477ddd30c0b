/*
 * Resets the recorder's static state between tests and offers small helpers that run the main
 * looper and find the floating bar. freshRecorder must run before a test touches the recorder. It
 * clears the window manager, the service's updater and uploader, and the database helper. It then
 * mounts external storage and returns the current application.
 */
package com.netease.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.netease.cc.record.floatwindow.RecordFloatBarWindow;
import com.netease.cc.record.floatwindow.RecordFloatWindowManager;
import com.netease.cc.record.floatwindow.database.RecordDatabaseOpenHelper;
import com.netease.cc.record.service.RecordFloatWindowService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The recorder keeps singletons in statics, which outlive a test's application under
 * Robolectric: each test starts them afresh, with the device's storage mounted.
 */
public final class RecorderTestSupport {

	private RecorderTestSupport() {
	}

	public static Application freshRecorder() {
		// The bar is removed through the old manager before its instance is dropped. Otherwise its
		// view would stay in the window manager and floatBar could find it.
		RecordFloatWindowManager.getInstance().removeFloatWindow();
		ReflectionHelpers.setStaticField(RecordFloatWindowManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(RecordFloatWindowManager.class, "mCurRecordInfo", null);
		ReflectionHelpers.setStaticField(RecordFloatWindowService.class, "sUpdater", null);
		ReflectionHelpers.setStaticField(RecordFloatWindowService.class, "sUploader", null);
		// The database helper is closed before it is dropped, so its open connection does not
		// carry into the next test.
		RecordDatabaseOpenHelper db = ReflectionHelpers.getStaticField(RecordDatabaseOpenHelper.class, "mInstance");
		if (db != null) {
			db.close();
			ReflectionHelpers.setStaticField(RecordDatabaseOpenHelper.class, "mInstance", null);
		}
		RecordFloatWindowService.setNeedFloatWindowFlag(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		// Runs every task queued on the main looper, such as posted UI updates and dialog
		// callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work (timers, database reads) run, then the main looper. */
	public static void settle(int millis) throws InterruptedException {
		Thread.sleep(millis);
		idle();
	}

	public static RecordFloatBarWindow floatBar(Application app) {
		// Looks through the views added to the shadow window manager and returns the first
		// floating bar, or null once it has been removed.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
		for (View v : wm.getViews()) {
			if (v instanceof RecordFloatBarWindow) {
				return (RecordFloatBarWindow) v;
			}
		}
		return null;
	}
}
