/*
 * Immutable holder of a user's login data. getCode reports success when either token-based or full
 * cookie-based credentials are present, and toString renders all six fields as a JSON object.
 */
package com.netease.android.cloudgame.cloudpay.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;

import org.json.JSONObject;

// 用于标记用户信息
public final class NCGUserInfo {
    public final String ursCookie;
    public final String ursIp;
    public final String ursToken;
    public final String ursUserName;
    public final String mpaySign;
    public final String extraInfo;

    /**
     * The parameter order differs from the field order: mpaySign comes third and ursToken fourth,
     * so positional callers must follow this order.
     */
    public NCGUserInfo(@NonNull String ursCookie, @NonNull String ursIp, @NonNull String mpaySign, @NonNull String ursToken,
                       @NonNull String ursUserName, @NonNull String extraInfo) {
        this.ursCookie = ursCookie;
        this.ursIp = ursIp;
        this.ursToken = ursToken;
        this.ursUserName = ursUserName;
        this.mpaySign = mpaySign;
        this.extraInfo = extraInfo;
    }

    /**
     * 0 成功, 1 失败
     */
    public final int getCode() {
        // A non-empty token alone gives 0. Without a token, cookie, IP and sign must all be
        // non-empty, so a cookie and IP with an empty sign give 1.
        return isLoginByToken() ? 0 : isLoginByCookie() ? 0 : 1;
    }

    public final boolean isLoginByToken() {
        return !TextUtils.isEmpty(ursToken);
    }


    public final boolean isLoginByCookie() {
        return !TextUtils.isEmpty(ursCookie) && !TextUtils.isEmpty(ursIp) && !TextUtils.isEmpty(mpaySign);
    }

    @NonNull
    public final String getUrsIp() {
        return ursIp;
    }

    public final String getMpaySign() {
        return mpaySign;
    }

    @NonNull
    public final String getUrsToken() {
        return ursToken;
    }

    @NonNull
    public final String getUrsCookie() {
        return ursCookie;
    }

    @NonNull
    public final String getExtraInfo() {
        return extraInfo;
    }

    @NonNull
    @Override
    public final String toString() {
        // A HashMap is used, so the key order in the produced JSON is not fixed.
        HashMap<String, String> map = new HashMap<>();

        map.put("cookie", ursCookie);
        map.put("ip", ursIp);
        map.put("token", ursToken);
        map.put("sign", mpaySign);
        map.put("username", ursUserName);
        map.put("extra", extraInfo);
        return new JSONObject(map).toString();
    }
}
