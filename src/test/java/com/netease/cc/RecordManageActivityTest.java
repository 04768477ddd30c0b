/*
 * Checks the recorded-video list screen. The tests cover its ordering and per-state item views,
 * swipe-to-delete, playing a record locally or online, the share and comment links, logging out,
 * and the settings screen it opens. Each test resets the recorder's statics, inserts RecordInfo
 * rows directly into the database, and opens the list through RecorderKit.manage. Item views are
 * found by resource name and compared for visibility.
 */
package com.netease.cc;

import static com.netease.cc.RecorderTestSupport.idle;
import static com.netease.cc.record.RecorderKit.item;
import static com.netease.cc.record.RecorderKit.manage;
import static com.netease.cc.record.RecorderKit.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.cc.record.activity.RecordManageActivity;
import com.netease.cc.record.activity.SettingActivity;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.database.DBUtil;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.xym.host.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class RecordManageActivityTest {

	/**
	 * Every view an item can show or hide for its upload state. visible() reports the shown ones
	 * in this order.
	 */
	private static final String[] STATE_VIEWS = { "ccrecord__btn_upload", "ccrecord__btn_cancel_upload",
			"ccrecord__btn_comment", "ccrecord__btn_share", "ccrecord__item_mask", "ccrecord__layout_paused",
			"ccrecord__layout_uploading", "ccrecord__layout_waiting", "ccrecord__layout_uploaded" };

	private Application app;

	@Before
	public void setUp() {
		app = RecorderTestSupport.freshRecorder();
	}

	/**
	 * The state is also used for the record id and URLs, so state 3 gives recordId "r3" and
	 * ".../3.flv". File names come from the date with spaces turned into underscores, so
	 * "2026-01-01 10:00:00" gives "2026-01-01_10:00:00.mp4" and ".bmp". withFile writes 2048 zero
	 * bytes to each file. The id the database returns is stored on the record.
	 */
	private RecordInfo record(String date, int state, boolean withFile) throws Exception {
		RecordInfo info = new RecordInfo();
		info.date = date;
		info.title = date + "录制";
		info.state = state;
		info.recordId = "r" + state;
		info.url = "http://video.example/" + state + ".mp4";
		info.flv = "http://video.example/" + state + ".flv";
		File dir = Environment.getExternalStorageDirectory();
		info.savePath = new File(dir, date.replace(' ', '_') + ".mp4").getPath();
		info.captruePath = new File(dir, date.replace(' ', '_') + ".bmp").getPath();
		if (withFile) {
			for (String path : new String[] { info.savePath, info.captruePath }) {
				FileOutputStream out = new FileOutputStream(path);
				out.write(new byte[2048]);
				out.close();
			}
		}
		info.id = DBUtil.addRecordInfoToDB(app, info);
		return info;
	}

	private static boolean checked(View root, String name) {
		return ((CompoundButton) view(root, name)).isChecked();
	}

	private static ListView list(RecordManageActivity a) {
		return (ListView) view(a, "ccrecord__recordList");
	}

	/**
	 * Returns the shown names without their "ccrecord__" prefix, in STATE_VIEWS order, so they can
	 * be compared with the expected lists.
	 */
	private static List<String> visible(View item) {
		List<String> names = new ArrayList<String>();
		for (String name : STATE_VIEWS) {
			if (view(item, name).getVisibility() == View.VISIBLE) {
				names.add(name.replace("ccrecord__", ""));
			}
		}
		return names;
	}

	@Test
	public void listShowsRecordsNewestFirstWithTheirStateViews() throws Exception {
		record("2026-01-01 10:00:00", 0, true);
		record("2026-01-03 10:00:00", 3, true);
		record("2026-01-02 10:00:00", 0, true);
		RecordManageActivity a = manage(3);
		ListAdapter adapter = list(a).getAdapter();
		assertEquals(3, adapter.getCount());
		// The records were inserted out of order. The list shows them by date, newest first.
		assertEquals("2026-01-03 10:00:00", ((RecordInfo) adapter.getItem(0)).date);
		assertEquals("2026-01-01 10:00:00", ((RecordInfo) adapter.getItem(2)).date);
		// Only the two records in state 0 count as unshared. The state 3 record does not.
		assertEquals("2", ((TextView) view(a, "ccrecord__text_unshareNum")).getText());
		assertEquals(View.GONE, view(a, "ccrecord__text_no_record").getVisibility());

		// The middle item is reused for every state. Each pass changes its state and redraws it
		// through item(a, 1).
		RecordInfo info = (RecordInfo) adapter.getItem(1);
		String[][] expected = { { "btn_upload" }, { "btn_cancel_upload", "item_mask", "layout_paused" },
				{ "btn_cancel_upload", "item_mask", "layout_uploading" }, { "btn_comment", "btn_share", "layout_uploaded" },
				{ "btn_cancel_upload", "item_mask", "layout_waiting" } };
		for (int state = 0; state < expected.length; state++) {
			info.state = state;
			info.progress = 40f;
			View item = item(a, 1);
			assertEquals("state " + state, Arrays.asList(expected[state]), visible(item));
			// The percentage shows for states 1, 2 and 4, the ones with a mask, and is hidden for
			// 0 and 3.
			boolean progress = state != 0 && state != 3;
			assertEquals(progress, view(item, "item_progress_percent").getVisibility() == View.VISIBLE);
			if (progress) {
				assertEquals("40%", ((TextView) view(item, "item_progress_percent")).getText().toString());
			}
		}
		// The item shows the record's time without seconds.
		assertEquals("2026-01-02 10:00", ((TextView) view(item(a, 1), "ccrecord__item_record_time")).getText().toString());
	}

	@Test
	public void swipeAndConfirmDeletesTheRecord() throws Exception {
		RecordInfo info = record("2026-01-01 10:00:00", 0, true);
		RecordManageActivity a = manage(1);
		View item = list(a).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Pressing at x = 200 and lifting at x = 100 is a leftward swipe. It scrolls the item to
		// the right, which brings its delete button into view.
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10, 0));
		idle();
		assertTrue(item.getScrollX() > 0);

		view(item, "ccrecord__btn_delete").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button confirms the delete.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Deleting removes the list entry, both files and the database row, and the empty-list
		// label then shows.
		assertEquals(0, list(a).getAdapter().getCount());
		assertFalse(new File(info.savePath).exists());
		assertFalse(new File(info.captruePath).exists());
		assertEquals(null, DBUtil.queryRecordInfoByTime(app, info.date));
		assertEquals(View.VISIBLE, view(a, "ccrecord__text_no_record").getVisibility());
	}

	@Test
	public void thumbnailPlaysLocallyOrOnlineAndShareCommentMoreOpenTheirPages() throws Exception {
		// The shared record has no local files, so its thumbnail must play from the network.
		record("2026-01-02 10:00:00", 3, false);
		record("2026-01-01 10:00:00", 0, true);
		RecordManageActivity a = manage(2);
		View shared = item(a, 0);
		View local = item(a, 1);

		view(local, "ccrecord__layout_record_thumbnail").performClick();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		// A local record is opened with ACTION_VIEW, type video/mp4, and its save path as the
		// data.
		assertEquals(((RecordInfo) list(a).getAdapter().getItem(1)).savePath, play.getData().toString());

		// on the mobile network, with the setting off, it asks before playing online
		view(shared, "ccrecord__layout_record_thumbnail").performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		play = shadowOf(app).getNextStartedActivity();
		// Once confirmed, the online record plays its flv URL.
		assertEquals("http://video.example/3.flv", play.getData().toString());

		view(shared, "ccrecord__btn_share").performClick();
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with a page link built from the record id, r3 here.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://zone.portal.example/game/r3"));

		view(shared, "ccrecord__btn_comment").performClick();
		// Comment and "more records" both open the same page.
		assertEquals("http://portal.example/m", shadowOf(app).getNextStartedActivity().getDataString());
		view(a, "ccrecord__layout_moreRecord").performClick();
		assertEquals("http://portal.example/m", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void logoutKeepsTheGameAccount() throws Exception {
		// login stores the game account and password. Only the nickname, token and login state set
		// below are expected to change on logout.
		CCRecordManager.login(app, "player@163.com", "secret");
		CCRecordConfig.saveUserNickName(app, "玩家");
		CCRecordConfig.saveToken(app, "t1");
		CCRecordConfig.saveLoginState(app, true);
		RecordManageActivity a = manage(0);
		TextView name = (TextView) view(a, "ccrecord__text_username");
		assertEquals("玩家", name.getText().toString());

		view(a, "ccrecord__layout_login").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The name label goes back to its logged-out text.
		assertEquals("登录", name.getText().toString());
		assertFalse(CCRecordConfig.getLoginState(app));
		assertEquals("", CCRecordConfig.getToken(app));
		assertEquals("player@163.com", CCRecordConfig.getGameAccount(app));
		// The stored game password is still the same value after logout.
		assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", CCRecordConfig.getGamePwd(app));

		// When logged out, the same row opens LoginActivity instead of asking to log out.
		view(a, "ccrecord__layout_login").performClick();
		assertEquals("com.netease.cc.record.activity.LoginActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsAreSavedAndShownAgain() throws Exception {
		// Saves 24 fps through the manager so the settings screen starts with it checked.
		CCRecordManager.setVideoFPS(app, true, 24);
		RecordManageActivity a = manage(0);
		view(a, "ccrecord__btn_topother").performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		View root = s.getWindow().getDecorView();
		assertTrue(checked(root, "ccrecord__24_video_FPS"));
		assertTrue(checked(root, "ccrecord__standard_sharpness"));
		assertTrue(checked(root, "ccrecord__record_mic_toggle"));
		((CompoundButton) view(root, "ccrecord__high_sharpness")).setChecked(true);
		((CompoundButton) view(root, "ccrecord__30_video_FPS")).setChecked(true);
		((CompoundButton) view(root, "ccrecord__upload_toggle")).setChecked(true);
		((CompoundButton) view(root, "ccrecord__record_mic_toggle")).setChecked(false);
		// Sharpness and FPS are radio pairs, so checking one option unchecks the other.
		assertFalse(checked(root, "ccrecord__standard_sharpness"));
		assertFalse(checked(root, "ccrecord__24_video_FPS"));

		// A new SettingActivity, built without the earlier intent, must show the choices saved by
		// the first one.
		root = Robolectric.buildActivity(SettingActivity.class).setup().get().getWindow().getDecorView();
		assertTrue(checked(root, "ccrecord__high_sharpness"));
		assertFalse(checked(root, "ccrecord__standard_sharpness"));
		assertTrue(checked(root, "ccrecord__30_video_FPS"));
		assertTrue(checked(root, "ccrecord__upload_toggle"));
		assertFalse(checked(root, "ccrecord__play_toggle"));
		assertFalse(checked(root, "ccrecord__record_mic_toggle"));
		// High sharpness is stored as 2 and the 30 fps choice as 30.
		assertEquals(2, CCRecordConfig.getSharpness(app));
		assertEquals(30, CCRecordConfig.getVideoFPS(app));
	}
}
