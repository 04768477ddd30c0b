/*
 * Shows recording and network preferences and writes each change to CCRecordConfig the moment a
 * control changes. initView first reads every stored value into its control and only then attaches
 * this activity as the change listener, so loading does not write anything back. The frame-rate
 * group is bound and wired only when CCRecordConfig says to show it. A launch whose "from" extra
 * equals "bar" is remembered so that onDestroy can raise the float window service's flag when the
 * screen closes.
 */
package com.netease.cc.record.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * A caller puts INTENT_FROM_BAR under this extra key, and onCreate compares the two to set
     * mIsFromBar.
     */
    public static String INTENT_KEY_FROM = "from";
    public static String INTENT_FROM_BAR = "bar";

    /**
     * 清晰度
     */
    private RadioButton mLowSharpnessBtn;
    /**
     * The four sharpness buttons stand for stored values 0 to 3, from low to super. Both
     * initSharpness and onCheckedChanged keep exactly one of them checked by hand.
     */
    private RadioButton mStandardSharpnessBtn;
    private RadioButton mHighSharpnessBtn;
    private RadioButton mSuperSharpnessBtn;

    /**
     * 视频帧率
     */
    private RelativeLayout mVideoFPSLayout;
    /**
     * Bound only when isShowVideoFPSSetting is true. Otherwise these fields stay null, which is
     * why refreshVideoFPSView is called only from paths where they were found.
     */
    private RadioButton m8VideoFPSBtn;
    private RadioButton m10VideoFPSBtn;
    private RadioButton m12VideoFPSBtn;
    private RadioButton m15VideoFPSBtn;
    private RadioButton m24VideoFPSBtn;
    private RadioButton m30VideoFPSBtn;

    /**
     * 使用移动网络上传录像
     */
    private ToggleButton mUploadToggle;
    /**
     * 使用移动网络播放录像
     */
    private ToggleButton mPlayToggle;

    /**
     * Checked means the stored audio source is MediaRecorder.AudioSource.MIC. Unchecked stores
     * DEFAULT.
     */
    private ToggleButton mMicToggle;

    /**
     * Set only in onCreate and read in onDestroy.
     */
    private boolean mIsFromBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdentifierUtil.getLayoutId(this, "ccrecord__activity_setting"));
        initTitle(getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__title_setting")));
        initView();
        mIsFromBar = false;
        Intent intent = getIntent();
        // The extra is checked with hasExtra before its value is compared with "bar". An intent
        // without the extra leaves the flag false.
        if (intent != null && intent.hasExtra(INTENT_KEY_FROM)
                && intent.getStringExtra(INTENT_KEY_FROM).equals(INTENT_FROM_BAR)) {
            mIsFromBar = true;
        }
    }

    private void initView() {
        mLowSharpnessBtn = (RadioButton)findViewById(IdentifierUtil.getViewId(this, "ccrecord__low_sharpness"));
        mStandardSharpnessBtn = (RadioButton)findViewById(IdentifierUtil.getViewId(this, "ccrecord__standard_sharpness"));
        mHighSharpnessBtn = (RadioButton)findViewById(IdentifierUtil.getViewId(this, "ccrecord__high_sharpness"));
        mSuperSharpnessBtn = (RadioButton)findViewById(IdentifierUtil.getViewId(this, "ccrecord__super_sharpness"));

        mUploadToggle = (ToggleButton)findViewById(IdentifierUtil.getViewId(this, "ccrecord__upload_toggle"));
        mPlayToggle = (ToggleButton)findViewById(IdentifierUtil.getViewId(this, "ccrecord__play_toggle"));
        mMicToggle = (ToggleButton)findViewById(IdentifierUtil.getViewId(this, "ccrecord__record_mic_toggle"));

        // Each init helper sets its controls from the stored config before adding listeners, so
        // this initial state is not saved back.
        initVideoFPSLayout();

        initSharpness();

        initRecordMicView();

        // The toggles get their stored state here, before their listeners are attached below, for
        // the same reason.
        mUploadToggle.setChecked(CCRecordConfig.getUploadUsingMobileNetwork(this));
        mPlayToggle.setChecked(CCRecordConfig.getPlayUsingMobileNetwork(this));

        mLowSharpnessBtn.setOnCheckedChangeListener(this);
        mStandardSharpnessBtn.setOnCheckedChangeListener(this);
        mHighSharpnessBtn.setOnCheckedChangeListener(this);
        mSuperSharpnessBtn.setOnCheckedChangeListener(this);
        mUploadToggle.setOnCheckedChangeListener(this);
        mPlayToggle.setOnCheckedChangeListener(this);
    }

    private void initVideoFPSLayout() {
        mVideoFPSLayout = (RelativeLayout)findViewById(IdentifierUtil.getViewId(this, "ccrecord__layout_video_FPS_group"));
        // When the setting is hidden, no frame-rate button is looked up or given a listener. That
        // means onCheckedChanged never sees their IDs.
        if (CCRecordConfig.isShowVideoFPSSetting(this)) {
            mVideoFPSLayout.setVisibility(View.VISIBLE);
            m8VideoFPSBtn = (RadioButton) findViewById(IdentifierUtil.getViewId(this, "ccrecord__8_video_FPS"));
            m10VideoFPSBtn = (RadioButton) findViewById(IdentifierUtil.getViewId(this, "ccrecord__10_video_FPS"));
            m12VideoFPSBtn = (RadioButton) findViewById(IdentifierUtil.getViewId(this, "ccrecord__12_video_FPS"));
            m15VideoFPSBtn = (RadioButton) findViewById(IdentifierUtil.getViewId(this, "ccrecord__15_video_FPS"));
            m24VideoFPSBtn = (RadioButton) findViewById(IdentifierUtil.getViewId(this, "ccrecord__24_video_FPS"));
            m30VideoFPSBtn = (RadioButton) findViewById(IdentifierUtil.getViewId(this, "ccrecord__30_video_FPS"));
            refreshVideoFPSView();

            m8VideoFPSBtn.setOnCheckedChangeListener(this);
            m10VideoFPSBtn.setOnCheckedChangeListener(this);
            m12VideoFPSBtn.setOnCheckedChangeListener(this);
            m15VideoFPSBtn.setOnCheckedChangeListener(this);
            m24VideoFPSBtn.setOnCheckedChangeListener(this);
            m30VideoFPSBtn.setOnCheckedChangeListener(this);
        } else {
            mVideoFPSLayout.setVisibility(View.GONE);
        }
    }

    private void refreshVideoFPSView() {
        // Checks the button that matches the stored rate and clears the other five. A stored value
        // outside 8, 10, 12, 15, 24 and 30, such as 20, matches no case and leaves every button as
        // it was.
        int videoFPS = CCRecordConfig.getVideoFPS(this);
        switch(videoFPS) {
            case 8:
                m8VideoFPSBtn.setChecked(true);
                m10VideoFPSBtn.setChecked(false);
                m12VideoFPSBtn.setChecked(false);
                m15VideoFPSBtn.setChecked(false);
                m24VideoFPSBtn.setChecked(false);
                m30VideoFPSBtn.setChecked(false);
                break;
            case 10:
                m10VideoFPSBtn.setChecked(true);
                m8VideoFPSBtn.setChecked(false);
                m12VideoFPSBtn.setChecked(false);
                m15VideoFPSBtn.setChecked(false);
                m24VideoFPSBtn.setChecked(false);
                m30VideoFPSBtn.setChecked(false);
                break;
            case 12:
                m12VideoFPSBtn.setChecked(true);
                m8VideoFPSBtn.setChecked(false);
                m10VideoFPSBtn.setChecked(false);
                m15VideoFPSBtn.setChecked(false);
                m24VideoFPSBtn.setChecked(false);
                m30VideoFPSBtn.setChecked(false);
                break;
            case 15:
                m15VideoFPSBtn.setChecked(true);
                m8VideoFPSBtn.setChecked(false);
                m10VideoFPSBtn.setChecked(false);
                m12VideoFPSBtn.setChecked(false);
                m24VideoFPSBtn.setChecked(false);
                m30VideoFPSBtn.setChecked(false);
                break;
            case 24:
                m24VideoFPSBtn.setChecked(true);
                m8VideoFPSBtn.setChecked(false);
                m10VideoFPSBtn.setChecked(false);
                m12VideoFPSBtn.setChecked(false);
                m15VideoFPSBtn.setChecked(false);
                m30VideoFPSBtn.setChecked(false);
                break;
            case 30:
                m30VideoFPSBtn.setChecked(true);
                m8VideoFPSBtn.setChecked(false);
                m10VideoFPSBtn.setChecked(false);
                m12VideoFPSBtn.setChecked(false);
                m15VideoFPSBtn.setChecked(false);
                m24VideoFPSBtn.setChecked(false);
                break;
        }
    }

    private void initRecordMicView(){
        // Any stored source other than MIC, DEFAULT included, shows the toggle as off. The
        // listener is attached after the state is set, so loading does not save.
        int recordAudioSrc = CCRecordConfig.getRecordAudioSrc(this);
        if(recordAudioSrc == MediaRecorder.AudioSource.MIC){
            mMicToggle.setChecked(true);
        }else{
            mMicToggle.setChecked(false);
        }
        mMicToggle.setOnCheckedChangeListener(this);
    }

    private void initSharpness() {

        // Values 0 to 3 select low, standard, high and super. Any other stored value matches no
        // case and leaves all four buttons unchanged, none of them forced on.
        int sharpness = CCRecordConfig.getSharpness(this);

        switch (sharpness) {
            case 0:
                mLowSharpnessBtn.setChecked(true);
                mStandardSharpnessBtn.setChecked(false);
                mHighSharpnessBtn.setChecked(false);
                mSuperSharpnessBtn.setChecked(false);
                break;
            case 1:
                mLowSharpnessBtn.setChecked(false);
                mStandardSharpnessBtn.setChecked(true);
                mHighSharpnessBtn.setChecked(false);
                mSuperSharpnessBtn.setChecked(false);
                break;
            case 2:
                mLowSharpnessBtn.setChecked(false);
                mStandardSharpnessBtn.setChecked(false);
                mHighSharpnessBtn.setChecked(true);
                mSuperSharpnessBtn.setChecked(false);
                break;
            case 3:
                mLowSharpnessBtn.setChecked(false);
                mStandardSharpnessBtn.setChecked(false);
                mHighSharpnessBtn.setChecked(false);
                mSuperSharpnessBtn.setChecked(true);
                break;
        }
    }

    /**
     * Settings are saved as soon as a control changes. Radio branches act only when a button
     * becomes checked (isChecked true). The setChecked(false) calls made here fire this method again with
     * isChecked false, and those calls match no branch, so they save nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        if (id == IdentifierUtil.getViewId(this, "ccrecord__low_sharpness")
                && isChecked) {
            // Checking low stores 0 and then clears the other three buttons by hand. The isChecked
            // guard on each radio branch means those unchecks do not store anything.
            CCRecordConfig.saveSharpness(this, 0);
            mStandardSharpnessBtn.setChecked(false);
            mHighSharpnessBtn.setChecked(false);
            mSuperSharpnessBtn.setChecked(false);

        } else if (id == IdentifierUtil.getViewId(this, "ccrecord__standard_sharpness")
                && isChecked) {
            CCRecordConfig.saveSharpness(this, 1);
            mLowSharpnessBtn.setChecked(false);
            mHighSharpnessBtn.setChecked(false);
            mSuperSharpnessBtn.setChecked(false);

        } else if (id == IdentifierUtil.getViewId(this, "ccrecord__high_sharpness")
                && isChecked) {
            CCRecordConfig.saveSharpness(this, 2);
            mLowSharpnessBtn.setChecked(false);
            mStandardSharpnessBtn.setChecked(false);
            mSuperSharpnessBtn.setChecked(false);

        } else if(id == IdentifierUtil.getViewId(this, "ccrecord__super_sharpness")
                && isChecked) {
            CCRecordConfig.saveSharpness(this, 3);
            mLowSharpnessBtn.setChecked(false);
            mStandardSharpnessBtn.setChecked(false);
            mHighSharpnessBtn.setChecked(false);

        } else if (id == IdentifierUtil.getViewId(this, "ccrecord__upload_toggle")) {
            CCRecordConfig.saveUploadUsingMobileNetwork(this, isChecked);

        } else if (id == IdentifierUtil.getViewId(this, "ccrecord__play_toggle")) {
            CCRecordConfig.savePlayUsingMobileNetwork(this, isChecked);

        } else if(id == IdentifierUtil.getViewId(this, "ccrecord__record_mic_toggle")){
            // Turning the toggle on stores MIC, and turning it off stores DEFAULT, which matches
            // the test in initRecordMicView.
            CCRecordConfig.saveRecordAudioSrc(this,isChecked ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.DEFAULT);

        } else if(id == IdentifierUtil.getViewId(this, "ccrecord__8_video_FPS")
                && isChecked) {
            CCRecordConfig.saveVideoFPS(this, 8);
            // Refreshing after saving unchecks the other five buttons. Their callbacks arrive with
            // isChecked false and are ignored, so a single save happens per selection.
            refreshVideoFPSView();
        } else if(id == IdentifierUtil.getViewId(this, "ccrecord__10_video_FPS")
                && isChecked) {
            CCRecordConfig.saveVideoFPS(this, 10);
            refreshVideoFPSView();
        } else if(id == IdentifierUtil.getViewId(this, "ccrecord__12_video_FPS")
                && isChecked) {
            CCRecordConfig.saveVideoFPS(this, 12);
            refreshVideoFPSView();
        } else if(id == IdentifierUtil.getViewId(this, "ccrecord__15_video_FPS")
                && isChecked) {
            CCRecordConfig.saveVideoFPS(this, 15);
            refreshVideoFPSView();
        } else if(id == IdentifierUtil.getViewId(this, "ccrecord__24_video_FPS")
                && isChecked) {
            CCRecordConfig.saveVideoFPS(this, 24);
            refreshVideoFPSView();
        } else if(id == IdentifierUtil.getViewId(this, "ccrecord__30_video_FPS")
                && isChecked) {
            CCRecordConfig.saveVideoFPS(this, 30);
            refreshVideoFPSView();
        }
    }

    /**
     * The float window flag is raised only for screens opened from the bar. It is set before
     * super.onDestroy so that it is in place as this activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (mIsFromBar) {
            RecordFloatWindowService.setNeedFloatWindowFlag(true);
        }
        super.onDestroy();
    }
}
