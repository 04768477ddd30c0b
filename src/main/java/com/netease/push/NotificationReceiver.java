/*
 * Handles the show-notification broadcast by parsing its JSON payload into a title, message and
 * URI and passing them to a NotificationShower built from the receiving context.
 */
package com.netease.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public final class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.netease.xym.SHOW_NOTIFICATION".equals(action)) {
            String data = intent.getStringExtra("RECEIVE_DATA");
            // Malformed JSON or a missing key throws here, and the exception is only logged, so no
            // notification is shown.
            try {
                JSONObject obj = new JSONObject(data);
                String title = obj.getString("NOTIFICATION_TITLE");
                String message = obj.getString("NOTIFICATION_MESSAGE");
                String uri = obj.getString("NOTIFICATION_URI");

                new NotificationShower(context).show(title, message, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
