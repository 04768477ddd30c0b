/*
 * Acts as the local-mode INCGHandle. Request methods such as share, payAli, payH5, auth,
 * getAbility and isEnable only log. Where a callback is given, they answer with empty or failure
 * values. The result methods onShare, onPayAli, onPayH5, onAuth and onAbility put their arguments
 * into a JSON object whose "m" names the event. They send it through the CloudManager returned by
 * CloudMPay.get().getCloud(), not through mCloud directly, so each result gets a "t" id and is
 * resent until acknowledged.
 */
package com.netease.android.cloudgame.cloudpay.core;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.cloudpay.api.CloudMPay;
import com.netease.android.cloudgame.cloudpay.api.INCGHandle;
import com.netease.android.cloudgame.cloudpay.api.NCGPayCallback;
import com.netease.android.cloudgame.cloudpay.api.NCGUserInfo;
import com.netease.android.cloudgame.cloudpay.api.OnAbilityCallback;
import com.netease.android.cloudgame.cloudpay.api.OnShareCallback;
import com.netease.android.cloudgame.cloudpay.api.OnUserInfoChange;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocalNCGHandleImpl implements INCGHandle, Connection.OnReceive {
    public static final String TAG = "LocalNCGHandleImpl";

    /**
     * Built with isLocal true, so outgoing messages go through LocalPack and carry its uid prefix.
     */
    public final CloudManager mCloud = new CloudManager(true);

    @Override
    public void init(@NonNull Application application) {
        CloudMPay.log(TAG, "init: non impl method");
    }

    @Override
    public boolean share(@Nullable String jsonParam, @Nullable OnShareCallback callback) {
        CloudMPay.log(TAG, "share: non impl method");
        if (null != callback) {
            // Answers with an empty channel and code -2, then reports false to the caller.
            callback.onResult("", -2, "not impl");
        }
        return false;
    }

    @Override
    public void onShare(String channel, int result, String error) {
        CloudMPay.log(TAG, "onShare", channel, result, error);
        Map<String, Object> info = new HashMap<>();
        info.put("m", "onShare");
        info.put("channel", channel);
        info.put("result", result);
        info.put("error", error);
        // Passes through ensure-delivery, which stamps a "t" id and keeps resending until acked.
        CloudMPay.get().getCloud().encode(new JSONObject(info));
    }

    @Override
    public void payAli(@Nullable String jsonParam, @Nullable NCGPayCallback callback) {
        CloudMPay.log(TAG, "payAli: non impl method");
    }

    @Override
    public void onPayAli(int code, @NonNull String desc, @Nullable String raw) {
        onPayResult("onPayAli", code, desc, raw);
    }

    @Override
    public void payH5(@Nullable String orderInfo, @Nullable String outTradeNo, @Nullable NCGPayCallback callback) {
        CloudMPay.log(TAG, "payH5: non impl method");
    }

    @Override
    public void onPayH5(int code, @NonNull String desc, @Nullable String raw) {
        onPayResult("onPayH5", code, desc, raw);
    }

    @Override
    public void auth(OnUserInfoChange callback) {
        CloudMPay.log(TAG, "getUrsToken: non impl method");
        // Answers synchronously with six empty fields. Unlike share, it calls the callback without
        // a null check.
        callback.onUserInfoChange(new NCGUserInfo("", "", "", "", "", ""));
    }

    @Override
    public void onAuth(@NonNull String cookie,
                            @NonNull String ip,
                            @NonNull String sign,
                            @NonNull String token,
                            @NonNull String username,
                            @NonNull String extra) {
        Map<String, Object> info = new HashMap<>();
        info.put("m", "onAuth");
        info.put("cookie", cookie);
        info.put("ip", ip);
        info.put("sign", sign);
        info.put("token", token);
        info.put("username", username);
        info.put("extra", extra);
        CloudMPay.get().getCloud().encode(new JSONObject(info));
    }

    @Override
    public boolean getAbility(@Nullable String jsonParam, @Nullable OnAbilityCallback callback) {
        CloudMPay.log(TAG, "getAbility: non impl method");
        if (null != callback) {
            // Answers with an empty ability string whenever a callback is given.
            callback.onAbility("");
        }
        return false;
    }

    @Override
    public void onAbility(String paramResult) {
        CloudMPay.log(TAG, "onAbility", paramResult);
        Map<String, Object> info = new HashMap<>();
        info.put("m", "onAbility");
        info.put("paramResult", paramResult);
        CloudMPay.get().getCloud().encode(new JSONObject(info));
    }

    @Override
    public void onClientConnected() {
        CloudMPay.log(TAG, "onClientConnected: non impl method");
    }

    @Override
    public boolean isEnable() {
        CloudMPay.log(TAG, "isEnable: non impl method");
        // Always reports false, whatever the state of mCloud.
        return false;
    }

    @Override
    public void onReceive(String data) {
        CloudMPay.log(TAG, "onReceive: non impl method");
    }

    @Override
    public boolean isSupportCloudGamePay() {
        CloudMPay.log(TAG, "isSupportCloudGamePay: non impl method");
        return false;
    }

    @Override
    public CloudManager getCloud() {
        return mCloud;
    }

    /**
     * Shared by onPayAli and onPayH5: the method name becomes "m", and the value passed as orderId
     * is sent under "raw".
     */
    private void onPayResult(String method, int retCode, @NonNull String message, @Nullable String orderId) {
        CloudMPay.log(TAG, "onPayResult", method, retCode, message);
        Map<String, Object> result = new HashMap<>();
        result.put("m", method);
        result.put("code", retCode);
        result.put("desc", message);
        result.put("raw", orderId);
        CloudMPay.get().getCloud().encode(new JSONObject(result));
    }
}
