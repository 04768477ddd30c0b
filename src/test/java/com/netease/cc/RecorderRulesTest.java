/*
 * Checks recorder rules that need no user flow. These are the CPU check that refuses to start off
 * ARM, the unshared and total counts that RecordUpdater reports to its listener, the reset of
 * interrupted uploads when records load, and the size of the capture bitmap on two screen shapes.
 * Records are built with just a date and state. The updater's mData list is read by reflection.
 */
package com.netease.cc;

import static com.netease.cc.RecorderTestSupport.floatBar;
import static com.netease.cc.record.RecorderKit.await;
import static com.netease.cc.record.RecorderKit.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import com.netease.cc.record.RecordUpdater;
import com.netease.cc.record.floatwindow.RecordFloatBarWindow;
import com.netease.cc.record.floatwindow.RecordFloatWindowManager;
import com.netease.cc.record.floatwindow.database.DBUtil;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.xym.host.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.RandomAccessFile;
import java.util.List;

@RunWith(AppTestRunner.class)
public class RecorderRulesTest {

	private Application app;
	/**
	 * Written by the listener below, so each assert sees the last count reported.
	 */
	private int unshared;
	private int total;

	@Before
	public void setUp() {
		app = RecorderTestSupport.freshRecorder();
	}

	private RecordInfo record(String date, int state) {
		RecordInfo info = new RecordInfo();
		info.date = date;
		info.state = state;
		return info;
	}

	@Test
	public void startServiceIsRefusedOffArm() {
		String abi = Build.CPU_ABI;
		// CPU_ABI is a static final field, so it is set by reflection. The finally block restores
		// it for the tests that follow.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		try {
			assertFalse(CCRecordManager.regist("app", "key", 0));
			CCRecordManager.startService(app, 7);
			assertNull(shadowOf(app).getNextStartedService());
			assertEquals("当前设备的CPU不支持录屏", ShadowToast.getTextOfLatestToast());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
		}
	}

	@Test
	public void updaterCountsUnsharedRecordsAndAll() {
		// States 0 and 1 count as unshared and state 3 does not. The three adds below give 2
		// unshared out of 3.
		RecordUpdater updater = RecordFloatWindowService.updater(app);
		updater.setListener(new RecordUpdater.CountListener() {
			public void unshareCountChanged(int count) {
				unshared = count;
			}

			public void totalCountChanged(int count) {
				total = count;
			}
		});
		RecordInfo local = record("2026-01-01 10:00:00", 0);
		RecordInfo paused = record("2026-01-02 10:00:00", 1);
		updater.addNewRecord(app, local);
		updater.addNewRecord(app, record("2026-01-03 10:00:00", 3));
		updater.addNewRecord(app, paused);
		assertEquals(2, unshared);
		assertEquals(3, total);
		// Deleting the state 0 record leaves 1 unshared out of 2. Moving the paused one to state 3
		// then leaves 0.
		updater.deleteRecord(app, local);
		assertEquals(1, unshared);
		assertEquals(2, total);
		paused.state = 3;
		updater.updateRecord(app, paused);
		assertEquals(0, unshared);
	}

	@Test
	public void loadingResetsUploadingAndWaitingRecordsToPaused() throws Exception {
		// Stores rows in states 2, 3 and 4 before the updater loads them.
		for (int state = 2; state <= 4; state++) {
			DBUtil.addRecordInfoToDB(app, record("2026-01-0" + state + " 10:00:00", state));
		}
		List<RecordInfo> data = ReflectionHelpers.getField(RecordFloatWindowService.updater(app), "mData");
		await(() -> data.size() == 3);
		assertEquals(3, data.size());
		// When loaded, states 2 and 4 become 1, and state 3 is kept.
		assertEquals(1, data.get(0).state);
		assertEquals(3, data.get(1).state);
		assertEquals(1, data.get(2).state);
		// the database rows are updated asynchronously, each on its own
		await(() -> DBUtil.queryRecordInfoByTime(app, "2026-01-02 10:00:00").state == 1
				&& DBUtil.queryRecordInfoByTime(app, "2026-01-04 10:00:00").state == 1);
		assertEquals(1, DBUtil.queryRecordInfoByTime(app, "2026-01-02 10:00:00").state);
		assertEquals(1, DBUtil.queryRecordInfoByTime(app, "2026-01-04 10:00:00").state);
	}

	/** The capture is the screen's top-left 4:3 box; the recorder stand-in writes it at a quarter. */
	@Test
	public void captureIsTheScreensTopLeftFourToThreeBox() throws Exception {
		// Robolectric's default density makes 1 dp one pixel. The 640×360 screen's 4:3 box is
		// 480×360, and a quarter of that is 120×90. On 360×640 the box is 360×270, and a quarter
		// is 90×67 because integer division drops 67.5's fraction.
		String[] screens = { "w640dp-h360dp", "w360dp-h640dp" };
		int[][] sizes = { { 120, 90 }, { 90, 67 } };
		for (int i = 0; i < screens.length; i++) {
			RuntimeEnvironment.setQualifiers(screens[i]);
			RecordFloatWindowManager.getInstance().showFloatWindow(app);
			RecordFloatBarWindow bar = floatBar(app);
			view(bar, "ccrecord__recordBtn").performClick();
			List<RecordInfo> data = ReflectionHelpers.getField(RecordFloatWindowService.updater(app), "mData");
			RandomAccessFile bmp = new RandomAccessFile(data.get(0).captruePath, "r");
			// A BMP stores width at byte 18 and height at byte 22 as little-endian ints. readInt
			// reads big-endian, so the bytes are reversed.
			bmp.seek(18);
			assertEquals(sizes[i][0], Integer.reverseBytes(bmp.readInt()));
			assertEquals(sizes[i][1], Integer.reverseBytes(bmp.readInt()));
			bmp.close();
			// Stopping ends each recording before the next screen shape is set.
			view(bar, "ccrecord__stopBtn").performClick();
		}
	}
}
