/*
 * Runs XymMobile in landscape and drains the queue of services it asked to start. It builds each
 * one and gives it one start command. It then drives the game surface's holder callbacks with a
 * 1280x720 surface, so the surface sees the same events as on a device. After idling the main
 * looper, it prints the activity's view tree, any other windows, and the log at INFO and above.
 */
package com.netease.xym.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.xym.XymMobile;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts XymMobile as Android would: creates and shows it, builds the services it starts, gives the
 * game surface its surface, and prints what the screen shows and what the SDK and recorder joins did.
 */
@RunWith(AppTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		// Must be set before the activity is built, so it is created with the landscape
		// configuration.
		RuntimeEnvironment.setQualifiers("land");
		Application app = RuntimeEnvironment.getApplication();
		XymMobile game = Robolectric.buildActivity(XymMobile.class).setup().get();
		Intent started;
		// Each call takes the next queued start. Services started while another is created or
		// started join the queue, and this loop builds them too.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			// Resolving through the package manager yields the class even when the intent names
			// only an action and a package.
			String name = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
			System.out.println("service started: " + name);
			// startCommand(0, 1) passes no flags and start id 1.
			Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create().startCommand(0, 1);
		}
		Cocos2dxGLSurfaceView surface = Cocos2dxGLSurfaceView.getInstance();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The callbacks are copied because a callback may add or remove callbacks while it runs,
		// which would break iteration over the live list.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			// Reports a 16-bit RGB_565 surface of 1280x720, matching landscape.
			callback.surfaceChanged(holder, PixelFormat.RGB_565, 1280, 720);
		}
		// Runs whatever the services and surface callbacks posted before anything is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("screen:");
		print(game.getWindow().getDecorView(), "  ");
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			// The activity's own decor view is already printed above.
			if (window != game.getWindow().getDecorView()) {
				System.out.println("window over it:");
				print(window, "  ");
			}
		}
		System.out.println("log:");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Keeps INFO, WARN, ERROR and ASSERT entries; DEBUG and VERBOSE lines are left out.
			if (item.type >= Log.INFO) {
				System.out.println("  " + item.tag + ": " + item.msg);
			}
		}
	}

	/**
	 * Prints one line per view: indent, class name, resource entry name when it has an id, quoted
	 * text for TextViews, size, and "hidden" unless visible. Children follow two spaces deeper,
	 * for example `  Button "SDK" 120x48`.
	 */
	private static void print(View v, String indent) {
		String id = v.getId() == View.NO_ID ? "" : " id=" + v.getResources().getResourceEntryName(v.getId());
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text + " " + v.getWidth() + "x" + v.getHeight()
				+ (v.getVisibility() == View.VISIBLE ? "" : " hidden"));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
