/*
 * Drives a floating recording bar: a single manager shows the bar window, routes its button taps
 * to itself, and starts or stops a recorder session. One shared Timer runs two kinds of task, an
 * auto-shrink after five seconds and a one-second tick. Both only post messages to a Handler on
 * the main looper, so all view changes happen on the UI thread. The recording state, elapsed
 * seconds and current record are static and shared by every method. Starting a session registers
 * this object for the capture callback, which creates the record; stopping keeps or deletes it
 * depending on duration. showFloatWindow must run before anything else, because it sets the
 * context, handler, views and capture path.
 */
package com.netease.cc.record.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.gamevideo.CCNotificationMgr;
import com.netease.cc.gamevideo.CCRecorder;
import com.netease.cc.gamevideo.message.OnScreenCaptureListener;
import com.netease.cc.record.activity.RecordManageActivity;
import com.netease.cc.record.activity.SettingActivity;
import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.LogUtils;
import com.netease.cc.record.util.UIHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every bar button and as the listener for the capture-finished
 * callback.
 */
public class RecordFloatWindowManager implements View.OnClickListener, OnScreenCaptureListener
{
    private static final String WAKE_LOCK_TAG = "RecordFloatWindowManger";
    /**
     * Delay in milliseconds passed to Timer.schedule before the bar shrinks itself.
     */
    private static final int mShrinkWaitTime = 5000;
    private static RecordFloatWindowManager mInstance = null;
    /**
     * Null means the bar has not been created yet or was removed; most UI code checks this before
     * touching views.
     */
    private static RecordFloatBarWindow mFloatBarWindow = null;
    /**
     * Counts remove-button taps in a row; any other button resets it to 0, so only a second
     * consecutive tap stops the service.
     */
    public static int CancelClickCount = 0;
    enum STATE {STOPPED, PAUSED, RECORDING};
    private static STATE mRecordState = STATE.STOPPED; 
    /**
     * Reset by startUpdateTime and raised once per tick on the main thread; stopRecord reads it to
     * decide whether the recording is kept.
     */
    private static int recordSeconds = 0;
    private final static int CAPTRUE_W = 160;
    private final static int CAPTRUE_H = 120;
    /**
     * Origin of the capture region handed to PostCaptrue.
     */
    private final static int CAPTRUE_X = 0;
    private final static int CAPTRUE_Y = 0;
    private static UpdateRecordTimeTask mUpdateRecordTimeTask = null;
    /**
     * Created lazily in getInstance and cancelled and nulled by removeFloatWindow; a cancelled
     * Timer rejects new tasks, so getInstance must run again before anything is scheduled.
     */
    private static Timer mTimer = null;
    private static ShrinkTask mShrinkTask = null;
    /**
     * Set by OnFinished and cleared by stopRecord once it has been updated or deleted.
     */
    private static RecordInfo mCurRecordInfo = null;
    
    /**
     * Loads the native libraries once, when this class is initialised, so they are present before
     * getInstance creates the recorder.
     */
    static
    {
        System.loadLibrary("AudioCC");
        System.loadLibrary("ccmixer");
        System.loadLibrary("ccvideo");
    }
    
    /**
     * Bound to the main looper so that messages posted from Timer threads update views on the UI
     * thread.
     */
    public class FloatWindowManagerHandler extends Handler
    {
        public FloatWindowManagerHandler(Looper looper)
        {
            super(looper);
        }
        
        public static final int SHRINK = 1001;
        public static final int TIMER_TICK = 1000;
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            // Posted by ShrinkTask once the shrink delay has passed without being cancelled.
            case SHRINK:
                if(mFloatBarWindow != null)
                    mFloatBarWindow.shrink();
                break;
                
            case TIMER_TICK:
                // Posted by UpdateRecordTimeTask once per second while recording.
                tick();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    }
    
    /**
     * Directory for the capture frame; set in showFloatWindow and read by captrue.
     */
    private String mCaptruePath;
    private Handler mHandler = null;
    private Context mContext = null;
    /**
     * Start time of the current session; OnFinished reuses it as the record's date and as the
     * prefix of its title.
     */
    private String mRecordTime = "";
    
    private ImageButton mUploadBtn;
    private ImageButton mSettingBtn;
    private ImageButton mRemoveBtn;
    private ImageButton mStopBtn;
    private ImageButton mRecordBtn;
    private TextView mRecordTimeText;
    private RelativeLayout mRecordTitle;
    /**
     * Created once with the bar; acquired when recording starts and released when it stops.
     */
    private PowerManager.WakeLock mWakeLock = null;
    
    private static CCRecorder mCCRecorder = null;

    private RecordFloatWindowManager() {}
    
    /**
     * Besides the instance, recreates the Timer and recorder when they are null, so a call after
     * removeFloatWindow supplies a fresh Timer.
     */
    public static RecordFloatWindowManager getInstance()
    {
        if(mInstance == null)
            mInstance = new RecordFloatWindowManager();
        if(mTimer == null){
            mTimer = new Timer();
        }
        if(mCCRecorder == null){
            mCCRecorder = new CCRecorder();
        }
        return mInstance;
    }

    private void initVariables()
    {
        mHandler = new FloatWindowManagerHandler(mContext.getMainLooper());
    }

    private void initView()
    {
        if(mFloatBarWindow == null)
            return;
        // View IDs are looked up by resource name at runtime through IdentifierUtil; the same
        // names are matched again in onClick.
        mRecordTitle = (RelativeLayout)mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__layout_float_record_title"));
        mUploadBtn = (ImageButton)mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__uploadBtn"));
        mStopBtn = (ImageButton)mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__stopBtn"));
        mRecordBtn = (ImageButton)mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__recordBtn"));
        mRemoveBtn = (ImageButton)mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__removeBtn"));
        mSettingBtn = (ImageButton)mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__settingBtn"));
       
        //录制计时
        mRecordTimeText = (TextView)mFloatBarWindow.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__record_time_text"));
        
        //添加点击事件
        mRecordTitle.setOnClickListener(this);
        mUploadBtn.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);
        mRecordBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mRemoveBtn.setOnClickListener(this);
    }
    
    public void showFloatWindow(Context context)
    {
        // Only the first call, or the first after removal, builds the window; later calls reuse it
        // and only show it again.
        if(mFloatBarWindow == null)
        {
            // Keeps the application context, so the static manager does not hold the caller's
            // context.
            mContext = context.getApplicationContext();
            // The handler is created before the window, and initView needs the window to exist.
            initVariables();
            mFloatBarWindow = new RecordFloatBarWindow(mContext);
            initView();
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen on at full brightness while it is held.
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, WAKE_LOCK_TAG);
        }
        mFloatBarWindow.show();
        // Each show restarts the shrink countdown.
        startScheduleShrink();
        mCaptruePath = AppConstants.DIRECTORY+"/sdkrecord";
    }
    
    public void hideFloatWindow()
    {
        // Acts only on a visible bar; a running recording is stopped first, and the window is
        // hidden, not removed.
        if(isFloatWindowShowing())
		{
			if(mRecordState == STATE.RECORDING)
			{
				stopRecord();
			}
			mFloatBarWindow.setVisibility(View.GONE);
		}
    }
    
    public void removeFloatWindow()
    {
        if(mFloatBarWindow != null)
        {
            // Cancelling the Timer also drops any pending tick and shrink tasks.
            mTimer.cancel();
            mTimer = null;
            mFloatBarWindow.remove();
            mFloatBarWindow = null;
            CancelClickCount = 0;
        }
    }
    
    public boolean isFloatWindowShowing()
    {
        // False when no bar exists or when it is hidden.
        return mFloatBarWindow != null && mFloatBarWindow.getVisibility() == View.VISIBLE;
    }
    
    // 启动录制
    @SuppressLint("SimpleDateFormat") 
    private void startRecord()
    {
        // Recording needs mounted external storage; otherwise only a toast is shown.
        if(isSDCardExist())
        {
            // A new session starts only from STOPPED; when already recording, nothing is
            // restarted.
            if(mRecordState == STATE.STOPPED) //目前是停止状态
            {
                // 更新录制时间
                startUpdateTime();
                
                // 保持屏幕亮屏
                keepScreenOn();

                // 更新录制状态UI
                if(mFloatBarWindow != null)
                {
                    // While recording, the record button is swapped for stop, and the other
                    // buttons are disabled until stopRecord enables them.
                    mRecordBtn.setVisibility(View.GONE);
                    mStopBtn.setVisibility(View.VISIBLE);
                    mSettingBtn.setEnabled(false);
                    mUploadBtn.setEnabled(false);
                    mRemoveBtn.setEnabled(false);
                    mRecordTitle.setBackgroundResource(IdentifierUtil.getDrawableId(mContext, "ccrecord__icon_float_recording"));
                    mRecordTimeText.setVisibility(View.VISIBLE);
                }
                
                // 启动录制
                mRecordTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                // Spaces become underscores and colons become hyphens, so the pattern yyyy-MM-dd
                // HH:mm:ss yields a file name of the form yyyy-MM-dd_HH-mm-ss.
                String recordName = mRecordTime.replace(" ", "_").replace(":", "-");
                File path = new File(AppConstants.DIRECTORY +"/sdkrecord");
                // mkdirs also creates missing parent directories; its result is not checked.
                if (!path.isDirectory()||!path.exists()){
                    path.mkdirs();
                }
                String savePath = path.getAbsolutePath();
                // Source, path, name, quality and frame rate are all set before Start.
                mCCRecorder.SetAudioSource(CCRecordConfig.getRecordAudioSrc(mContext));                 
                mCCRecorder.SetFilePath(savePath);
                mCCRecorder.SetFileName(recordName);
                // Registered before Start so that OnFinished reaches this object.
                CCNotificationMgr.setScreenCaptureListener(this);
                mCCRecorder.SetVideoQuality(CCRecordConfig.getSharpness(mContext));
                // A frame rate is set only when that setting is shown and positive; otherwise the
                // recorder keeps its own.
                if(CCRecordConfig.isShowVideoFPSSetting(mContext) && CCRecordConfig.getVideoFPS(mContext) > 0){
                    mCCRecorder.SetVideoFPS(CCRecordConfig.getVideoFPS(mContext));
                }
                mCCRecorder.Start();
                // Requests a frame capture for the session just started.
                captrue();
                
            }
            mRecordState = STATE.RECORDING;
        }
        else
        {
            UIHelper.makeToast(mContext, mContext.getResources().getString(IdentifierUtil.getStringId(mContext, "ccrecord__toast_no_sd_card")), Toast.LENGTH_LONG);
        }
    }
    
    private boolean isSDCardExist()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    private void captrue(){
        // Fits a 4:3 region, height = 0.75 × width, inside the display. Portrait 1080×1920 gives
        // 1080×810; landscape 1920×1080 has 1920×0.75 = 1440 > 1080, so the width becomes
        // 1080/0.75 = 1440, giving 1440×1080.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics(); 
        int dmWidth = dm.widthPixels;
        int dmHeight = dm.heightPixels;
        float aspectRatio = (float)dmWidth/dmHeight;
        //计算截图区域
        if(dmHeight >= dmWidth){
            dmHeight = (int) (dmWidth*0.75f);
        }else{
            if(aspectRatio > 0.75f){
                if(dmWidth*0.75f > dmHeight){
                    dmWidth = (int) (dmHeight/0.75f);
                }else{
                    dmHeight = (int) (dmWidth*0.75f);
                }
            }else{
                if(dmHeight/0.75f > dmWidth){
                    dmHeight = (int) (dmWidth*0.75f);
                }else{
                    dmWidth = (int) (dmHeight/0.75f);
                }                   
            }
        }
        //获取视频截图帧
        mCCRecorder.PostCaptrue(mCaptruePath, CAPTRUE_X, CAPTRUE_Y, dmWidth, dmHeight, 1000);
    }
    
    // 停止录制
    private void stopRecord()
    {
        // Does nothing unless recording, so stop taps and hideFloatWindow are harmless when
        // stopped.
        if(mRecordState == STATE.RECORDING) //目前是录制状态
        {
            // The state changes first, so a second call during teardown finds STOPPED and returns.
            mRecordState = STATE.STOPPED;
            
            // 解除保持屏幕亮屏
            recoverScreenSetting();
            
            // 停止录制
            mCCRecorder.Stop();
            
            // 停止更新录制时间
            stopUpdateTime();
            
            // 更新录制状态UI
            if(mFloatBarWindow != null)
            {
                mRecordTitle.setBackgroundResource(IdentifierUtil.getDrawableId(mContext, "ccrecord__icon_float_record"));
                mStopBtn.setVisibility(View.GONE);
                mRecordBtn.setVisibility(View.VISIBLE);
                mSettingBtn.setEnabled(true);
                mUploadBtn.setEnabled(true);
                mRemoveBtn.setEnabled(true);
                mRecordTimeText.setVisibility(View.GONE);
            }
            
            // 更新录制文件列表
            if(recordSeconds >= 3 && mCurRecordInfo != null)
            {
            	Toast.makeText(mContext,mContext.getResources().getString(IdentifierUtil.getStringId(mContext, "ccrecord__toast_stop_record")),Toast.LENGTH_SHORT).show();
            	RecordFloatWindowService.updater(mContext).updateSize(mContext, mCurRecordInfo);
            }
            else
            {
            	Toast.makeText(mContext,"取消录制",Toast.LENGTH_SHORT).show();
            	// A discarded recording also cancels any pending auto-shrink.
            	if(mShrinkTask != null)
            		mShrinkTask.cancel();
            	if(mCurRecordInfo != null)
            		RecordFloatWindowService.updater(mContext).deleteRecord(mContext, mCurRecordInfo);
            }
            mCurRecordInfo = null;
        }
    }
    
    // 启动计时器
    private void startUpdateTime()
    {
        // The display restarts at 00:00, and a previous tick task is cancelled so only one runs.
        recordSeconds = 0;
        mRecordTimeText.setText("00:00");
        if(mUpdateRecordTimeTask != null)
            mUpdateRecordTimeTask.cancel();
        mUpdateRecordTimeTask = new UpdateRecordTimeTask();
        // The first tick comes one second after start, then one each second.
        mTimer.schedule(mUpdateRecordTimeTask, 1000, 1000);
    }
    // 停止计时器
    private void stopUpdateTime()
    {
        if(mUpdateRecordTimeTask != null)
        {
            mUpdateRecordTimeTask.cancel();
            mUpdateRecordTimeTask = null;
        }
    }
    private class UpdateRecordTimeTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Runs on the Timer thread, so it only posts a message; tick runs later on the main
            // thread.
            mHandler.obtainMessage(FloatWindowManagerHandler.TIMER_TICK).sendToTarget();
        }
    }
    /**
     * Formats elapsed time as minutes and seconds: 125 gives min 2 and seconds 5, shown as 02:05.
     * Minutes are not capped, so after 99 they take three digits.
     */
    public void tick()
    {
        recordSeconds++;
        int min = recordSeconds / 60;
        int seconds = recordSeconds - min * 60;
        mRecordTimeText.setText(String.format("%02d:%02d", min, seconds));
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == IdentifierUtil.getViewId(mContext, "ccrecord__uploadBtn")){
            // Opens the screen only while the service flag is set, and clears it first; NEW_TASK
            // is required when starting an activity from the application context.
            if(RecordFloatWindowService.getNeedFloatWindowFlag())
            {
                RecordFloatWindowService.setNeedFloatWindowFlag(false);
                Intent intent = new Intent(mContext, RecordManageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            CancelClickCount = 0;
        } else if (id == IdentifierUtil.getViewId(mContext, "ccrecord__settingBtn")){
            if(RecordFloatWindowService.getNeedFloatWindowFlag())
            {
                RecordFloatWindowService.setNeedFloatWindowFlag(false);
                Intent intent = new Intent(mContext, SettingActivity.class); 
                intent.putExtra(SettingActivity.INTENT_KEY_FROM, SettingActivity.INTENT_FROM_BAR);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent); 
            }
            CancelClickCount = 0;
        } else if (id == IdentifierUtil.getViewId(mContext,"ccrecord__stopBtn")){
            stopRecord();
            CancelClickCount = 0;
        } else if (id == IdentifierUtil.getViewId(mContext,"ccrecord__recordBtn")){
            startRecord();
            CancelClickCount = 0;
        } else if (id == IdentifierUtil.getViewId(mContext,"ccrecord__layout_float_record_title")){
            // Tapping the title stops the pending auto-shrink and toggles the bar's shape instead.
            if(mShrinkTask != null)
            {
                mShrinkTask.cancel();
                mShrinkTask = null;
            }
            if(mFloatBarWindow != null)
            {
                mFloatBarWindow.toggleShape();
            }
            CancelClickCount = 0;
        } else if (id == IdentifierUtil.getViewId(mContext,"ccrecord__removeBtn")){
            // The first tap only shows a toast; a second tap in a row stops the float window
            // service.
            CancelClickCount++;
            if(CancelClickCount > 1)
            {
                mContext.stopService(new Intent(mContext, RecordFloatWindowService.class));
            }
	        else
	        {
	            UIHelper.makeToast(mContext, mContext.getResources().getString(IdentifierUtil.getStringId(mContext, "ccrecord__toast_cancel_float_window")), Toast.LENGTH_SHORT);
	        }
        }
    }
    
    private class ShrinkTask extends TimerTask
    {
        @Override
        public void run()
        {
            mHandler.obtainMessage(FloatWindowManagerHandler.SHRINK).sendToTarget();
        }
    }
    
    public void startScheduleShrink()
    {
        // Cancelling first keeps at most one shrink pending.
        stopScheduleShrink();
        //缩小显示
        mShrinkTask = new ShrinkTask();
        // One-shot; it fires once after the wait time.
        mTimer.schedule(mShrinkTask, mShrinkWaitTime);
    }
    
    public void stopScheduleShrink()
    {
        if(mShrinkTask != null)
        {
            mShrinkTask.cancel();
            mShrinkTask = null;
        }
    }

    @SuppressLint("SimpleDateFormat") 
    @Override
	public void OnFinished(String captruePath) {
    	LogUtils.fastLog("OnFinished: "+ captruePath);
        RecordInfo info = new RecordInfo();
        info.captruePath = captruePath;
        info.date = mRecordTime;
        info.title = mRecordTime + "录制";
        info.url = "";
        info.savePath = mCCRecorder.GetVideoFileName();
        mCurRecordInfo = info;
        RecordFloatWindowService.updater(mContext).addNewRecord(mContext, info);
	}
    
    // 保持屏幕亮屏
    private void keepScreenOn()
    {
        // The wake lock is reference-counted by default, so each acquire here is matched by one
        // release in stopRecord, which the state checks keep paired.
        if(mWakeLock != null)
            mWakeLock.acquire();
    }
    // 解除保持屏幕亮屏
    private void recoverScreenSetting()
    {
        if(mWakeLock != null)
            mWakeLock.release();
    }

}
