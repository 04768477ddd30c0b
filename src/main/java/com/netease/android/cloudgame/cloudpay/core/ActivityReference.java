/*
 * Tracks the activity most recently resumed in the app through one shared instance that is
 * registered for activity lifecycle callbacks. Only resume and destroy events change the stored
 * activity.
 */
package com.netease.android.cloudgame.cloudpay.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityReference implements Application.ActivityLifecycleCallbacks {
    @SuppressLint("StaticFieldLeak")
    public static final ActivityReference sInstance = new ActivityReference();
    public Activity mCurrentActivity;

    /**
     * Each call with a non-null app registers the same instance again, so two calls register it
     * twice. A null app does nothing.
     */
    public static void update(Application app) {
        if (null != app) {
            app.registerActivityLifecycleCallbacks(sInstance);
        }
    }

    /**
     * Returns null before any activity has resumed, or after the tracked activity is destroyed.
     */
    public final Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The reference is cleared only when the destroyed activity is the tracked one, so
        // destroying a background activity keeps the foreground one.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }
}
