/*
 * Keeps an in-memory list of recordings that mirrors SQLite, and tells one adapter and one count
 * listener about changes. `reload` clears the list and starts an asynchronous read task. Records
 * enter through `addNewRecord`, which prepends and inserts into the DB, or `addRecordFromDB`,
 * which appends. Deletes remove files, the DB row and the list entry. `destroy` detaches both
 * observers and shuts down the executor.
 */
package com.netease.cc.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.netease.cc.record.adapter.RecordAdapter;
import com.netease.cc.record.floatwindow.database.DBUtil;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.task.AsyncReadRecordInfoTask;
import com.netease.cc.record.util.FileUtil;
import com.netease.cc.record.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @note 管理录屏后回放项的声明周期：
 * 当我们从sqlite加载录屏时，当我们创建好录屏并在录屏完成后，当我们删除录屏后，当我们上传成功录屏后，
 * 都要小心地通知Adapter或者Listener进行相应地更新
 */
@SuppressLint("NewApi")
public class RecordUpdater {

    /**
     * The adapter built by `obtainAdapter` holds this same list, so changes made here appear once
     * `notifyDataSetChanged` runs.
     */
    private List<RecordInfo> mData = null;
    private RecordAdapter mAdapter = null;
    private CountListener mListener = null;
    /**
     * Created on first use by `reload` on API 11+. After `destroy` nulls it, a later `reload`
     * creates a new pool.
     */
    private ExecutorService mExecutor = null;
    private AsyncReadRecordInfoTask mAsyncReadRecordInfo = null;
    
    public RecordUpdater(Context context) {
        mData = new ArrayList<RecordInfo>();
        reload(context);
    }
    
    private ExecutorService executor() {
        if (mExecutor == null) mExecutor = Executors.newCachedThreadPool();
        return mExecutor;
    }
    
    public void reload(Context context) {
        LogUtils.fastLog("reload");
        mData.clear();
        // Cancels a read still in flight, so an older task is not left loading into the list just
        // cleared.
        if (mAsyncReadRecordInfo != null) 
            mAsyncReadRecordInfo.cancel(true);
        mAsyncReadRecordInfo = new AsyncReadRecordInfoTask(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAsyncReadRecordInfo.executeOnExecutor(executor());
        } else {
            LogUtils.fastLog("API Level < 11");
            mAsyncReadRecordInfo.execute();
        }
    }
    
    /**
     * Each call replaces the previous adapter. Only the latest one gets notified.
     */
    public RecordAdapter obtainAdapter(Context context, int resource) {
        mAdapter = new RecordAdapter(context, mData, resource);
        return mAdapter;
    }
    
    public void removeAdapter() {
        mAdapter = null;
    }
    
    public void setListener(CountListener listener) {
        mListener = listener;
        // The new listener immediately receives the current counts.
        notifyCountListener();
    }
    
    public void removeCountListener() {
        mListener = null;
    }
    
    public void addNewRecord(final Context context, RecordInfo recordInfo) {
        // 新录屏加入列表头
        synchronized (this) {
            // Index 0 keeps the newest recording first.
            mData.add(0, recordInfo);
        }
        // The id comes from the DB insert, after the record is already in the list.
        recordInfo.id = DBUtil.addRecordInfoToDB(context, recordInfo);
        notifyAdapter();
        notifyCountListener();
    }
    
    public void addRecordFromDB(final Context context, RecordInfo recordInfo) {
    	//reset states 2 and 4 back to 1 and save the record
    	if (recordInfo.state == RecordInfo.UPLOADING ||
    		recordInfo.state == RecordInfo.WAITING) {
    		// The record is persisted as PAUSED, so a record loaded from the DB never shows as
    		// uploading or waiting.
    		recordInfo.state = RecordInfo.PAUSED;
    		updateRecord(context, recordInfo);
    	}
    	synchronized (this) {
            // Appended, so records keep the order in which they are loaded.
            mData.add(recordInfo);
        }
        notifyAdapter();
        notifyCountListener();
    }
    
    public void deleteRecord(Context context, RecordInfo recordInfo) {
        synchronized (this) {
            mData.remove(recordInfo);
        }
        FileUtil.deleteFile(recordInfo.savePath);
        FileUtil.deleteFile(recordInfo.captruePath);
        // The DB row is found by `date`, not by `id`.
        DBUtil.deleteRecordInfoFromDB(context, recordInfo.date);
        notifyAdapter();
        notifyCountListener();
    }
    
    public void updateSize(Context context, RecordInfo info) {
        // An empty path, or a path that is not a regular file, leaves `size` unchanged.
        if (!info.savePath.isEmpty()) {
            File file = new File(info.savePath);
            if (file != null && file.isFile()) 
                info.size = file.length();
        }
        updateRecord(context, info);
    }
    
    public void updateRecord(Context context, RecordInfo info) {
        // The DB write is asynchronous, while the adapter refreshes at once from the in-memory
        // record.
        DBUtil.updateRecordInfoToDBAsync(context, info);
        notifyAdapter();
        // Counts are pushed here only when the record's state is FINISHED.
        if (info.state == RecordInfo.FINISHED) {
            notifyCountListener();
        }
    }
    
    public void updateProgress() {
        notifyAdapter();
    }

    private void notifyAdapter() {
        if (mAdapter != null) 
        	mAdapter.notifyDataSetChanged();
    }
    
    private void notifyCountListener() {
    	if (mListener != null) {
    		// Example: states PAUSED, FINISHED, UPLOADING give an unshared count of 2 and a total
    		// of 3.
    		int count = 0;
    		for (RecordInfo info : mData) {
    			// state 3 不计入未分享数
    			if (info.state != RecordInfo.FINISHED) 
        			count++;
    		}
    		mListener.unshareCountChanged(count);
    		mListener.totalCountChanged(mData.size());
    	}
    }
    
    public void destroy() {
    	removeAdapter();
    	removeCountListener();
        if (mExecutor != null) {
            // `shutdown` lets running tasks finish but accepts no new ones. Nulling the field lets
            // a later `reload` create a fresh pool.
            mExecutor.shutdown();
            mExecutor = null;
        }
    }
    
    public static interface CountListener {
        void unshareCountChanged(int count);
        void totalCountChanged(int count);
    }
}
