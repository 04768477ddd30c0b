/*
 * Common contract for the remote and local handles that CloudMPay.get() chooses between. Request
 * methods (payH5, payAli, auth, share, getAbility) accept a callback, and the on* methods accept
 * the matching results. The string constants repeat method and parameter names as literal values
 * for code that needs them as keys.
 */
package com.netease.android.cloudgame.cloudpay.api;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.netease.android.cloudgame.cloudpay.core.CloudManager;

/**
 * 云端和Local端的支付、授权、分享、能力查询接口
 */
public interface INCGHandle {

    /**
     * Interface fields are implicitly public static final, so these are shared constants, not
     * per-handle state.
     */
    String desc = "desc";
    String code = "code";
    String extra = "extra";

    /**
     * @param application {@link Application}
     */
     void init(@NonNull Application application);

    @UiThread
     boolean isEnable();

     // ------------------------------- cloud 类 -------------------------------

    /**
     * 云端管理器
     */
    @UiThread
     CloudManager getCloud();

    /**
     * Its result arrives through onPayH5, whose status, desc and extra match the shape of
     * NCGPayCallback.onResult.
     */
    @UiThread
    void payH5(@Nullable String orderInfo, @Nullable String extraInfo, @Nullable NCGPayCallback callback);

    /**
     * 拉起支付
     *
     * @param orderInfo 订单信息
     * @param callback  回调
     */
    @UiThread
     void payAli(@Nullable String orderInfo, @Nullable NCGPayCallback callback);

    /**
     * 主动拉起授权
     *
     */
    @UiThread
     void auth(OnUserInfoChange callback);

    /**
     * 授权回调, 保证数据不为空
     *
     * @param cookie   用户信息 Cookie
     * @param ip       用户信息 IP
     * @param mpaySign MPay sign
     * @param urs      用户ID
     * @param username 用户昵称
     * @param extra    拓展字段
     */
    @UiThread
     void onAuth(@NonNull String cookie, @NonNull String ip, @NonNull String mpaySign, @NonNull String urs, @NonNull String username, @NonNull String extra);

    /**
     * Carries the same three values as NCGPayCallback.onResult, with a non-null desc and a
     * nullable extra.
     */
    @UiThread
     void onPayAli(int resultStatus, @NonNull String desc, @Nullable String extra);

    @UiThread
     void onPayH5(int resultStatus, @NonNull String desc, @Nullable String extra);

    /**
     * 是否支持云游支付
     */
    @UiThread
     boolean isSupportCloudGamePay();

     // ------------------------------- local 类 -------------------------------
    /**
     * 分享
     */
    @UiThread
     boolean share(@Nullable String type, @Nullable OnShareCallback callback);

    /**
     * 查询能力
     */
    boolean getAbility(@Nullable String paramStr, @Nullable OnAbilityCallback callback);

    /**
     * 能力查询结果回调
     *
     * @param result
     */
    @UiThread
     void onAbility(String result);

     /**
     * 分享回调
     *
     * @param channel
     * @param result
     * @param error
     */
    @UiThread
     void onShare(String channel, int result, String error);

    /**
     * Each method-name constant equals its method's name character for character. For example,
     * payH5 is "payH5" and onAuth is "onAuth".
     */
    public final static String payH5 = "payH5";
    public final static String cookie = "cookie";
    public final static String ip = "ip";
    public final static String token = "token";
    public final static String username = "username";
    public final static String payAli = "payAli";

    public final static String onPayAli = "onPayAli";
    public final static String onPayH5 = "onPayH5";

    public static final String raw = "raw";
    public static final String paramResult = "paramResult";

    // Auth
    public final static String auth = "auth";
    public final static String sign =  "sign";
    public final static String onAuth =  "onAuth";

    // 能力
    public final static String onAbility = "onAbility";
    public final static String getAbility = "getAbility";

    // 分享
    public final static String share = "share";
    public final static String onShare = "onShare";
    /**
     * Like share_error and share_channel, the value is the bare parameter name of onShare, not the
     * constant's name.
     */
    public final static String share_result = "result";
    public final static String share_error = "error";
    public final static String share_channel =  "channel";
}
