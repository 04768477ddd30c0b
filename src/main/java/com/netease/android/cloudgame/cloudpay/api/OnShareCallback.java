/*
 * Receives a share outcome as a channel name, a SHARE_RESULT code and an info string. Success is 0
 * and cancel or error are negative. Channel names come from the string constants, and NONE is the
 * empty channel.
 */
package com.netease.android.cloudgame.cloudpay.api;

public interface OnShareCallback {

    public final static int SHARE_RESULT_OK = 0;
    public final static int SHARE_RESULT_CANCEL = -1;
    public final static int SHARE_RESULT_ERROR = -2;

    public final static String NONE = "";

    public final static String WXSession = "WXSession";
    public final static String WXTimeline = "WXTimeline";
    public final static String QQSession = "QQSession";
    public final static String QQZone = "QQZone";
    public final static String Weibo = "Weibo";
    public final static String CGGroup = "CGGroup";
    public final static String CGCopy = "CGCopy";
    public final static String CGPoster = "CGPoster";

    public final static String CGSaveImage = "CGSaveImage";

    /**
     * 分享结果回调
     */
    void onResult(String channel, int result, String info);
}
