/*
 * An intent service that reads alert strings, a display duration and an optional cached alert
 * object from each intent, then hands the display to the thread its handler belongs to.
 * onHandleIntent sets the duration and alert fields before calling showAlert, which posts a task
 * built from this service and the strings.
 */
package com.netease.mpay.widget;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class AlerterWindowService extends IntentService {
    /**
     * Built while the service is constructed, so posting to it moves work off the IntentService
     * worker thread.
     */
    Handler handler = new Handler();
    CachedAlert alert;
    int duration;

    public AlerterWindowService() {
        super("AlerterWindowService");
    }

    final void showAlert(final String title, final String message,
            final String icon, final String buttonText) {
        if (!VersionCheck.isOlderVersion()) {
            handler.post(new ImmediateAlertTask(this, title, message, icon,
                    buttonText));
        } else {
            handler.postDelayed(new DelayedAlertTask(this, title, message,
                    icon, buttonText), 100);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Expects the intent to carry extras; keys "0" to "4" hold title, message, icon, button
        // text and duration.
        Bundle data = intent.getExtras();
        String title = data.getString("0");
        String message = data.getString("1");
        String icon = data.getString("2");
        String buttonText = data.getString("3");
        String durationString = data.getString("4");
        if (durationString != null) {
            // A non-numeric value makes Integer.valueOf throw NumberFormatException and ends this
            // intent's handling.
            duration = Integer.valueOf(durationString);
        } else {
            duration = 2000;
        }

        // The alert object is passed by cache key rather than through the intent.
        long key = intent.getLongExtra("5", -1);
        // -1 is returned when extra "5" is absent, so no cache lookup happens.
        if (key == -1) {
            alert = null;
        } else {
            alert = (CachedAlert) ObjectCache.instance.get(key);
        }

        showAlert(title, message, icon, buttonText);
    }
}
