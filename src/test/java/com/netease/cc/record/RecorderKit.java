package com.netease.cc.record;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.cc.RecorderTestSupport;
import com.netease.cc.record.activity.LoginActivity;
import com.netease.cc.record.activity.RecordManageActivity;
import com.netease.cc.record.floatwindow.database.DBUtil;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.xym.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the recorder's tests share: a fresh recorder, sign-in, records in the database, views and strings by name. */
public final class RecorderKit {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The stand-in servers up and the recorder's singletons of an earlier test dropped. */
	public static void fresh() throws Exception {
		StubServer.start();
		RecorderTestSupport.freshRecorder();
	}

	/** Runs the main thread until done holds (the stand-in servers answer on other threads). */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity a, String name) {
		return (T) a.findViewById(IdentifierUtil.getViewId(a, name));
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(View v, String name) {
		return (T) v.findViewById(IdentifierUtil.getViewId(app(), name));
	}

	public static String string(String name) {
		return IdentifierUtil.getString(app(), name);
	}

	/** Signs in on the login screen; returns it (finished when signed in). */
	public static LoginActivity signIn(String user, String password) {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		((EditText) view(a, "ccrecord__input_username")).setText(user);
		((EditText) view(a, "ccrecord__input_password")).setText(password);
		view(a, "ccrecord__btn_login").performClick();
		return a;
	}

	/** A record of size random bytes, stored as the recorder stores a finished one. */
	public static RecordInfo record(String date, String title, int size) throws Exception {
		RecordInfo r = new RecordInfo();
		r.date = date;
		r.title = title;
		File file = new File(app().getFilesDir(), date.replaceAll("\\D", "") + ".mp4");
		byte[] bytes = new byte[size];
		new Random(title.hashCode()).nextBytes(bytes);
		Files.write(file.toPath(), bytes);
		r.savePath = file.getPath();
		r.size = size;
		r.id = DBUtil.addRecordInfoToDB(app(), r);
		return r;
	}

	/** The record list screen once it lists count records. */
	public static RecordManageActivity manage(int count) {
		RecordManageActivity m = Robolectric.setupActivity(RecordManageActivity.class);
		ListView list = view(m, "ccrecord__recordList");
		await(() -> list.getAdapter().getCount() == count);
		return m;
	}

	/** Record i of the list and a fresh view of its list item. */
	public static RecordInfo listed(Activity m, int i) {
		ListView list = view(m, "ccrecord__recordList");
		return (RecordInfo) list.getAdapter().getItem(i);
	}

	public static View item(Activity m, int i) {
		ListView list = view(m, "ccrecord__recordList");
		return list.getAdapter().getView(i, null, list);
	}
}
