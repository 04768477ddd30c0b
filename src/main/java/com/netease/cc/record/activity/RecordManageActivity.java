/*
 * Manages the list of saved screen recordings. Each record is shown through an adapter obtained
 * from the updater shared by RecordFloatWindowService, and taps on a row are routed by view id to
 * upload, pause, cancel, play, share, comment and delete actions. Each row's horizontal scroll
 * view can be swiped open to reveal a delete area. On creation the activity may log in silently
 * with a stored account; the HTTP callback stores the returned credentials and posts LOGIN_SUCCEED
 * or LOGIN_FAIL to mHandler, which dismisses the progress dialog and refreshes the account label.
 */
package com.netease.cc.record.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.record.RecordUpdater;
import com.netease.cc.record.adapter.holder.RecordViewHolder;
import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.floatwindow.util.FloatWindowUtil;
import com.netease.cc.record.http.AsyncHttpClient;
import com.netease.cc.record.http.AsyncHttpResponseHandler;
import com.netease.cc.record.http.RequestParams;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.FileUtil;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.LogUtils;
import com.netease.cc.record.util.NetWorkUtil;
import com.netease.cc.record.util.ShareUtil;
import com.netease.cc.record.util.StringUtil;
import com.netease.cc.record.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordManageActivity extends BaseActivity implements
		DialogInterface.OnClickListener, View.OnClickListener,
		View.OnTouchListener, AbsListView.OnScrollListener {

	private RelativeLayout mLoginLayout;
	private TextView mUserNameText;
	private RelativeLayout mMoreLayout;
	private ListView mRecordList;
	TextView mNoRecordText;
	TextView mUnshareNumText;
	private Button mTopSettingBtn;
	ProgressDialog mProgressDialog;

	private static final int LOGIN_FAIL = -1;
	private static final int LOGIN_SUCCEED = 1;

	/**
	 * Created as a field initializer, so it is bound to the looper of the thread constructing the
	 * activity, the main thread. The HTTP callbacks post LOGIN_* codes here, so the dialog and
	 * label are touched only on that thread. Returning false passes the message on to the
	 * Handler's own empty handleMessage.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The dialog exists only if silentLogin started a request, so it is null-checked
			// before dismissing.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The label is refreshed for every message, including unknown codes, before a toast is
			// chosen.
			refreshLoginState();
			switch (msg.what) {
			case LOGIN_SUCCEED:
				UIHelper.makeToast(RecordManageActivity.this,
						IdentifierUtil.getString(RecordManageActivity.this,
								"ccrecord__tip_login_success"), Toast.LENGTH_SHORT);
				break;
			case LOGIN_FAIL:
				UIHelper.makeToast(RecordManageActivity.this,
						IdentifierUtil.getString(RecordManageActivity.this,
								"ccrecord__tip_login_fail"), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Request code for PublishActivity; onActivityResult acts only when the result carries this
	 * code together with RESULT_OK.
	 */
	public final int CODE_PUBLISH = 1000;

	/**
	 * Set once in initListView and handed to the adapter on every onResume.
	 */
	private int mListWidth = 0;// 录制列表的宽度

	/**
	 * Minimum leftward finger travel, in MotionEvent x units, between down and up for a row to
	 * stay swiped open and show its delete area.
	 */
	private static final int DELETE_SLIDE_PRECISION = 50;
	/**
	 * Kept in nanoseconds because it is compared with differences of System.nanoTime() in
	 * onThumbnailClick.
	 */
	private static long sTimeInterval = 500000000;// 0.5 second

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.fastLog("RecordManageActivity.onCreate");
		setContentView(IdentifierUtil.getLayoutId(this,
				"ccrecord__activity_record_manage"));
		initTitle(IdentifierUtil.getString(this, "ccrecord__title_record_manage"));
		// initListView runs first so mListWidth is known before onResume builds the adapter.
		// initView must precede initUpdaterEvent because the count listener writes to
		// mUnshareNumText and mNoRecordText, which initView looks up.
		initListView();
		initView();

		// silent login
		silentLogin();
		initUpdaterEvent();

		Log.i("deviceModel", CCRecordConfig.getDeviceModel());
		String systemProperty = CCRecordConfig.getSystemProperty("ro.miui.ui.version.name");
		Log.i("systemProperty", systemProperty + "");
	}

	private void initUpdaterEvent() {
		// Registers on the updater shared through the service; onDestroy detaches it again with
		// removeCountListener.
		RecordFloatWindowService.updater(this).setListener(
				new RecordUpdater.CountListener() {

					@Override
					public void unshareCountChanged(int count) {
						mUnshareNumText.setText(String.valueOf(count));
					}

					@Override
					public void totalCountChanged(int count) {
						if (count==0) {// 录制列表为空
							mNoRecordText.setVisibility(View.VISIBLE);
						}else {
							mNoRecordText.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * 静默登录：如果未登录且本地保存了账号，则用保存的账号密码登录。
	 */
	private void silentLogin() {
		// Nothing happens when already logged in or when no account was saved, so no progress
		// dialog is created in those cases.
		if (!CCRecordConfig.getLoginState(this)) {
			String gameAccount = CCRecordConfig.getGameAccount(this);
			if (StringUtil.isNotNullOrEmpty(gameAccount)) {
				mProgressDialog = UIHelper
						.createProgressDialog(
								this,
								IdentifierUtil
										.getString(this,
												"ccrecord__tip_loginprogress"),
								true);
				// The request carries the stored password plus fixed client, key and type fields;
				// the reply goes to mResponseHandler.
				AsyncHttpClient client = new AsyncHttpClient();
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", gameAccount);
				params.put("pwd", CCRecordConfig.getGamePwd(this));
				params.put("client", "0");
				params.put("key", AppConstants.SDK_SILENT_LOGIN_KEY);
				params.put("type", "1");

				client.post(this, "https://api.portal.example/msdk/silentlogin", new RequestParams(
						params), mResponseHandler);
			}
		}
	}

	/**
	 * Turns the HTTP outcome into a message for mHandler. A failure, a non-zero code or a missing
	 * JSON key posts LOGIN_FAIL, while code 0 stores uid, token, src, nickname and the logged-in
	 * flag before posting LOGIN_SUCCEED.
	 */
	private AsyncHttpResponseHandler mResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error, String content) {
			LogUtils.error("RecordManageActivity", error.getMessage(), error);
			mHandler.sendEmptyMessage(LOGIN_FAIL);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			if (statusCode == HttpURLConnection.HTTP_OK && StringUtil.isNotNullOrEmpty(content)) {
				try {
					JSONObject jobject = new JSONObject(content);
					Integer code = (Integer) jobject.get("code");
					if (code == 0) {
						int uid = (Integer) jobject.get("uid");
						String token = (String) jobject.get("token");
						String src = (String) jobject.get("src");
						String nickname = (String) jobject.get("nickname");

						// The numeric uid is stored as text; for example, uid 123 is saved as
						// "123".
						CCRecordConfig.saveUserUID(
								RecordManageActivity.this,
								String.valueOf(uid));
						CCRecordConfig.saveToken(RecordManageActivity.this,
								token);
						CCRecordConfig.saveSrc(RecordManageActivity.this,
								src);
						CCRecordConfig.saveUserNickName(RecordManageActivity.this, nickname);
						// The login flag is written after the other fields, so refreshLoginState
						// in the handler reads the new nickname.
						CCRecordConfig.saveLoginState(
								RecordManageActivity.this, true);
						mHandler.sendEmptyMessage(LOGIN_SUCCEED);
					} else {
						mHandler.sendEmptyMessage(LOGIN_FAIL);
					}
				} catch (JSONException e) {
					// A missing key makes JSONObject.get throw JSONException, which is reported as
					// LOGIN_FAIL.
					mHandler.sendEmptyMessage(LOGIN_FAIL);
				}
			}
		}
	};

	/**
	 * Views are found by resource name through IdentifierUtil. The top-right button is made
	 * visible here, and onClick opens SettingActivity when it is tapped.
	 */
	private void initView() {
		mLoginLayout = (RelativeLayout) IdentifierUtil.getView(this,
				"ccrecord__layout_login");
		mLoginLayout.setOnClickListener(this);

		mUserNameText = (TextView) IdentifierUtil.getView(this,
				"ccrecord__text_username");

		mTopSettingBtn = (Button) IdentifierUtil.getView(this,
				"ccrecord__btn_topother");
		mTopSettingBtn.setVisibility(View.VISIBLE);
		mTopSettingBtn.setOnClickListener(this);

		mMoreLayout = (RelativeLayout) IdentifierUtil.getView(this,
				"ccrecord__layout_moreRecord");
		mMoreLayout.setOnClickListener(this);

		mUnshareNumText = (TextView) IdentifierUtil.getView(this,
				"ccrecord__text_unshareNum");
		mNoRecordText = (TextView) IdentifierUtil.getView(this,
				"ccrecord__text_no_record");
	}

	/**
	 * Computes the row width the adapter uses from the shorter screen side, so the value is the
	 * same in either orientation, minus the list's horizontal margins. Example: a 1080 by 1920
	 * screen with 24-pixel margins on each side gives 1080 - 24 - 24 = 1032.
	 */
	private void initListView() {
		mRecordList = (ListView) IdentifierUtil.getView(this,
				"ccrecord__recordList");
		mRecordList.setOnScrollListener(this);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRecordList
				.getLayoutParams();
		int screenWidth = FloatWindowUtil.getScreenWidth(this);
		int screenHeight = FloatWindowUtil.getScreenHeight(this);
		mListWidth = (screenWidth < screenHeight ? screenWidth : screenHeight)
				- params.leftMargin - params.rightMargin;
	}

	private int mFirstVisibleItem = 0;

	@Override
	protected void onPause() {
		// Saved before pausing because onResume installs a new adapter, which would otherwise show
		// the list from the top.
		mFirstVisibleItem = mRecordList.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A fresh adapter sized by mListWidth is obtained on every resume, and the saved position
		// is restored after it is set.
		mRecordList.setAdapter(RecordFloatWindowService.updater(this)
				.obtainAdapter(this, mListWidth));
		mRecordList.setSelection(mFirstVisibleItem);

		// Re-reads the stored login state so the label is current after returning from another
		// screen.
		refreshLoginState();
		super.onResume();
	}

	/**
	 * Shows the saved nickname when logged in, otherwise the login prompt text. Called from
	 * onResume and from mHandler after a silent login attempt.
	 */
	final void refreshLoginState() {
		if (CCRecordConfig.getLoginState(this)) {
			// refresh account status textview
			mUserNameText.setText(CCRecordConfig.getUserNickName(this));
		} else {
			mUserNameText.setText(IdentifierUtil.getString(this,
					"ccrecord__login"));
		}
	}

	@Override
	protected void onDestroy() {
		// Sets the service's floating-window flag and detaches this activity's adapter and count
		// listener from the shared updater before destruction completes.
		RecordFloatWindowService.setNeedFloatWindowFlag(true);

		RecordFloatWindowService.updater(this).removeAdapter();
		RecordFloatWindowService.updater(this).removeCountListener();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Uses mCurShareViewHolder, which onUploadClick set before starting PublishActivity. The
		// entered title and description are copied into that record, which is then saved and
		// queued for upload.
		if (resultCode == Activity.RESULT_OK && requestCode == CODE_PUBLISH) {
			mCurShareViewHolder.rinfo.desc = data.getStringExtra("record_desc");
			mCurShareViewHolder.rinfo.title = data
					.getStringExtra("record_title");
			RecordFloatWindowService.updater(this).updateRecord(this, mCurShareViewHolder.rinfo);
			RecordFloatWindowService.uploader(this).scheduleUploadTask(this, mCurShareViewHolder.rinfo);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 分享监听 在这里判断是否登录
	 */
	private RecordViewHolder mCurShareViewHolder = null;

	/**
	 * Only logged-in users can publish; others are sent to LoginActivity. A record whose file is
	 * gone is removed from the list with a toast instead of being published.
	 */
	private void onUploadClick(RecordViewHolder holder) {
		if (CCRecordConfig.getLoginState(getApplicationContext())) {
			if (FileUtil.isFileExists(holder.rinfo.savePath)) {
				mCurShareViewHolder = holder;

				Intent intent = new Intent(RecordManageActivity.this,
						PublishActivity.class);
				// PublishActivity receives the record date; the title and description come back
				// through onActivityResult.
				intent.putExtra("record_time", holder.rinfo.date);
				startActivityForResult(intent, CODE_PUBLISH);
			} else {
				UIHelper.makeToast(RecordManageActivity.this, IdentifierUtil.getString(this,
						"ccrecord__toast_deleted_record_file"), Toast.LENGTH_SHORT);
				RecordFloatWindowService.updater(this).deleteRecord(this, holder.rinfo);
			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/*
	 * 取消分享
	 */
	private void onCancelUploadClick(RecordViewHolder holder) {
		RecordFloatWindowService.uploader(this).cancelUploadingTask(this, holder.rinfo);
	}

	/*
	 * 评论
	 */
	private void onCommentClick(RecordViewHolder holder) {
		// Opens the companion app at the comment screen for this recordId when it is installed,
		// otherwise opens the mobile web page in a browser.
		if (hasInstallCC()) {
			goToCC("ccRecordComment", holder.rinfo.recordId);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://portal.example/m"));
			startActivity(intent);
		}
	}

	/**
	 * Only the comment topic adds a recordId extra; FLAG_ACTIVITY_NEW_TASK starts the other app in
	 * its own task.
	 */
	private void goToCC(String topic, String data) {
		Intent ccIntent = getPackageManager().getLaunchIntentForPackage("com.netease.cc");
		ccIntent.putExtra("ccRecord", topic);
		if (topic.equals("ccRecordComment")) {
			ccIntent.putExtra("recordId",
					data);
		}
		ccIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(ccIntent);
	}

	/**
	 * Starts one interval in the past so the first thumbnail action is accepted: once any time has
	 * passed, the elapsed value exceeds sTimeInterval.
	 */
	private long mLastClickTimeStamp = System.nanoTime() - sTimeInterval;

	/*
	 * 根据录制当前状态执行不同操作：
	 * 1. 未上传：开始上传
	 * 2. 上传中：暂停上传
	 * 4. 等待上传：暂停等待
	 * 0. 本地录制：本地播放
	 * 3. 已分享：本地播放，本地文件不存在时在线播放
	 */
	private void onThumbnailClick(RecordViewHolder holder) {
		// Nanoseconds since the last accepted upload or pause action. Only the PAUSED and
		// UPLOADING branches read it, and only those branches reset the timestamp.
		long interval = System.nanoTime() - mLastClickTimeStamp;

		if (holder.rinfo.state == RecordInfo.PAUSED) {
			// Because && binds tighter than ||, this shows the busy toast when a live upload task
			// still exists or when the last accepted action was within 0.5 s. For example, a tap
			// 0.3 s after pausing gives 300,000,000 <= 500,000,000 and is refused.
			if (holder.rinfo.uploadTask != null && !holder.rinfo.uploadTask.isCancelled() || interval <= sTimeInterval) {
				UIHelper.makeToast(RecordManageActivity.this, IdentifierUtil.getString(this,
						"ccrecord__toast_doing"), 1500);
			} else {
				RecordFloatWindowService.uploader(this).scheduleUploadTask(this, holder.rinfo);
				mLastClickTimeStamp = System.nanoTime();
			}
		} else if (holder.rinfo.state == RecordInfo.UPLOADING) {
			// Pausing needs a live task and more than 0.5 s since the last accepted action; a tap
			// 0.2 s after resuming gets the busy toast instead.
			if (holder.rinfo.uploadTask != null && !holder.rinfo.uploadTask.isCancelled() && interval > sTimeInterval) {
				RecordFloatWindowService.uploader(this).pauseUploadingTask(this, holder.rinfo);
				mLastClickTimeStamp = System.nanoTime();
			} else {
				UIHelper.makeToast(RecordManageActivity.this, IdentifierUtil.getString(this,
						"ccrecord__toast_doing"), 1500);
			}
		} else if (holder.rinfo.state == RecordInfo.WAITING) {
			// Waiting tasks are paused without the time check or the timestamp update.
			RecordFloatWindowService.uploader(this).pauseWaitingTask(this, holder.rinfo);
		} else if (holder.rinfo.state == RecordInfo.NOT_START) {
			// A local-only record is played from its file; if the file is gone, the record is
			// dropped with a toast.
			if (FileUtil.isFileExists(holder.rinfo.savePath)) {
				playOfflineRecord(holder.rinfo, false);
			} else {
				UIHelper.makeToast(RecordManageActivity.this, IdentifierUtil.getString(this,
						"ccrecord__toast_deleted_record_file"), Toast.LENGTH_SHORT);
				RecordFloatWindowService.updater(this).deleteRecord(this, holder.rinfo);
			}
		} else if (holder.rinfo.state == RecordInfo.FINISHED) {
			// For shared records, playback goes online when the file is missing. playOfflineRecord
			// is also told to fall back to online if no player accepts the file.
			if (FileUtil.isFileExists(holder.rinfo.savePath)) {
				playOfflineRecord(holder.rinfo, true);
			} else {
				playOnline(holder.rinfo);
			}
		}
	}
	
	/**
	 * Holds the record awaiting the mobile-network confirmation so that onClick(DialogInterface,
	 * int) can play it.
	 */
	private RecordInfo mCurPlayingRecord = null;

	private void playOnline(RecordInfo record){
		// Plays directly on Wi-Fi or when the user setting allows mobile data. Otherwise the
		// record is remembered, and this activity is registered for both dialog buttons.
		if (NetWorkUtil.isWifiConnected(this) || CCRecordConfig.getPlayUsingMobileNetwork(this)) {
			playOnlineRecord(record);
			return;
		}
		mCurPlayingRecord = record;
		UIHelper.showAlert(this, IdentifierUtil.getStringId(this,
				"ccrecord__msg_play_using_mobile_network"),
				IdentifierUtil.getString(this, "ccrecord__cancel"), this,
				IdentifierUtil.getString(this, "ccrecord__btn_continue_watch"), this, false);
	}
	
	/**
	 * 播放本地录制
	 * @param record 
	 * @param whetherPlayOnline 是否在播放本地录制失败后播放在线地址
	 */
	private void playOfflineRecord(RecordInfo record, boolean whetherPlayOnline) {
		// startActivity throws when no app can handle the intent. The catch then either shows the
		// failure toast or, when whetherPlayOnline is set, tries the online address.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(record.savePath), "video/mp4");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			if (!whetherPlayOnline) {
				e.printStackTrace();
				UIHelper.makeToast(RecordManageActivity.this,
						IdentifierUtil.getString(RecordManageActivity.this, "ccrecord__play_local_record_fail"),
						Toast.LENGTH_LONG);
			}else {
				playOnline(record);
			}
		}
	}
	/**
	 * 播放在线录制，优先使用flv地址
	 * @param record 
	 */
	private void playOnlineRecord(RecordInfo record) {
		try {
			// Nothing starts unless url is non-blank. flv is preferred with type video/flv; if flv
			// is empty, url is played as video/mp4.
			if (!record.url.trim().isEmpty()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String url = record.flv;
				String mimeType = "video/flv";
				if (StringUtil.isNullOrEmpty(url)) {
					url = record.url;
					mimeType = "video/mp4";
				} 
				intent.setDataAndType(Uri.parse(url), mimeType);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			UIHelper.makeToast(RecordManageActivity.this,
					IdentifierUtil.getString(RecordManageActivity.this, "ccrecord__play_local_record_fail"),
					Toast.LENGTH_LONG);
		}
	}

	/**
	 * When logged in, asks for confirmation with a logout button and no action on cancel;
	 * otherwise opens LoginActivity.
	 */
	private void onLoginClick() {
		if (CCRecordConfig.getLoginState(this)) {
			UIHelper.showAlert(this, IdentifierUtil.getStringId(this,
					"ccrecord__msg_has_login"), IdentifierUtil.getString(this,
					"ccrecord__cancel"), null, IdentifierUtil.getString(this,
					"ccrecord__logout"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					logout();
				}
			}, true);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * Clears pending upload tasks and the user data, but writes the saved account and password
	 * back so the next silentLogin in onCreate can still use them. The login flag is cleared last.
	 */
	final void logout() {
		mUserNameText.setText(IdentifierUtil.getString(this, "ccrecord__login"));
		mCurShareViewHolder = null;
		
		RecordFloatWindowService.uploader(this).clearTask(this);
		String account = CCRecordConfig.getGameAccount(this);
		String pwd = CCRecordConfig.getGamePwd(this);
		CCRecordConfig.clearUserInformation(getApplicationContext());
		CCRecordConfig.saveGameAccount(this, account);
		CCRecordConfig.saveGamePwd(this, pwd);
		CCRecordConfig.saveLoginState(RecordManageActivity.this, false);
	}

	/**
	 * Same fallback as comments: the companion app with the more-records topic, or else the mobile
	 * web page.
	 */
	private void onMoreClick() {
		if (hasInstallCC()) {
			goToCC("ccRecordMore", null);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://portal.example/m"));
			startActivity(intent);
		}
	}

	/**
	 * Scans every installed package for the companion app's package name; a null list counts as
	 * not installed.
	 */
	public boolean hasInstallCC() {
		List<PackageInfo> packages = getPackageManager()
				.getInstalledPackages(0);
		if (packages != null) {
			for (PackageInfo info : packages) {
				if (info.packageName.equals("com.netease.cc"))
					return true;
			}
		}
		return false;
	}

	/**
	 * 点击后弹出确认删除界面
	 * @param holder
	 */
	private void onDeleteClick(final RecordViewHolder holder) {
		// Both buttons collapse the row that was swiped open; only the delete button removes the
		// record through the updater.
		UIHelper.showAlert(this, IdentifierUtil.getStringId(this,
				"ccrecord__msg_delete_record"), IdentifierUtil.getString(this,
				"ccrecord__cancel"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mLastHScrollView != null) {
					scrollToLeft(mLastHScrollView);
					mLastHScrollView = null;
				}
			}
		}, IdentifierUtil.getString(this,
				"ccrecord__delete"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RecordFloatWindowService.updater(RecordManageActivity.this).deleteRecord(RecordManageActivity.this, holder.rinfo);
				if (mLastHScrollView != null) {
					scrollToLeft(mLastHScrollView);
					mLastHScrollView = null;
				}
			}
		}, false);
	}

	/**
	 * 分享
	 * @param holder
	 */
	private void onShareClick(RecordViewHolder holder) {
		LogUtils.fastLog("onShareClick");
		// Shares the record's title with a web page link built from its recordId.
		ShareUtil.shareRecordVideo(this, holder.rinfo.title, "http://zone.portal.example/game/" + holder.rinfo.recordId, "");
	}

	/*
	 * 事件监听 
	 */
	@Override
	public void onClick(View v) {
		// Compares the clicked view's id with ids resolved by name on each click. Row buttons are
		// expected to carry their RecordViewHolder as the view tag.
		int vid = v.getId();
		if (vid == IdentifierUtil.getViewId(this, "ccrecord__btn_upload")) {
			onUploadClick((RecordViewHolder) v.getTag());
		} else if (vid == IdentifierUtil.getViewId(this,
				"ccrecord__btn_cancel_upload")) {
			onCancelUploadClick((RecordViewHolder) v.getTag());
		} else if (vid == IdentifierUtil.getViewId(this, "ccrecord__btn_comment")) {
			onCommentClick((RecordViewHolder) v.getTag());
		} else if (vid == IdentifierUtil.getViewId(this,
				"ccrecord__layout_record_thumbnail")) {
			onThumbnailClick((RecordViewHolder) v.getTag());
		} else if (vid == IdentifierUtil.getViewId(this,
				"ccrecord__layout_login")) {
			onLoginClick();
		} else if (vid == IdentifierUtil.getViewId(this,
				"ccrecord__layout_moreRecord")) {
			onMoreClick();
		} else if (vid == IdentifierUtil.getViewId(this, "ccrecord__btn_delete")) {
			onDeleteClick((RecordViewHolder) v.getTag());
		}else if (vid == IdentifierUtil.getViewId(this, "ccrecord__btn_share")) {
			onShareClick((RecordViewHolder) v.getTag());
		}else if (vid == IdentifierUtil.getViewId(this, "ccrecord__btn_topother")) {
			startActivity(new Intent(this, SettingActivity.class));
		}
	}
	
	/**
	 * The row currently swiped open, if any. Touching a different row collapses this one first, so
	 * at most one row is tracked as open.
	 */
	HorizontalScrollView mLastHScrollView = null;
	/**
	 * x of the last ACTION_DOWN on a swipeable row, compared with the x at ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private float mDownX;
	/**
	 * The time view selected on the last touched row; it is deselected when another row is touched
	 * or the list scroll state changes.
	 */
	private View mLastFocus = null;
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean res = false;
		int id = v.getId();
		// Only row scroll views are handled; returning false for other views leaves their event
		// handling unchanged.
		if (id == IdentifierUtil.getViewId(this, "item_scrollView")) {
			res = onScrollItemTouch((HorizontalScrollView) v, event);
		}
		return res;
	}

	/**
	 * Returning true consumes the event, which keeps shared and uploading rows from scrolling.
	 * Returning false lets the HorizontalScrollView follow the finger, and the release decides
	 * whether the row snaps open or shut.
	 */
	public boolean onScrollItemTouch(final HorizontalScrollView v, MotionEvent event) {
		final HorizontalScrollView view = v;
		final RecordViewHolder holder = (RecordViewHolder) view.getTag();
		
		int state = holder.rinfo.state;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mLastFocus != null) {
				mLastFocus.setSelected(false);
			}
			holder.time.setSelected(true);
			mLastFocus = holder.time;
			
			if (mLastHScrollView != null && mLastHScrollView != view) {
				scrollToLeft(mLastHScrollView);
				mLastHScrollView = null;
			}
			
			// 已分享(3)或上传中(2)的录制不能滑动删除
			if (state == RecordInfo.FINISHED || state == RecordInfo.UPLOADING) {
				// Skipping mDownX here is harmless because ACTION_UP returns early for the same
				// states.
				return true;
			}
			
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == RecordInfo.FINISHED || state == RecordInfo.UPLOADING) {
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (state == RecordInfo.FINISHED || state == RecordInfo.UPLOADING) {
				return true;
			}
			float upX = event.getX();
			// Positive when the finger moved left. Example: down at 300 and up at 240 gives 60,
			// which reaches 50 and snaps the row open; up at 270 gives 30 and snaps it shut.
			float dis = mDownX - upX;
			if (dis >= DELETE_SLIDE_PRECISION) {
				mLastHScrollView = view;
				scrollToRight(view);
			} else {
				scrollToLeft(view);
				// The open-row record is forgotten only when this release closed that same row.
				if (view == mLastHScrollView) {
					mLastHScrollView = null;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Posted to the view's queue so the full scroll runs after the current touch handling has
	 * finished.
	 */
	final void scrollToLeft(final HorizontalScrollView view) {
		LogUtils.fastLog("scrollToLeft");
		view.post(new Runnable() {
			@Override
			public void run() {
				view.fullScroll(HorizontalScrollView.FOCUS_LEFT);
			}
		});
	}

	private void scrollToRight(final HorizontalScrollView view) {
		LogUtils.fastLog("scrollToRight");
		view.post(new Runnable() {
			@Override
			public void run() {
				view.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			playOnlineRecord(mCurPlayingRecord);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 列表滚动时收起已展开的条目并清除选中状态
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll state change, including the return to idle, so an open row never
		// stays open while the list moves.
		if (mLastHScrollView != null) {
			scrollToLeft(mLastHScrollView);
			mLastHScrollView = null;
		}
		
		if (mLastFocus != null) {
			mLastFocus.setSelected(false);
			mLastFocus = null;
		}
	}

}
