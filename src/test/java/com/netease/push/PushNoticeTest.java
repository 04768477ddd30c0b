/*
 * Sets up push the way the game screen does, then sends the show-notification broadcast with JSON
 * in RECEIVE_DATA and reads back what the NotificationManager posted. Setup skips started services
 * until it finds the one whose action is NotificationService.SERVICE_NAME, checks that the package
 * manager resolves it to NotificationService, creates and starts that service, and then waits on
 * its executor so the listening task has run before any broadcast is sent.
 */
package com.netease.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.netease.xym.XymMobile;
import com.netease.xym.host.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(AppTestRunner.class)
public class PushNoticeTest {
	private Application app;

	/** The game screen's start inits push, whose success starts the service; Android resolves and builds it. */
	@Before
	public void startPush() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(XymMobile.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		// Other services can start before push, so started intents are taken one by one until the
		// push action turns up.
		while (!NotificationService.SERVICE_NAME.equals(started.getAction())) {
			started = shadowOf(app).getNextStartedService();
		}
		String name = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
		assertEquals(NotificationService.class.getName(), name);
		NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
		service.getExecutor().submit(() -> { }).get(); // StartListeningTask has run before it
	}

	/**
	 * Sends from the given context, idles the main looper so the receiver handles the broadcast,
	 * then returns every posted notification; an empty list means nothing was posted.
	 */
	private List<Notification> broadcast(Context from, String json) {
		from.sendBroadcast(new Intent("com.netease.xym.SHOW_NOTIFICATION").putExtra("RECEIVE_DATA", json));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void broadcastPostsNotice() {
		List<Notification> posted = broadcast(app, "{\"NOTIFICATION_TITLE\":\"Event\",\"NOTIFICATION_MESSAGE\":\"Starts at 8\",\"NOTIFICATION_URI\":\"xym://event/8\"}");
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("Event", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Starts at 8", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// NOTIFICATION_URI becomes the data of the notification's content intent.
		assertEquals("xym://event/8", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void jsonWithoutFieldOrFromAnotherAppPostsNothing() throws Exception {
		// JSON without NOTIFICATION_URI posts nothing.
		assertTrue(broadcast(app, "{\"NOTIFICATION_TITLE\":\"Event\",\"NOTIFICATION_MESSAGE\":\"Starts at 8\"}").isEmpty());

		// The package is installed so that createPackageContext can give a context under its name;
		// the same full JSON sent from that context posts nothing.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(app.getPackageManager()).installPackage(other);
		assertTrue(broadcast(app.createPackageContext(other.packageName, 0),
				"{\"NOTIFICATION_TITLE\":\"Event\",\"NOTIFICATION_MESSAGE\":\"Starts at 8\",\"NOTIFICATION_URI\":\"xym://event/8\"}").isEmpty());
	}
}
