/*
 * Mutable description of one recording. Most fields mirror the record_info columns, while
 * uploadTask, size and thumbnail exist only in memory and are never stored. The constructor fills
 * the string fields with "" to match the column defaults, and toString builds a log line that
 * shows only whether the bitmap and upload task are present.
 */
package com.netease.cc.record.floatwindow.model;

import android.graphics.Bitmap;

import com.netease.cc.record.task.FileUploadTask;

public class RecordInfo {

    /**
     * These codes are stored as INTEGER in the state column; NOT_START (0) matches the column
     * default.
     */
    public final static int NOT_START = 0;
    public final static int PAUSED = 1;
    public final static int UPLOADING = 2;
    public final static int FINISHED = 3;
    public final static int WAITING = 4;

    // 自定义表格ID
    public long id;
    // 后台返回的id
    public String recordId;
    // 录制名称
    public String title;
    // 录制描述
    public String desc;
    // 录制的日期
    public String date;
    // 上传进度
    public Float progress;
    // 录制截图文件
    public String captruePath;
    // 播放地址
    public String url;
    // flv地址
    public String flv;
    // m3u8地址
    public String m3u8;
    // 视频文件路径
    public String savePath;
    // fileUpload任务句柄
    public FileUploadTask uploadTask;
    // 视频文件大小
    public long size;
    // 视频状态
    public int state;

    // 视频截图
    public Bitmap thumbnail = null;

    /**
     * recordId is not set here, so it stays null and a fresh insert writes NULL into rid instead
     * of its '' default.
     */
    public RecordInfo() {
        id = 0;
        title = "";
        desc = "";
        date = "";
        // progress is a boxed Float; this stores 0.0f, and DBUtil reads it back with getFloat.
        progress = 0.0f;
        captruePath = "";
        url = "";
        flv = "";
        m3u8 = "";
        savePath = "";
        uploadTask = null;
        size = 0;
        state = NOT_START;
    }

    @Override
    public String toString() {
        String str = "";

        // Shows only whether a thumbnail and upload task exist, not their contents; the result
        // always ends with ", ".
        if (thumbnail == null) {
            str += "thumbnail: null, ";
        } else {
            str += "thumbnail： not null, ";
        }
        str += "id: " + id + ", ";
        str += "recordId: " + recordId + ", ";
        str += "title: " + title + ", ";
        str += "desc: " + desc + ", ";
        str += "date: " + date + ", ";
        str += "progress: " + progress + ", ";
        str += "captruePath: " + captruePath + ", ";
        str += "url: " + url + ", ";
        str += "flv: " + flv + ", ";
        str += "m3u8: " + m3u8 + ", ";
        str += "savePath: " + savePath + ", ";
        if (uploadTask == null) {
            str += "uploadTask: null, ";
        } else if (uploadTask.isCancelled()) {
            str += "uploadTask: not null and cancelled, ";
        } else {
            str += "uploadTask: not null and not cancelled, ";
        }
        str += "size: " + size + ", ";
        str += "state: ";
        if (state == NOT_START) {
            str += "NOT_START";
        } else if (state == PAUSED) {
            str += "PAUSED";
        } else if (state == UPLOADING) {
            str += "UPLOADING";
        } else if (state == FINISHED) {
            str += "FINISHED";
        } else if (state == WAITING) {
            str += "WAITING";
        } else {
            // Any value outside 0 to 4 prints as UNKNOWN STATE.
            str += "UNKNOWN STATE";
        }
        str += ", ";

        return str;
    }
}
