/*
 * Posts a self-dismissing notification that opens the given URI with ACTION_VIEW when tapped; each
 * call takes the next id from a static counter, so notifications stack rather than replace one
 * another.
 */
package com.netease.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.xym.R;

public class NotificationShower {

    private static int nextId = 1;
    private final Context context;

    public NotificationShower(Context context) {
        this.context = context;
    }

    public void show(String title, String message, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK is needed because the intent can be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.push_small_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The counter starts at 1 and is shared by every instance for the life of the process.
        manager.notify(nextId++, notification);
    }
}
