/*
 * Uploads one recording to a server URL as a multipart POST and reports progress and the outcome
 * to the float window service. doInBackground builds the form, can trim the file to resume from a
 * byte offset, sends it, and returns the raw response body, or null on any exception. Progress
 * flows from the entity's listener through publishProgress to onProgressUpdate, which writes it
 * into the shared RecordInfo. onPostExecute parses the JSON reply and tells the uploader to finish
 * or cancel the task. stop lets another caller pause the entity, cancel this task and shut the
 * connection down.
 */
package com.netease.cc.record.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.http.CustomMultipartEntity;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.LogUtils;
import com.netease.cc.record.util.Md5;
import com.netease.cc.record.util.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FileUploadTask extends AsyncTask<String, Float, String> {
    private CustomMultipartEntity multipartContent;
    HttpClient httpClient;
    private Context mContext;
    /**
     * Total bytes for the percentage math: the multipart length plus the bytes already uploaded
     * before a resume. It is set just before the request is sent.
     */
    long totalSize;
    private RecordInfo mCurRecordInfo;
    private String url;
    /**
     * Last percentage published, so that a new one is published only when the whole-number percent
     * rises.
     */
    Float mLastPublishProgress = 0.0f;
    /**
     * Byte offset in the saved file where this upload starts; 0 sends the whole file.
     */
    long uploadPosition;

    public FileUploadTask(Context context, RecordInfo recordInfo, String serverUrl, long uploadPos) {
        mContext = context;
        mCurRecordInfo = recordInfo;
        url = serverUrl;
        uploadPosition = uploadPos;
    }

    @Override
    protected String doInBackground(String... params) {
        String serverResponse = null;
        httpClient = new DefaultHttpClient();

        HttpContext httpContext = new BasicHttpContext();
        HttpPost httpPost = new HttpPost(url);

        LogUtils.info("FileUpload", "doInBackground");

        try {
            multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    // Progress counts the bytes already on the server plus the bytes sent now. For
                    // example, uploadPosition 400, totalSize 1000 and num 100 give 50.0; a later
                    // 50.7 is skipped because its integer part has not risen.
                    Float progress = (float) (uploadPosition + num) / totalSize * 100;
                    if (progress.intValue() - mLastPublishProgress.intValue() > 0) {
                        publishProgress(progress);
                        mLastPublishProgress = progress;
                    }
                }
            });

            File saveFile = new File(mCurRecordInfo.savePath);
            if (saveFile != null) {
                long size = saveFile.length();
                File resumeTempFile = null;
                // Resume happens only when the offset falls strictly inside a non-empty regular
                // file. The bytes from uploadPosition to the end are copied into savePath plus
                // .tmp, and that copy is sent instead. An offset of 0, or one at or past the file
                // size, sends the original file.
                if (uploadPosition > 0 && uploadPosition < size && saveFile.isFile() && size > 0) {
                    resumeTempFile = new File(mCurRecordInfo.savePath + ".tmp");
                    FileOutputStream fos = new FileOutputStream(resumeTempFile);
                    RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
                    raf.seek(uploadPosition);
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = raf.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    raf.close();
                    saveFile = resumeTempFile;
                }

                // The md5 is taken from the original full file, not from the tail copy, while
                // start tells the server which offset the sent bytes begin at.
                multipartContent.addPart("md5", new StringBody(Md5.getFileMD5(mCurRecordInfo.savePath)));
                multipartContent.addPart("src", new StringBody(CCRecordConfig.getSrc(mContext)));
                multipartContent.addPart("start", new StringBody(String.valueOf(uploadPosition)));
                multipartContent.addPart("uid", new StringBody(CCRecordConfig.getUserUID(mContext)));
                multipartContent.addPart("token", new StringBody(CCRecordConfig.getToken(mContext)));
                multipartContent.addPart("uploadclient", new StringBody("android"));
                multipartContent.addPart("title", new StringBody(mCurRecordInfo.title, Charset.forName(HTTP.UTF_8)));
                multipartContent.addPart("desc", new StringBody(mCurRecordInfo.desc, Charset.forName(HTTP.UTF_8)));
                multipartContent.addPart("gametype", new StringBody(String.valueOf(CCRecordConfig.getGameType(mContext))));
                multipartContent.addPart("createtime", new StringBody(mCurRecordInfo.date));
                multipartContent.addPart("file", new FileBody(saveFile));
                // This is computed after every part is added, since the content length includes
                // all of them.
                totalSize = multipartContent.getContentLength() + uploadPosition;
                LogUtils.info("FileUpload", " multipartContent: " + multipartContent.toString());
                httpPost.setEntity(multipartContent);

                LogUtils.info("FileUpload", "Send it  uploadPosition: " + uploadPosition);
                HttpResponse response = httpClient.execute(httpPost, httpContext);
                serverResponse = EntityUtils.toString(response.getEntity());
                LogUtils.info("FileUpload", "serverResponse: " + serverResponse);

                // The tail copy is removed only after a response has been read.
                if (resumeTempFile != null && resumeTempFile.isFile() && resumeTempFile.length() > 0) {
                    resumeTempFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.info("FileUpload", e.getMessage());
        } finally {
            // This runs on both success and failure, so the client's connections are released
            // either way.
            httpClient.getConnectionManager().shutdown();
        }

        return serverResponse;
    }

    @Override
    protected void onProgressUpdate(Float... progress) {
        // When progress crosses into a new tens band, for example from 19 to 20, the whole record
        // is refreshed through updateRecord. Smaller steps only call updateProgress.
        if (progress[0].intValue() / 10 > mCurRecordInfo.progress.intValue() / 10) {
            mCurRecordInfo.progress = progress[0];
            RecordFloatWindowService.updater(mContext).updateRecord(mContext, mCurRecordInfo);
        } else {
            mCurRecordInfo.progress = progress[0];
            RecordFloatWindowService.updater(mContext).updateProgress();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        LogUtils.info("FileUpload", "result: " + result);

        // A null result means doInBackground hit an exception, so the task is cancelled and a
        // generic failure toast is shown.
        if (result == null) {
            RecordFloatWindowService.uploader(mContext).cancelUploadingTask(mContext, mCurRecordInfo);
            UIHelper.makeToast(
                    mContext,
                    mContext.getResources().getString(IdentifierUtil.getStringId(mContext, "ccrecord__record_upload_failed")),
                    Toast.LENGTH_LONG);
        } else {
            try {
                JSONObject jObject = new JSONObject(result);
                // A result code of 0 means success: the reply's url, flv, m3u8 and id are copied
                // into the record before the uploader finishes the task. A non-Integer result, a
                // missing key or unparsable JSON falls into the catch below and is handled as a
                // generic failure.
                if ((Integer) jObject.get("result") == 0) {
                    mCurRecordInfo.url = jObject.getString("url");
                    mCurRecordInfo.flv = jObject.getString("flv");
                    mCurRecordInfo.m3u8 = jObject.getString("m3u8");
                    mCurRecordInfo.recordId = jObject.getString("id");
                    RecordFloatWindowService.uploader(mContext).finishUploadingTask(mContext, mCurRecordInfo);
                } else {
                    RecordFloatWindowService.uploader(mContext).cancelUploadingTask(mContext, mCurRecordInfo);
                    // Any other code cancels the task and appends the server's reason to the
                    // failure message.
                    String reason = jObject.getString("reason");
                    UIHelper.makeToast(
                            mContext,
                            mContext.getResources().getString(IdentifierUtil.getStringId(mContext, "ccrecord__record_upload_failed")) + reason,
                            Toast.LENGTH_LONG);
                }
            } catch (Exception e) {
                e.printStackTrace();
                RecordFloatWindowService.uploader(mContext).cancelUploadingTask(mContext, mCurRecordInfo);
                UIHelper.makeToast(
                        mContext,
                        mContext.getResources().getString(IdentifierUtil.getStringId(mContext, "ccrecord__record_upload_failed")),
                        Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    protected void onCancelled() {
        multipartContent = null;
        LogUtils.info("FileUpload", "onCancelled: ");
    }

    /**
     * Pauses the entity so the transfer stops, then cancels the AsyncTask stored in the record's
     * uploadTask. The connection shutdown is posted to TaskWorker's handler instead of running on
     * the calling thread.
     */
    public void stop() {
        if (multipartContent != null) {
            multipartContent.pause();
        }

        mCurRecordInfo.uploadTask.cancel(true);
        TaskWorker.getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        });
    }
}
