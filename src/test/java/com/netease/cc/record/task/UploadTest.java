/*
 * Exercises the recorder's upload path. Records stored by RecorderKit.record are listed on
 * RecordManageActivity, scheduled through the uploader taken from RecordFloatWindowService, and
 * sent to the StubServer by FileUploadTask, an AsyncTask. Every test starts signed in. Several
 * tests point ShadowPausedAsyncTask's executor at the held list, so they can act while an upload
 * is queued or part-way through, and then let the tasks run on their own threads. Results are
 * checked on the RecordInfo the list hands out, on list items rebuilt with item, and on the
 * database row once TaskWorker's looper has been idled.
 */
package com.netease.cc.record.task;

import static com.netease.cc.record.RecorderKit.app;
import static com.netease.cc.record.RecorderKit.await;
import static com.netease.cc.record.RecorderKit.item;
import static com.netease.cc.record.RecorderKit.listed;
import static com.netease.cc.record.RecorderKit.manage;
import static com.netease.cc.record.RecorderKit.record;
import static com.netease.cc.record.RecorderKit.signIn;
import static com.netease.cc.record.RecorderKit.string;
import static com.netease.cc.record.RecorderKit.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cc.record.RecordUploader;
import com.netease.cc.record.RecorderKit;
import com.netease.cc.record.activity.PublishActivity;
import com.netease.cc.record.activity.RecordManageActivity;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.database.DBUtil;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.xym.host.AppTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class UploadTest {

	/**
	 * Runnables handed to the AsyncTask executor while it is overridden with held::add; none of
	 * them runs until a test takes it out and starts it.
	 */
	private final List<Runnable> held = new ArrayList<>();

	@Before
	public void signedIn() throws Exception {
		RecorderKit.fresh();
		Activity login = signIn("tester@163.com", "tester123");
		// Uploads need the account and token that a finished sign-in stores, so setup waits until
		// the login screen finishes.
		await(login::isFinishing);
	}

	@Test
	public void publishedRecordUploadsToTheEnd() throws Exception {
		record("2026-12-17 10:00:00", "Boss fight", 300000);
		RecordManageActivity m = manage(1);
		RecordInfo r = listed(m, 0);
		// The upload button starts PublishActivity for a result; the test builds that activity
		// from the captured intent and later hands its result back with receiveResult.
		view(item(m, 0), "ccrecord__btn_upload").performClick();
		ShadowActivity.IntentForResult asked = shadowOf(m).getNextStartedActivityForResult();
		PublishActivity p = Robolectric.buildActivity(PublishActivity.class, asked.intent).setup().get();
		EditText name = view(p, "ccrecord__input_record_name");
		assertEquals("Boss fight", name.getText().toString());
		name.setText("Boss fight, again");
		view(p, "ccrecord__btn_publish").performClick();
		// Publishing does not finish the screen straight away but shows a dialog; its negative
		// button is what lets the screen finish with a result here.
		assertFalse(p.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dialog click's finish and result be processed before the
		// result code is read.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(m).receiveResult(asked.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		// The state is UPLOADING as soon as the result is received; FINISHED comes only after the
		// server's answers.
		assertEquals(RecordInfo.UPLOADING, r.state);
		await(() -> r.state == RecordInfo.FINISHED);
		assertEquals("Boss fight, again", r.title);
		assertTrue(r.url.endsWith(".mp4") && r.flv.endsWith(".flv") && r.m3u8.endsWith(".m3u8"));
		View shown = item(m, 0);
		assertEquals(View.VISIBLE, view(shown, "ccrecord__btn_share").getVisibility());
		assertEquals(View.VISIBLE, view(shown, "ccrecord__btn_comment").getVisibility());
		// The database write is posted to TaskWorker's handler thread, so its looper is idled
		// before the stored row is read.
		shadowOf(TaskWorker.getHandler().getLooper()).idle();
		RecordInfo stored = DBUtil.queryRecordInfoByTime(app(), r.date);
		assertEquals(RecordInfo.FINISHED, stored.state);
		assertEquals(r.recordId, stored.recordId);
		assertEquals(r.url, stored.url);
	}

	@Test
	public void publishWantsANameAndAsksBeforeDroppingText() throws Exception {
		// With this long title the name field opens empty, and publishing then toasts the
		// ask-for-a-name message instead of going on.
		RecordInfo r = record("2026-12-17 10:00:00", "A title of more than twenty letters", 1000);
		PublishActivity p = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtra("record_time", r.date)).setup().get();
		EditText name = view(p, "ccrecord__input_record_name");
		assertEquals("", name.getText().toString());
		view(p, "ccrecord__btn_publish").performClick();
		assertEquals(string("ccrecord__msg_input_name"), ShadowToast.getTextOfLatestToast());
		view(p, "ccrecord__btn_play").performClick();
		// The play button starts a viewer whose data is the record's saved path, unchanged.
		assertEquals(r.savePath, shadowOf(p).getNextStartedActivity().getData().toString());
		name.setText("typed");
		// Once text has been typed, back shows a confirm dialog instead of closing; its negative
		// button then closes the screen with RESULT_CANCELED.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(p.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
	}

	@Test
	public void pausedUploadResumesWithOnlyTheRest() throws Exception {
		record("2026-12-17 10:00:00", "Paused", 300000);
		RecordManageActivity m = manage(1);
		RecordInfo r = listed(m, 0);
		// While the executor holds tasks, scheduling only queues the upload; the await waits until
		// its one runnable arrives.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		RecordFloatWindowService.uploader(m).scheduleUploadTask(m, r);
		await(() -> held.size() == 1);
		Thread sender = new Thread(held.get(0));
		// while the main thread is busy, the upload waits at its first progress report: then the tap pauses it
		synchronized (Looper.getMainLooper().getQueue()) {
			sender.start();
			while (sender.isAlive() && !Arrays.toString(sender.getStackTrace()).contains("enqueueMessage")) {
				Thread.sleep(5);
			}
			view(item(m, 0), "ccrecord__layout_record_thumbnail").performClick();
		}
		sender.join();
		assertEquals(RecordInfo.PAUSED, r.state);
		assertEquals(View.VISIBLE, view(item(m, 0), "ccrecord__layout_paused").getVisibility());
		Thread.sleep(600);
		// From here every AsyncTask runs at once on a new thread, so the resumed upload goes on by
		// itself.
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
		view(item(m, 0), "ccrecord__layout_record_thumbnail").performClick();
		await(() -> r.state == RecordInfo.FINISHED);
		// The resumed task's position lies strictly between 0 and the record size, so only the
		// rest of the file was sent, and the temp file with that tail is gone afterwards.
		assertTrue(r.uploadTask.uploadPosition > 0 && r.uploadTask.uploadPosition < r.size);
		assertFalse(new File(r.savePath + ".tmp").exists());
	}

	@Test
	public void queuedUploadsWaitTheirTurnAndACancelledOneStays() throws Exception {
		// The list puts the latest record first, so position 0 is Third, 1 is Second and 2 is
		// First.
		record("2026-12-17 10:00:00", "First", 2000);
		record("2026-12-17 11:00:00", "Second", 3000);
		record("2026-12-17 12:00:00", "Third", 1000);
		RecordManageActivity m = manage(3);
		RecordInfo third = listed(m, 0);
		RecordInfo second = listed(m, 1);
		RecordInfo first = listed(m, 2);
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		RecordUploader uploader = RecordFloatWindowService.uploader(m);
		// Only one upload is sent at a time: First takes the slot, which the await on a single
		// held task confirms, while Second and Third wait.
		uploader.scheduleUploadTask(m, first);
		uploader.scheduleUploadTask(m, second);
		uploader.scheduleUploadTask(m, third);
		assertEquals(RecordInfo.WAITING, second.state);
		assertEquals(View.VISIBLE, view(item(m, 1), "ccrecord__layout_waiting").getVisibility());
		await(() -> held.size() == 1);
		// Cancelling the waiting Third returns it to NOT_START.
		view(item(m, 0), "ccrecord__btn_cancel_upload").performClick();
		assertEquals(RecordInfo.NOT_START, third.state);
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
		// Cancelling the active First cancels its task and frees the slot; the waiting Second
		// starts at once, now on its own thread.
		view(item(m, 2), "ccrecord__btn_cancel_upload").performClick();
		assertEquals(RecordInfo.NOT_START, first.state);
		assertTrue(first.uploadTask.isCancelled());
		assertEquals(View.VISIBLE, view(item(m, 2), "ccrecord__btn_upload").getVisibility());
		assertEquals(RecordInfo.UPLOADING, second.state);
		await(() -> second.state == RecordInfo.FINISHED);
		// the cancelled waiting record is not taken up next: no upload of it is made
		assertEquals(RecordInfo.NOT_START, third.state);
		assertNull(third.uploadTask);

		// nor is one cancelled while its token request is out, once the answers come
		ShadowLog.clear();
		uploader.scheduleUploadTask(m, third);
		view(item(m, 0), "ccrecord__btn_cancel_upload").performClick();
		await(() -> ShadowLog.getLogsForTag("CCRecordSDK").stream().anyMatch(l -> l.msg.startsWith("startPos")));
		assertEquals(RecordInfo.NOT_START, third.state);
		assertNull(third.uploadTask);
	}

	@Test
	public void failedUploadsToastAndResetTheRecord() throws Exception {
		record("2026-12-17 10:00:00", "Refused", 2000);
		RecordManageActivity m = manage(1);
		RecordInfo r = listed(m, 0);
		// With a token the server refuses, the upload fails: the record returns to NOT_START and
		// the failure toast shows.
		CCRecordConfig.saveToken(app(), "stale");
		RecordFloatWindowService.uploader(m).scheduleUploadTask(m, r);
		await(() -> r.state == RecordInfo.NOT_START);
		assertEquals(string("ccrecord__record_upload_failed"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resumeSendsTheTailFromATempFile() throws Exception {
		RecordInfo r = record("2026-12-17 10:00:00", "Tail", 5000);
		byte[] all = Files.readAllBytes(Paths.get(r.savePath));
		String failed = string("ccrecord__record_upload_failed");
		// The task is built directly with start position 1000 and a URL on port 1, so the send
		// fails; bytes 1000 to 5000 of the file, 4000 in all, stay in the temp file.
		run(new FileUploadTask(app(), r, "https://upload.example:1/progress/upload", 1000));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Arrays.copyOfRange(all, 1000, 5000), Files.readAllBytes(Paths.get(r.savePath + ".tmp")));
		// the server holds none of it: it refuses start 1000 and tells why; the temp file goes
		run(new FileUploadTask(app(), r, "https://upload.example/progress/upload", 1000));
		// Here the toast is longer than the plain failure text, because the server's reason is
		// shown along with it.
		assertTrue(ShadowToast.getTextOfLatestToast().length() > failed.length());
		assertFalse(new File(r.savePath + ".tmp").exists());
		assertEquals(RecordInfo.NOT_START, r.state);
	}

	/**
	 * Starts the task and drives the main looper until the AsyncTask status is FINISHED, which
	 * comes after onPostExecute, so its toast is there when the checks run.
	 */
	private static void run(FileUploadTask task) {
		task.execute();
		await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void progressIsStoredAtEachTenPercentStep() throws Exception {
		record("2026-12-17 10:00:00", "Steps", 1000);
		RecordManageActivity m = manage(1);
		RecordInfo r = listed(m, 0);
		r.state = RecordInfo.UPLOADING;
		// The empty URL and start position 0 do not matter: the task is never executed, only fed
		// onProgressUpdate on the main thread.
		FileUploadTask task = new FileUploadTask(m, r, "", 0);
		// Progress is stored only when a new ten-percent step is crossed: 9.5 leaves 0, 10.2 is
		// stored, 19.9 keeps 10.2 and 20.4 is stored. The shown text follows every report, rounded
		// by %.0f, so 9.5 shows as "10%".
		float[] sent = {9.5f, 10.2f, 19.9f, 20.4f};
		float[] stored = {0f, 10.2f, 10.2f, 20.4f};
		for (int i = 0; i < sent.length; i++) {
			task.onProgressUpdate(sent[i]);
			shadowOf(TaskWorker.getHandler().getLooper()).idle();
			assertEquals(stored[i], DBUtil.queryRecordInfoByTime(app(), r.date).progress, 0.01f);
			assertEquals(String.format("%.0f%%", sent[i]), ((TextView) view(item(m, 0), "item_progress_percent")).getText().toString());
		}
	}
}
