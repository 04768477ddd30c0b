/*
 * Drives the recorder's floating bar end to end under Robolectric. Starting the game activity asks
 * for RecordFloatWindowService. setUp builds that service from the started intent and waits until
 * the bar's view is added to the window manager. The tests then press the bar's buttons and check
 * the record row and files the recording leaves. One test also follows the record through the
 * manage list, sign-in, publish and upload. Each test destroys the service at its end, so the
 * bar's window goes away.
 */
package com.netease.cc;

import static com.netease.cc.RecorderTestSupport.floatBar;
import static com.netease.cc.RecorderTestSupport.idle;
import static com.netease.cc.RecorderTestSupport.settle;
import static com.netease.cc.record.RecorderKit.await;
import static com.netease.cc.record.RecorderKit.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cc.record.RecorderKit;
import com.netease.cc.record.activity.LoginActivity;
import com.netease.cc.record.activity.PublishActivity;
import com.netease.cc.record.activity.RecordManageActivity;
import com.netease.cc.record.floatwindow.RecordFloatBarWindow;
import com.netease.cc.record.floatwindow.database.RecordDatabaseOpenHelper;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.xym.XymMobile;
import com.netease.xym.host.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

@RunWith(AppTestRunner.class)
public class RecordFloatBarTest {

	private Application app;
	private ServiceController<RecordFloatWindowService> service;

	@Before
	public void setUp() throws Exception {
		// Resets the recorder's static singletons so nothing carries over from an earlier test's
		// application.
		RecorderKit.fresh();
		app = RecorderKit.app();
		Robolectric.buildActivity(XymMobile.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric starts no service by itself. The intent the game activity asked for is taken
		// and run through onCreate and onStartCommand here.
		service = Robolectric.buildService(RecordFloatWindowService.class, started).create().startCommand(0, 1);
		await(() -> floatBar(app) != null);
	}

	private Cursor rows() {
		// Column 0 is the capture path and column 1 the video path. onlyRecordFiles relies on this
		// order.
		return RecordDatabaseOpenHelper.getInstance(app).getReadableDatabase()
				.rawQuery("SELECT thumbnail, save_path FROM record_info", null);
	}

	/** The capture and the video of the one record the database holds. */
	private File[] onlyRecordFiles() {
		Cursor c = rows();
		// Asserts exactly one row, so the files returned belong to the only recording.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		File[] files = { new File(c.getString(0)), new File(c.getString(1)) };
		c.close();
		return files;
	}

	@Test
	public void recordFromTheGameIsSignedInPublishedAndUploaded() throws Exception {
		CCRecordManager.setVideoFPS(app, true, 24);
		RecordFloatBarWindow bar = floatBar(app);
		assertEquals(View.VISIBLE, bar.getVisibility());
		view(bar, "ccrecord__recordBtn").performClick();
		assertEquals(View.VISIBLE, view(bar, "ccrecord__stopBtn").getVisibility());
		TextView time = (TextView) view(bar, "ccrecord__record_time_text");
		// The bar's timer text is polled until it reads 00:03. This also makes the recording long
		// enough to be kept, since the second test shows a shorter one is deleted.
		await(() -> "00:03".contentEquals(time.getText()));
		assertEquals("00:03", time.getText().toString());
		view(bar, "ccrecord__stopBtn").performClick();
		// Gives background work 100 ms to finish before the main looper runs.
		settle(100);

		File[] files = onlyRecordFiles();
		File capture = files[0];
		File video = files[1];
		// ISO-8859-1 maps each byte to one char, so binary video content can be searched for the
		// settings text. quality=1 audio=1 fps=24 matches the FPS set at the start of the test.
		assertTrue(new String(Files.readAllBytes(video.toPath()), "ISO-8859-1").contains("quality=1 audio=1 fps=24"));
		assertTrue(capture.length() > 0);

		view(bar, "ccrecord__uploadBtn").performClick();
		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(RecordManageActivity.class.getName(), list.getComponent().getClassName());
		// A second tap while the list activity's intent is pending starts no further activity.
		view(bar, "ccrecord__uploadBtn").performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		RecordManageActivity activity = Robolectric.buildActivity(RecordManageActivity.class, list).setup().get();
		idle();
		ListView records = (ListView) view(activity.getWindow().getDecorView(), "ccrecord__recordList");
		assertEquals(1, records.getAdapter().getCount());
		RecordInfo info = (RecordInfo) records.getAdapter().getItem(0);
		// The list entry records the size of the saved video file in bytes.
		assertEquals(video.length(), info.size);

		view(activity.getWindow().getDecorView(), "ccrecord__layout_login").performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Signs in through the LoginActivity just opened, then waits for it to finish.
		Activity login = RecorderKit.signIn("tester@163.com", "tester123");
		await(login::isFinishing);
		// The upload button opens PublishActivity for a result, and the intent is taken to build
		// that activity.
		view(RecorderKit.item(activity, 0), "ccrecord__btn_upload").performClick();
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, asked.intent).setup().get();
		((EditText) view(publish, "ccrecord__input_record_name")).setText("First run");
		view(publish.getWindow().getDecorView(), "ccrecord__btn_publish").performClick();
		// The dialog's negative button is the one that goes ahead with publishing in this flow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The publish result is handed back to the list activity, because Robolectric does not
		// deliver it between separately built activities.
		shadowOf(activity).receiveResult(asked.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		await(() -> info.state == RecordInfo.FINISHED);
		assertEquals("First run", info.title);
		assertEquals(View.VISIBLE, view(RecorderKit.item(activity, 0), "ccrecord__layout_uploaded").getVisibility());
		// The uploaded URL is expected to end with the lowercase hex MD5 of the video's bytes plus
		// ".mp4".
		String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(video.toPath())));
		assertTrue(info.url, info.url.endsWith("/" + md5 + ".mp4"));
		service.destroy();
	}

	@Test
	public void recordingUnderThreeSecondsIsDeleted() throws Exception {
		RecordFloatBarWindow bar = floatBar(app);
		view(bar, "ccrecord__recordBtn").performClick();
		// The record row and its file paths already exist while recording.
		File[] files = onlyRecordFiles();
		File capture = files[0];
		File video = files[1];
		// Stopping at once gives a recording well under three seconds, which removes both files
		// and the row.
		view(bar, "ccrecord__stopBtn").performClick();
		assertFalse(video.exists());
		assertFalse(capture.exists());
		Cursor c = rows();
		assertEquals(0, c.getCount());
		c.close();
		service.destroy();
	}

	@Test
	public void removeNeedsTwoTaps() throws Exception {
		RecordFloatBarWindow bar = floatBar(app);
		view(bar, "ccrecord__removeBtn").performClick();
		// The first tap stops nothing.
		assertNull(shadowOf(app).getNextStoppedService());
		view(bar, "ccrecord__removeBtn").performClick();
		// Only the second tap asks for the service to stop.
		assertNotNull(shadowOf(app).getNextStoppedService());
		service.destroy();
		// Destroying the service removes the bar from the window manager.
		assertNull(floatBar(app));
	}
}
