/*
 * A started service that handles show-notification broadcasts. onCreate submits a
 * StartListeningTask for this service to a single-thread executor through the inner TaskSubmitter.
 * startListening registers NotificationReceiver for the show-notification action. onDestroy
 * unregisters it and shuts the executor down, after which TaskSubmitter refuses further work.
 */
package com.netease.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NotificationService extends Service {
    public final static String SERVICE_NAME = "com.netease.xym.NotificationService";
    /**
     * One thread runs submitted tasks one at a time, in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Kept in a field so the object registered in startListening is the one unregistered later.
     */
    private BroadcastReceiver receiver = new NotificationReceiver();
    private String token;
    private SharedPreferences prefs;
    private TaskSubmitter submitter = new TaskSubmitter(this);

    @Override
    public void onCreate() {
        submitter.submit(new StartListeningTask(this));
    }

    @Override
    public void onDestroy() {
        // Expects startListening to have run first, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        stopListening();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only when started.
        return null;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public TaskSubmitter getSubmitter() {
        return submitter;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public String getToken() {
        return token;
    }

    private void registerShowReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.netease.xym.SHOW_NOTIFICATION");
        // Only senders holding the app's signature permission reach the receiver.
        registerReceiver(receiver, filter, "com.netease.xym.permission.SHOW_NOTIFICATION", null);
    }

    private void unregisterShowReceiver() {
        unregisterReceiver(receiver);
    }

    final void startListening() {
        registerShowReceiver();
    }

    private void stopListening() {
        unregisterShowReceiver();
        executor.shutdown();
    }

    public class TaskSubmitter {

        final NotificationService service;

        public TaskSubmitter(NotificationService service) {
            this.service = service;
        }

        /**
         * Returns null instead of throwing when the executor no longer accepts work or the
         * runnable is null, so callers must check the result.
         */
        public Future submit(Runnable runnable) {
            if (service.getExecutor().isTerminated() || service.getExecutor().isShutdown()
                    || runnable == null) {
                return null;
            }
            return service.getExecutor().submit(runnable);
        }
    }
}
