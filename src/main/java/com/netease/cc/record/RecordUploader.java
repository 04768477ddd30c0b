/*
 * Uploads recorded files one at a time. Records wait in a FIFO queue, and a record moves into the
 * uploading list only while that list is empty. Starting a record takes three network steps in
 * order: a token refresh, then an upload-state query keyed by the file's MD5, then a
 * FileUploadTask that begins at the position the server returns and runs on a shared thread pool.
 * Each state change is pushed to the float window service's updater so the UI mirrors the record.
 * Pause, cancel and finish each take the record out of the uploading list and call
 * scheduleUploadTask with null to start the next waiting record.
 */
package com.netease.cc.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.http.AsyncHttpClient;
import com.netease.cc.record.http.AsyncHttpResponseHandler;
import com.netease.cc.record.http.RequestParams;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.task.FileUploadTask;
import com.netease.cc.record.util.LogUtils;
import com.netease.cc.record.util.Md5;
import com.netease.cc.record.util.StringUtil;
import com.netease.cc.record.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class RecordUploader {

	/** 上传等待队列 */
	private Queue mWaitingQueue = new LinkedList();
	/** 上传任务列表 */
	private List mUploadingList = new ArrayList();
	/**
	 * Static, so every RecordUploader instance shares one pool; executor() creates it on first
	 * use.
	 */
	private static ExecutorService sExecutor = null;

	/**
	 * Only enqueues: the state is not changed, the UI is not notified and no upload starts until
	 * the next scheduleUploadTask call.
	 */
	public void addWaitingTask(RecordInfo info) {
		mWaitingQueue.offer(info);
	}

	/**
	 * 调度上传任务
	 * 
	 * @param context
	 * @param info
	 */
	public void scheduleUploadTask(Context context, RecordInfo info) {
		// A null info means nothing new is queued; the call only tries to start the next waiting
		// record.
		if (info != null) {
			info.state = RecordInfo.WAITING;
			mWaitingQueue.offer(info);
			RecordFloatWindowService.updater(context).updateRecord(context,
					info);
		}
		// Keeps at most one active upload: the queue is drained only while the uploading list is
		// empty.
		if (mUploadingList.size() == 0 && mWaitingQueue.size() > 0) {
			RecordInfo rInfo = (RecordInfo) mWaitingQueue.poll();
			if (rInfo != null) {
				rInfo.state = RecordInfo.UPLOADING;
				RecordFloatWindowService.updater(context).updateRecord(context,
						rInfo);
				// Added before upload() so that the membership check in startUploadTask passes
				// when the chained requests finish.
				mUploadingList.add(rInfo);
				upload(context, rInfo);
			}
		}
	}
	
	/** 暂停等待的任务 */
	public void pauseWaitingTask(Context context, RecordInfo info) {
		// A waiting record has no running task, so leaving the queue is enough to pause it.
		mWaitingQueue.remove(info);
		info.state = RecordInfo.PAUSED;
		RecordFloatWindowService.updater(context).updateRecord(context,
				info);
	}

	/** 暂停正在上传的任务 */
	public void pauseUploadingTask(Context context, RecordInfo info) {
		// uploadTask is still null while the token and state requests are in flight, so only an
		// already started task is stopped.
		if(info.uploadTask != null) {
			info.uploadTask.stop();
		}
		info.state = RecordInfo.PAUSED;
		RecordFloatWindowService.updater(context).updateRecord(context, info);
		mUploadingList.remove(info);
		// Frees the single upload slot, so the next waiting record starts at once.
		scheduleUploadTask(context, null);
	}
	
	/** 取消上传任务 */
	public void cancelUploadingTask(Context context, RecordInfo info) {
		mWaitingQueue.remove(info);
		if(info.uploadTask != null) {
			info.uploadTask.stop();
		}
		// Unlike pause, cancel resets the record to NOT_START with zero progress.
		info.state = RecordInfo.NOT_START;
		info.progress = 0f;
		RecordFloatWindowService.updater(context).updateRecord(context, info);
		mUploadingList.remove(info);
		scheduleUploadTask(context, null);
	}
	
	/** 完成上传任务 */
	public void finishUploadingTask(Context context, RecordInfo info) {
		// Marks completion with progress forced to 100 before the slot is released for the next
		// record.
		info.state = RecordInfo.FINISHED;
		info.progress = 100f;
		RecordFloatWindowService.updater(context).updateRecord(context, info);
		mUploadingList.remove(info);
		scheduleUploadTask(context, null);
	}

	/** 清除所有上传中和等待中的任务 */
	public void clearTask(Context context) {
		// Both collections are cleared only after the loops, so iterating them is not disturbed by
		// removal.
		List<RecordInfo> list = mUploadingList;
		Queue queue = mWaitingQueue;
		for (RecordInfo rinfo : list) {
			if (rinfo.uploadTask != null) {
				rinfo.uploadTask.stop();
			}
			rinfo.state = RecordInfo.NOT_START;
			rinfo.progress = 0f;
			RecordFloatWindowService.updater(context)
					.updateRecord(context, rinfo);
		}
		Iterator itor = queue.iterator();
		while (itor.hasNext()) {
			RecordInfo rinfo = (RecordInfo) itor.next();
			rinfo.state = RecordInfo.NOT_START;
			rinfo.progress = 0f;
			RecordFloatWindowService.updater(context)
					.updateRecord(context, rinfo);
		}
		mUploadingList.clear();
		mWaitingQueue.clear();
	}

	/** 暂停所有上传中和等待中的任务 */
	public void pauseTask(Context context) {
		LogUtils.fastLog("pauseTask");
		List<RecordInfo> list = mUploadingList;
		Queue queue = mWaitingQueue;
		for (RecordInfo rinfo : list) {
			if (rinfo.uploadTask != null) {
				rinfo.uploadTask.stop();
				// Here the task reference is also dropped, so a later resume builds a new
				// FileUploadTask.
				rinfo.uploadTask = null;
			}
			rinfo.state = RecordInfo.PAUSED;
			RecordFloatWindowService.updater(context)
					.updateRecord(context, rinfo);
			LogUtils.fastLog("rinfo.progress: " + rinfo.progress);
		}
		Iterator itor = queue.iterator();
		while (itor.hasNext()) {
			RecordInfo rinfo = (RecordInfo) itor.next();
			rinfo.state = RecordInfo.PAUSED;
			RecordFloatWindowService.updater(context)
					.updateRecord(context, rinfo);
		}
		mUploadingList.clear();
		mWaitingQueue.clear();
	}

	private void upload(final Context context, final RecordInfo recordInfo) {
		// Callbacks arrive after this call returns, so they use the application context rather
		// than the caller's context.
		final Context applicationContext = context.getApplicationContext();
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", CCRecordConfig.getUserUID(applicationContext));
		param.put("token", CCRecordConfig.getToken(applicationContext));
		param.put("client", "0");
		client.post(applicationContext, "https://auth.example/msdk/get_token", new RequestParams(param),
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, String content) {
						// A non-200 status or an empty body is routed to onFailure with a null
						// error, so every failure path shows the same toast and cancels.
						if (statusCode == HttpURLConnection.HTTP_OK && StringUtil.isNotNullOrEmpty(content)) {
							try {
								JSONObject obj = new JSONObject(content);
								int code = (Integer) obj.get("code");
								if (code == 0) {
									int uid = (Integer) obj.get("uid");
									String token = (String) obj.get("token");
									String src = (String) obj.get("src");
									// The uid comes back as a number but is stored as a string,
									// matching how the other parameters are read back.
									CCRecordConfig.saveUserUID(applicationContext, uid + "");
									CCRecordConfig.saveToken(applicationContext, token);
									CCRecordConfig.saveSrc(applicationContext, src);
									// The refreshed uid, token and src are saved first, because
									// checkUploadStateAndUpload reads them from CCRecordConfig.
									checkUploadStateAndUpload(applicationContext, recordInfo);
								}else {
									UIHelper.makeToast(
											applicationContext,
											applicationContext.getResources().getString(R.string.ccrecord__record_upload_failed),
											Toast.LENGTH_SHORT);
									// Cancelling also frees the slot, so the next waiting record
									// is scheduled.
									RecordUploader.this.cancelUploadingTask(applicationContext, recordInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								UIHelper.makeToast(
										applicationContext,
										applicationContext.getResources().getString(R.string.ccrecord__record_upload_failed),
										Toast.LENGTH_SHORT);
								RecordUploader.this.cancelUploadingTask(applicationContext, recordInfo);
							}
						} else {
							onFailure(null, content);
						}
					}

					public void onFailure(Throwable error, String content) {
						LogUtils.info("mRefreshTokenHandler", content);
						UIHelper.makeToast(
								applicationContext,
								applicationContext.getResources().getString(R.string.ccrecord__record_upload_failed),
								Toast.LENGTH_SHORT);
						RecordUploader.this.cancelUploadingTask(applicationContext, recordInfo);
					}
				});
	}

	/**
	 * Asks the server how much of this file it already holds, identified by the file's MD5, and on
	 * an accepted state hands the returned URL and offset to startUploadTask.
	 */
	final void checkUploadStateAndUpload(final Context context,
			final RecordInfo recordInfo) {
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", CCRecordConfig.getUserUID(context));
		param.put("token", CCRecordConfig.getToken(context));
		param.put("src", CCRecordConfig.getSrc(context));
		String md5Str = null;
		try {
			// The whole file is hashed before the request is sent; an unreadable file cancels the
			// record without any network call.
			md5Str = Md5.getFileMD5(recordInfo.savePath);
			param.put("md5", md5Str);
			LogUtils.fastLog("continueUpload  md5: " + md5Str);
		} catch (Exception e1) {
			UIHelper.makeToast(context,
					context.getResources().getString(R.string.ccrecord__record_upload_failed),
					Toast.LENGTH_SHORT);
			RecordUploader.this.cancelUploadingTask(context, recordInfo);
			e1.printStackTrace();
			return;
		}
		client.post(context, "https://upload.example/progress/upload_state", new RequestParams(param),
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, String content) {
						if (statusCode == HttpURLConnection.HTTP_OK && StringUtil.isNotNullOrEmpty(content)) {
							try {
								LogUtils.fastLog("continueUpload  uploadState content: " + content);
								JSONObject obj = new JSONObject(content);
								int file_state = (Integer) obj.get("file_state");
								/**
								 * file_state 为 0 或 1 时从 start_pos 处开始上传，
								 * 其它状态按上传失败处理
								 */
								if (file_state == 0 || file_state == 1) {
									// Both fields are read only in the accepted states, so other
									// states need not carry them.
									String upload_url = obj.getString("upload_url");
									// Passed to FileUploadTask as the position to continue from,
									// so a paused or earlier upload resumes rather than restarts.
									long start_pos = obj.getLong("start_pos");
									LogUtils.fastLog("startPos: " + start_pos);
									startUploadTask(context, upload_url, recordInfo, start_pos);
								} else {
									UIHelper.makeToast(
											context,
											context.getResources().getString(R.string.ccrecord__record_upload_failed),
											Toast.LENGTH_SHORT);
									RecordUploader.this.cancelUploadingTask(context, recordInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								UIHelper.makeToast(
										context,
										context.getResources().getString(R.string.ccrecord__record_upload_failed),
										Toast.LENGTH_SHORT);
								RecordUploader.this.cancelUploadingTask(context, recordInfo);
							}
						} else {
							onFailure(null, content);
						}
					}

					public void onFailure(Throwable error, String content) {
						LogUtils.info("mRefreshTokenHandler", content);
						UIHelper.makeToast(
								context,
								context.getResources().getString(R.string.ccrecord__record_upload_failed),
								Toast.LENGTH_SHORT);
						RecordUploader.this.cancelUploadingTask(context, recordInfo);
					}
				});
	}

	private ExecutorService executor() {
		if (sExecutor == null) {
			sExecutor = Executors.newCachedThreadPool();
		}
		return sExecutor;
	}

	final void startUploadTask(Context context, String uploadURL,
			RecordInfo recordInfo, long startPos) {
		// A record paused or cancelled while its token or state request was out starts no upload.
		if (!mUploadingList.contains(recordInfo)) {
			return;
		}
		recordInfo.uploadTask = new FileUploadTask(context, recordInfo, uploadURL,startPos);
		// executeOnExecutor exists only from API 11, so older devices fall back to the default
		// execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			recordInfo.uploadTask.executeOnExecutor(executor());
		} else {
			LogUtils.fastLog("API Level < 11");
			recordInfo.uploadTask.execute();
		}
	}

	/**
	 * 释放资源
	 * @param context
	 */
	public void destroy(Context context) {
		// Pausing rather than clearing leaves records in PAUSED with their progress kept, while
		// both collections are emptied.
		pauseTask(context);
	}
}
