/*
 * Lets the user give a title and description to a recording and returns them to the calling screen
 * as the activity result. onCreate reads the "record_time" extra, loads the matching RecordInfo
 * from DBUtil, and pre-fills the thumbnail and text fields. That RecordInfo is kept in mRecordInfo
 * and reused by play(). The publish button checks that a name is entered and then checks the
 * network policy, possibly asking for confirmation, before publish() sets RESULT_OK. The back key
 * and the title bar's back view both go through checkInputBeforeFinish, which asks for
 * confirmation before discarding typed text.
 */
package com.netease.cc.record.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.database.DBUtil;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.NetWorkUtil;
import com.netease.cc.record.util.UIHelper;

public class PublishActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

    public static final String RECORD_SAVE_PATH = "record_save_path";

    private ImageView mRecordThumbnail;
    public ImageButton mBtnPlay;
    public Button mBtnPublish;
    public EditText mInputRecordName;
    public EditText mInputRecordBrief;
    private String mRecordTime = "";
    private RecordInfo mRecordInfo = null;

    /**
     * Sends the title bar's back view through the same discard check as the hardware back key, so
     * both exits behave the same.
     */
    protected View.OnClickListener mTextTopBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            checkInputBeforeFinish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, string and view IDs in this class are all obtained by passing resource names to
        // IdentifierUtil rather than through generated R constants.
        setContentView(IdentifierUtil.getLayoutId(this, "ccrecord__activity_publish"));
        initTitle(getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__title_publish")));
        mTextTopBack.setOnClickListener(mTextTopBackOnClickListener);
        initView();
        mRecordTime = getIntent().getStringExtra("record_time");
        // An empty time skips the database lookup. mRecordInfo then stays null, so a later tap on
        // play shows the file-missing toast and cancels.
        if (!mRecordTime.isEmpty()) {
            mRecordInfo = DBUtil.queryRecordInfoByTime(this, mRecordTime);
            if (mRecordInfo != null) {
                mRecordThumbnail.setImageBitmap(mRecordInfo.thumbnail);
                // A stored title longer than 20 characters is not copied into the field. For
                // example, a 25-character title leaves the name blank, and the user must type one
                // before publishing.
                if(mRecordInfo.title.length() <= 20){
                    mInputRecordName.setText(mRecordInfo.title);
                }
                mInputRecordBrief.setText(mRecordInfo.desc);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the user's edits across recreation. Android calls onRestoreInstanceState after
        // onCreate, so the restored text replaces the values just loaded from the database.
        outState.putString("record_title", mInputRecordName.getText().toString());
        outState.putString("record_desc", mInputRecordBrief.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("record_title")) {
            mInputRecordName.setText(savedInstanceState.getString("record_title"));
        }
        if (savedInstanceState.containsKey("record_desc")) {
            mInputRecordBrief.setText(savedInstanceState.getString("record_desc"));
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initView() {
        mRecordThumbnail = (ImageView)findViewById(IdentifierUtil.getViewId(this, "ccrecord__record_thumbnail"));
        mBtnPlay = (ImageButton) findViewById(IdentifierUtil.getViewId(this, "ccrecord__btn_play"));
        mBtnPublish = (Button) findViewById(IdentifierUtil.getViewId(this, "ccrecord__btn_publish"));
        mInputRecordName = (EditText) findViewById(IdentifierUtil.getViewId(this, "ccrecord__input_record_name"));
        mInputRecordBrief = (EditText) findViewById(IdentifierUtil.getViewId(this, "ccrecord__input_record_brief"));
        mBtnPlay.setOnClickListener(this);
        mBtnPublish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == IdentifierUtil.getViewId(this, "ccrecord__btn_publish")) {
            checkNetworkBeforePublish();

        } else if (id == IdentifierUtil.getViewId(this, "ccrecord__btn_play")) {
            play();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes BACK, so the default finish does not run. Only
        // checkInputBeforeFinish decides whether and how the screen closes.
        boolean retVal = true;
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                checkInputBeforeFinish();
                break;
            default:
                retVal = super.onKeyDown(keyCode, event);
                break;
        }
        return retVal;
    }


    final void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Trims both fields before the emptiness test. A name of "  " and a blank brief therefore
     * close at once without a prompt. Any real text triggers a dialog whose first button has no
     * listener and whose second button cancels.
     */
    final void checkInputBeforeFinish() {
        String recordName = mInputRecordName.getText().toString();
        String recordBrief = mInputRecordBrief.getText().toString();
        if (recordName.trim().isEmpty() && recordBrief.trim().isEmpty()) {
            cancel();
        } else {
            UIHelper.showAlert(PublishActivity.this, IdentifierUtil.getStringId(this, "ccrecord__msg_cancel_publish"),
                    getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__cancel")), null,
                    getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__confirm")), new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancel();
                                }
                            }, false);
        }
    }

    /**
     * The untrimmed field text goes back to the caller under "record_title" and "record_desc" with
     * RESULT_OK. This screen does not do the upload itself.
     */
    @SuppressLint("NewApi")
    private void publish() {
        String recordName = mInputRecordName.getText().toString();
        String recordBrief = mInputRecordBrief.getText().toString();

        Intent intent = new Intent();

        intent.putExtra("record_title", recordName);
        intent.putExtra("record_desc", recordBrief);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * The order matters: a blank name is rejected before the network is looked at. Without Wi-Fi,
     * and with mobile upload turned off in CCRecordConfig, the user sees a dialog with this
     * activity as the listener for both buttons. With Wi-Fi, or with mobile upload allowed, the
     * result is returned directly.
     */
    private void checkNetworkBeforePublish() {
        if (mInputRecordName.getText().toString().trim().isEmpty()) {
            UIHelper.makeToast(this, getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__msg_input_name")),
                    Toast.LENGTH_SHORT);
        } else if (!NetWorkUtil.isWifiConnected(this) && !CCRecordConfig.getUploadUsingMobileNetwork(this)) {
            UIHelper.showAlert(this, IdentifierUtil.getStringId(this, "ccrecord__msg_upload_using_mobile_network"),
                    getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__cancel")), this,
                    getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__btn_continue_publish")), this, false);
        } else {
            publish();
        }
    }

    @SuppressLint("NewApi")
    private void play() {
        // Opens the saved path as a video/mp4 URI in whichever app handles ACTION_VIEW. Any
        // exception from parsing or starting it, such as no matching app, becomes a long toast and
        // the screen stays open.
        if (mRecordInfo != null && !mRecordInfo.savePath.trim().isEmpty()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(mRecordInfo.savePath);
                intent.setDataAndType(uri, "video/mp4");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.makeToast(PublishActivity.this,
                        getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__play_local_record_fail")),
                        Toast.LENGTH_LONG);
            }
        } else {
            // With no record, or a blank save path, there is nothing to play or publish. A toast
            // appears and the screen closes with RESULT_CANCELED.
            UIHelper.makeToast(this, getResources().getString(IdentifierUtil.getStringId(this, "ccrecord__msg_file_not_exist")), Toast.LENGTH_SHORT);
            cancel();
        }
    }

    /**
     * This listener is attached only to the mobile-network dialog. The button reported as
     * BUTTON_NEGATIVE publishes, and every other button leaves the screen open.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                publish();
                break;
            default:
                break;
        }

    }
}
