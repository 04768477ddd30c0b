/*
 * Checks what XymMobile does when it starts. It unpacks the APK expansion file (obb) into its
 * files folder before the game surface appears, and leaves the engine unstarted when that file is
 * not a zip. It clears the patch folder only on the first start of a version. It also puts its own
 * crash handler in front of the default one. Each test builds the activity through Robolectric.
 * startAndWaitForUnpack then waits for the background unpack thread and runs what that thread
 * posted to the main thread, so the assertions see the finished start.
 */
package com.netease.xym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.netease.xym.host.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class GameStartRulesTest {

	/**
	 * Taken from the runtime rather than the activity so a test can place files in the app's files
	 * folder before any activity exists.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The standard expansion-file location, external storage Android/obb/<package>, with the main
	 * file named for version code 1. The folder is created so the file can be written.
	 */
	private File obb() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.netease.xym");
		dir.mkdirs();
		return new File(dir, "main.1.com.netease.xym.obb");
	}

	/**
	 * setup() creates, starts and resumes the activity. Each live thread named ApkExpansionFile is
	 * joined for up to 5 seconds, and only then is the main looper idled. Idling first would leave
	 * anything the thread posts afterwards queued and unrun.
	 */
	private XymMobile startAndWaitForUnpack() throws Exception {
		XymMobile game = Robolectric.buildActivity(XymMobile.class).setup().get();
		// getAllStackTraces lists only live threads, so a thread that already finished is skipped,
		// and its work is done by then.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("ApkExpansionFile")) t.join(5000);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	@Test
	public void expansionFileIsUnpackedOnceBeforeTheEngineStarts() throws Exception {
		// Holds one entry, res/map.txt with the text "map". The stream is closed before the
		// activity starts, so the zip is complete when the app reads it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb()))) {
			zip.putNextEntry(new ZipEntry("res/map.txt"));
			zip.write("map".getBytes(StandardCharsets.UTF_8));
		}
		XymMobile game = startAndWaitForUnpack();
		// The entry lands under the files folder at the same relative path.
		assertEquals("map", new String(Files.readAllBytes(new File(game.getFilesDir(), "res/map.txt").toPath()), StandardCharsets.UTF_8));
		// Shows the engine started: the surface singleton belongs to this activity.
		assertSame(game, Cocos2dxGLSurfaceView.getInstance().getContext());
		// A fresh helper finds nothing left to unpack, so the next start will not unpack again.
		assertFalse(new ApkExpansionFileHelper(game).isNeedExpansionFile());
	}

	@Test
	public void brokenExpansionFileLeavesEngineUnstarted() throws Exception {
		// Plain text, which fails as a zip.
		Files.write(obb().toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		XymMobile game = startAndWaitForUnpack();
		// Only one child in the content frame, so no game surface was added next to it.
		assertEquals(1, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
		// The file is still needed, so a later start tries again.
		assertTrue(new ApkExpansionFileHelper(game).isNeedExpansionFile());
	}

	@Test
	public void newVersionCleansPatchesOnce() throws Exception {
		File patch = new File(app.getFilesDir(), "patch/1.zip");
		patch.getParentFile().mkdirs();
		patch.createNewFile();
		XymMobile game = Robolectric.buildActivity(XymMobile.class).setup().get();
		// The first start of this version removed the whole patch folder, not just the file.
		assertFalse(patch.getParentFile().exists());
		patch.getParentFile().mkdirs();
		patch.createNewFile();
		// A second register with the same version must leave the recreated patch alone.
		CleanPatchController.getInst().register(game);
		assertTrue(patch.exists());
	}

	@Test
	public void crashIsDumpedThenHandedOn() throws Exception {
		// A one-slot array, so the lambda can record what reached it.
		Throwable[] handed = new Throwable[1];
		// The default handler is global to the JVM, so it is put back in finally for the tests
		// that follow.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Installed before the activity starts, so the app's handler finds this one as the handler
		// to pass crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		try {
			XymMobile game = Robolectric.buildActivity(XymMobile.class).setup().get();
			RuntimeException crash = new RuntimeException("boom");
			// Calls the handler now in place, which is the app's handler.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handed[0]);
			// Exactly one dump file is expected, holding the exception's class and message.
			File[] dumps = new File(game.getFilesDir(), "dump").listFiles();
			assertEquals(1, dumps.length);
			assertTrue(new String(Files.readAllBytes(dumps[0].toPath()), StandardCharsets.UTF_8).contains("java.lang.RuntimeException: boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
