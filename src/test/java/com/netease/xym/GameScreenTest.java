/*
 * Drives the game activity XymMobile under Robolectric, with a new controller for each test, and
 * checks what it hands to the engine, UniSDK, the recorder and push services, other apps and the
 * screen. Effects are read from ShadowLog: scripts run on the GL surface's queue log under
 * "Cocos2dxLua", SDK calls under "UniSDK" and engine lifecycle under "Cocos2dxActivity". Photo
 * picking goes through ImagesProvider, which answers each query with the file path carried in the
 * URI. Share and video checks read the intents started on the application.
 */
package com.netease.xym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.push.NotificationService;
import com.netease.xym.host.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class GameScreenTest {

	private Application app;
	/**
	 * Kept so the lifecycle test can step the same activity through pause, stop, restart and the
	 * later callbacks.
	 */
	private ActivityController<XymMobile> controller;
	private XymMobile game;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(XymMobile.class).setup();
		game = controller.get();
	}

	private List<String> logs(String tag) {
		List<String> msgs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	/** Runs what was queued to the engine's thread so far, then gives the scripts it ran. */
	private List<String> scripts() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		return logs("Cocos2dxLua");
	}

	/**
	 * Registers the package with the package manager, so share targets and hasInstallApp find it.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Writes a blank ARGB bitmap of the given size as a PNG in the cache dir, so the code under
	 * test decodes a real image of known size.
	 */
	private File png(String name, int w, int h) throws Exception {
		File f = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void startShowsSurfaceAndJoinsSdkRecorderAndPush() {
		View content = game.findViewById(android.R.id.content);
		assertTrue(((ViewGroup) content).indexOfChild(Cocos2dxGLSurfaceView.getInstance()) >= 0);
		assertEquals(View.VISIBLE, Cocos2dxGLSurfaceView.getInstance().getVisibility());
		assertEquals("unisdk", SdkMgr.getInst().getChannel());
		assertTrue(logs("UniSDK").contains("product_info=com.netease.xym 1.0"));
		// The recorder service is started first and push second; the push intent is resolved
		// through the package manager to find the class it reaches.
		assertEquals(RecordFloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), app.getPackageManager().resolveService(push, 0).serviceInfo.name);
	}

	@Test
	public void backTwiceExits() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only toasts the exit tip; a second press finishes
		// the screen.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(game.getString(R.string.text_exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(game.isFinishing());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(game.isFinishing());
	}

	/**
	 * Stands in for the image picker's provider: query returns a one-row cursor whose DATA column
	 * is the URI's "path" parameter, so the game's lookup of the picked image gets the test file.
	 */
	public static class ImagesProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { uri.getQueryParameter("path") });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Intent picked(File image) {
		// Builds the pick result the provider above answers: authority pick.images, with the file
		// path as the "path" query parameter.
		return new Intent().setData(Uri.parse("content://pick.images/1").buildUpon().appendQueryParameter("path", image.getPath()).build());
	}

	@Test
	public void galleryAsksPermissionThenPicksAndHandsPhotoToGame() throws Exception {
		Robolectric.setupContentProvider(ImagesProvider.class, "pick.images");
		// The id has a quote in it, so the script call must show it escaped as head\'1. Opening
		// the gallery first asks for read permission under request code 2001.
		game.openGallery("head'1");
		assertEquals(2001, shadowOf(game).getNextStartedActivityForResult().requestCode);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		// On denial a toast shows and no picker is started.
		game.onRequestPermissionsResult(2001, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("请授权以访问相册", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		game.onRequestPermissionsResult(2001, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// 2000x1500 gives a thumbnail 100 wide keeping the ratio (100x75) and a target 1024 wide
		// (1500*1024/2000 = 768 high); both go to the files dir as tmp_thumb_ and tmp_target_ plus
		// the source name.
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, picked(png("big.png", 2000, 1500)));
		String thumb = new File(game.getFilesDir(), "tmp_thumb_big.png").getPath();
		String target = new File(game.getFilesDir(), "tmp_target_big.png").getPath();
		assertEquals("onSelectingPhoto('head\\'1', '" + thumb + "', '" + target + "')", scripts().get(0));
		Bitmap t = BitmapFactory.decodeFile(thumb);
		assertEquals(100, t.getWidth());
		assertEquals(75, t.getHeight());
		Bitmap g = BitmapFactory.decodeFile(target);
		assertEquals(1024, g.getWidth());
		assertEquals(768, g.getHeight());
	}

	@Test
	public void smallOrTallPhotosKeepTheirRules() throws Exception {
		Robolectric.setupContentProvider(ImagesProvider.class, "pick.images");
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// An 80x60 photo is not scaled: the script gets the original path for both thumbnail and
		// target, and the null id becomes ''.
		File small = png("small.png", 80, 60);
		game.openGallery(null);
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, picked(small));
		game.openGallery("tall");
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(png("tall.png", 30, 3000)));
		List<String> ran = scripts();
		assertEquals("onSelectingPhoto('', '" + small + "', '" + small + "')", ran.get(0));
		// For 30x3000 the height is the bound: 100 high and 30*100/3000 = 1 wide.
		Bitmap t = BitmapFactory.decodeFile(new File(game.getFilesDir(), "tmp_thumb_tall.png").getPath());
		assertEquals(1, t.getWidth());
		assertEquals(100, t.getHeight());
		assertTrue(ran.get(1).startsWith("onSelectingPhoto('tall', "));
	}

	@Test
	public void videoPlaysAndGivesTheGameBack() {
		// The video screen plays the raw game_video resource; completion, an error (handled, so
		// onError returns true) and a touch each finish it, which returns to the game.
		XymMobile.playVideo("{}");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		VideoActivity done = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		VideoView video = (VideoView) ((ViewGroup) done.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("android.resource://com.netease.xym/" + R.raw.game_video, shadowOf(video).getVideoURIString());
		assertFalse(done.isFinishing());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(done.isFinishing());

		VideoActivity failed = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		video = (VideoView) ((ViewGroup) failed.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
		assertTrue(failed.isFinishing());

		VideoActivity touched = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		video = (VideoView) ((ViewGroup) touched.findViewById(android.R.id.content)).getChildAt(0);
		video.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(touched.isFinishing());
	}

	@Test
	public void sharesReachTheChannelsApp() throws Exception {
		// Shares go only to installed packages; each intent names the package and carries an int
		// "channel" extra along with its type and text.
		install("com.tencent.mm");
		install("im.yixin");
		ShareController.sendTextWX("come play", 1);
		Intent text = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", text.getPackage());
		assertEquals(102, text.getIntExtra("channel", 0));
		assertEquals("text/plain", text.getType());
		assertEquals("come play", text.getStringExtra(Intent.EXTRA_TEXT));

		// The link text is the description and the URL joined by a space; the 200x200 thumbnail
		// arrives 120 wide.
		ShareController.sendLinkYX("Event", "Starts at 8", png("thumb.png", 200, 200).getPath(), "https://game.example/e", 0);
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals("im.yixin", link.getPackage());
		assertEquals(103, link.getIntExtra("channel", 0));
		assertEquals("Starts at 8 https://game.example/e", link.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(120, ((Bitmap) link.getParcelableExtra("thumb")).getWidth());

		png("shot.png", 300, 200);
		for (int scene = 0; scene < 2; scene++) {
			ShareController.sendImageWX("shot.png", scene);
			Intent image = shadowOf(app).getNextStartedActivity();
			assertEquals("com.tencent.mm", image.getPackage());
			// The image channel is 101 plus the scene, so scenes 0 and 1 give 101 and 102.
			assertEquals(101 + scene, image.getIntExtra("channel", 0));
			assertEquals("image/png", image.getType());
		}
		// A missing image file starts nothing.
		ShareController.sendImageWX("missing.png", 0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(ShareController.hasInstallApp("com.tencent.mm"));
		assertFalse(ShareController.hasInstallApp("com.sina.weibo"));
		// With activity checking on, starting an activity nothing resolves fails, so switchApp to
		// a package that isn't installed returns false.
		shadowOf(app).checkActivities(true);
		assertFalse(ShareController.switchApp("{\"app_name\":\"com.sina.weibo\",\"url\":\"weibo://open\",\"activity_name\":\"com.sina.weibo.Main\"}"));
	}

	@Test
	public void alertShowsOnlyTheGivenButtons() {
		// Only the positive label is given, so the negative button is hidden, and the alert can't
		// be cancelled.
		XymDialog.showAlert(game, "Update", "Download now?", "OK", null, null, null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Download now?", shadowOf(alert).getMessage().toString());
		assertEquals(View.VISIBLE, alert.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(alert).isCancelable());
	}

	@Test
	public void toolBarAndNoticeReachSdk() {
		// State 1 shows the floating button in the content view and state 2 hides it; the loop
		// keeps the last Button child it finds.
		XymMobile.setToolBarState(1);
		Button floatBtn = null;
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof Button) floatBtn = (Button) content.getChildAt(i);
		}
		assertNotNull(floatBtn);
		assertEquals(View.VISIBLE, floatBtn.getVisibility());
		XymMobile.setToolBarState(2);
		assertEquals(View.GONE, floatBtn.getVisibility());

		// hasNotification reports to the SDK whether a notification is posted: false before the
		// notify call, true after, and these are the last two UniSDK lines.
		XymMobile.hasNotification("");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(1, new Notification.Builder(app, "default").setSmallIcon(android.R.drawable.ic_dialog_info).build());
		XymMobile.hasNotification("");
		assertEquals(List.of("ntIsDarenUpdated false", "ntIsDarenUpdated true"), logs("UniSDK").subList(logs("UniSDK").size() - 2, logs("UniSDK").size()));
	}

	@Test
	public void lifecycleReachesSdkAndResumeWaitsForSurface() {
		ShadowLog.clear();
		// Each surface callback gets one create and two identical size changes, yet
		// resumeGameLogic is logged only once.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(Cocos2dxGLSurfaceView.getInstance()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 1280, 720);
			callback.surfaceChanged(holder, 0, 1280, 720);
		}
		assertEquals(List.of("resumeGameLogic"), logs("Cocos2dxActivity"));

		// With the app's process marked as cached, stop shows no dialog, but restart and resume
		// bring up the pause dialog and log resumeGameLogic twice after stopGameLogic.
		ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(away));
		controller.pause().saveInstanceState(new Bundle()).stop();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Configuration portrait = new Configuration(game.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.restart().resume();
		AlertDialog pause = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(pause.isShowing());
		assertEquals("游戏已暂停", shadowOf(pause).getTitle().toString());
		assertEquals(List.of("resumeGameLogic", "stopGameLogic", "resumeGameLogic", "resumeGameLogic"), logs("Cocos2dxActivity"));
		// The rest of the callbacks are then delivered, and the loop checks that each reached the
		// SDK, with its values such as the intent action "again", focus true and request code 7.
		controller.newIntent(new Intent("again")).windowFocusChanged(true).configurationChange(portrait);
		game.onActivityResult(5, Activity.RESULT_CANCELED, null);
		game.onRequestPermissionsResult(7, new String[0], new int[0]);
		game.onBackPressed();
		String all = String.join("\n", logs("UniSDK"));
		for (String call : new String[] { "handleOnPause", "handleOnSaveInstanceState", "handleOnStop", "handleOnRestart",
				"handleOnStart", "handleOnResume", "handleOnNewIntent again", "handleOnWindowFocusChanged true",
				"handleOnConfigurationChanged", "handleOnActivityResult", "handleOnRequestPermissionsResult 7", "handleOnBackPressed" }) {
			assertTrue(call, all.contains(call));
		}
	}
}
