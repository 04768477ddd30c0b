/*
 * Runs a background service that shows the recording float window while the app is in the
 * foreground and hides it otherwise. Every 300 ms a timer thread checks a static "need" flag and
 * the process importance, then posts a show or hide to a Handler on the thread that created the
 * service. Static setters let other code turn the window off or ask the service to stop itself on
 * the next tick. The service also owns lazily built, process-wide updater and uploader instances,
 * which it releases in onDestroy.
 */
package com.netease.cc.record.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.netease.cc.record.RecordUpdater;
import com.netease.cc.record.RecordUploader;
import com.netease.cc.record.floatwindow.RecordFloatWindowManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordFloatWindowService extends Service
{
    private static RecordUpdater sUpdater = null;
    private static RecordUploader sUploader = null;
    
    private Timer mTimer = null;
    private Handler mHandler = new Handler();
    
    private static boolean sNeedFlag = true;
    
    private static boolean sRemoveFlag = false;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        updater(this);
    }
    
    /**
     * The first Context passed in is kept by the shared updater, and later calls reuse it.
     * onCreate passes the service itself.
     */
    public static RecordUpdater updater(Context ctx)
    {
        if (null == sUpdater) {
            sUpdater = new RecordUpdater(ctx);
        }
        
        return sUpdater;
    }
    
    /**
     * The Context argument is not used. Every caller gets the same instance until onDestroy clears
     * it.
     */
    public static RecordUploader uploader(Context ctx)
    {
        if (null == sUploader) {
            sUploader = new RecordUploader();
        }
        
        return sUploader;
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Each start turns the window back on, even if setNeedFloatWindowFlag(false) was called
        // before it.
        sNeedFlag = true;
        startRefresh();
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return Service.START_REDELIVER_INTENT;
    }
    
    private void startRefresh()
    {
        // A repeated start command leaves the running timer in place, so there is never more than
        // one refresh loop.
        if (null == mTimer) {
            mTimer = new Timer();
            mTimer.schedule(new RefreshTask(), 0, 300);
        }
    }
    
    private void stopRefresh()
    {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    
    @Override
    public void onDestroy()
    {
        RecordFloatWindowManager.getInstance().hideFloatWindow();
        stopRefresh();
        // A show or hide that a last tick posted must not run after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        
        if (null != sUploader) {
            sUploader.destroy(this);
            sUploader = null;
        }
        
        if (null != sUpdater) {
            sUpdater.destroy();
            sUpdater = null;
        }
        // After the service is gone, getNeedFloatWindowFlag reports false until the next start
        // command.
        sNeedFlag = false;
        
        RecordFloatWindowManager.getInstance().removeFloatWindow();
        super.onDestroy();
    }
    
    private boolean needShowFloatWindow()
    {
        return sNeedFlag && isForegroundRunning();
    }
    
    public boolean isForegroundRunning()
    {
        Context ctx = getApplicationContext();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> pList = am.getRunningAppProcesses();
        if (null != pList)
        {
            String pName = ctx.getPackageName();
            for (ActivityManager.RunningAppProcessInfo p : pList)
            {
                // Only the process whose name is exactly the package name counts. Other processes
                // of the app have a suffixed name and do not match.
                if ((p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                        && (p.processName.equals(pName)))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * 开启/关闭录制悬浮窗，若不调用则默认值为开启状态
     */
    public static void setNeedFloatWindowFlag(boolean need)
    {
        sNeedFlag = need;
    }
    
    /**
     * 判断录制悬浮窗状态是否为开启
     */
    public static boolean getNeedFloatWindowFlag()
    {
        return sNeedFlag;
    }
    
    public static void setRemoveFlag(boolean remove)
    {
        sRemoveFlag = remove;
    }
    
    public class RefreshTask extends TimerTask
    {
        @Override
        public void run()
        {
            RecordFloatWindowManager manager = RecordFloatWindowManager.getInstance();
            // The remove request is checked first, so a tick that stops the service posts no show
            // or hide. The flag is cleared here, so a new start is not stopped right away.
            if (sRemoveFlag) {
                RecordFloatWindowService.this.stopSelf();
                setRemoveFlag(false);
            }
            else if ((needShowFloatWindow()) && (!manager.isFloatWindowShowing()))
            {
                mHandler.post(showFloatWindowRunnable);
            }
            else if ((!needShowFloatWindow()) && (manager.isFloatWindowShowing()))
            {
                mHandler.post(hideFloatWindowRunnable);
            }
        }
    }
    
    private Runnable showFloatWindowRunnable = new Runnable()
    {
        public void run()
        {
            RecordFloatWindowManager.getInstance().showFloatWindow(getApplicationContext());
        }
    };
    
    private Runnable hideFloatWindowRunnable = new Runnable()
    {
        public void run()
        {
            RecordFloatWindowManager.getInstance().hideFloatWindow();
        }
    };
    
}
