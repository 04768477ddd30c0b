/*
 * Forwards auth, ability, payment and share requests over a Connection to a remote side and routes
 * the replies back to one-shot callbacks. init stores the package name, creates the Connection and
 * installs a CloudManager delegate. That delegate sends each encoded chunk through the connection
 * and dispatches each decoded message by its "m" field. Each request method stores its callback in
 * a single slot, builds a JSON map of "m", parameters and "pkg", and passes it to
 * CloudManager.encode. Replies flow onReceive → CloudManager.decode → delegate onDecode → the
 * matching on* method, which invokes the slot and clears it. init must run first; earlier requests
 * only log a warning and still proceed.
 */
package com.netease.android.cloudgame.cloudpay.core;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.cloudpay.api.CloudMPay;
import com.netease.android.cloudgame.cloudpay.api.INCGHandle;
import com.netease.android.cloudgame.cloudpay.api.IPack;
import com.netease.android.cloudgame.cloudpay.api.NCGPayCallback;
import com.netease.android.cloudgame.cloudpay.api.NCGUserInfo;
import com.netease.android.cloudgame.cloudpay.api.OnAbilityCallback;
import com.netease.android.cloudgame.cloudpay.api.OnShareCallback;
import com.netease.android.cloudgame.cloudpay.api.OnUserInfoChange;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过连接把所有payApi调用转发到远端
 */
public final class RemoteNCGHandleImpl implements INCGHandle, Connection.OnReceive {
    public static final String TAG = "RemoteNCGHandleImpl";

    public static final boolean DISABLE_LOGIN = false;

    @NonNull
    public final CloudManager mCloud = new CloudManager(DISABLE_LOGIN);
    /**
     * Set by applicationInit; request methods only log when it is false and do not stop.
     */
    public boolean mApplicationInit = false;
    /**
     * Sent as "pkg" with every request; stays empty until init runs.
     */
    public String mPackageName = "";

    @Nullable
    public Connection mConnection;

    @Nullable
    public OnUserInfoChange mUserInfoCallback = null;
    @Nullable
    public NCGPayCallback mH5Callback = null;
    @Nullable
    public NCGPayCallback mAliPayCallback = null;
    @Nullable
    public OnShareCallback mOnShareCallback = null;
    @Nullable
    public OnAbilityCallback mOnAbilityCallback = null;

    /**
     * An existing connection is reused, but the delegate is replaced on every call.
     */
    private void applicationInit(Application application) {
        mApplicationInit = true;
        if (mConnection == null) {
            mConnection = new Connection(application, this);
        }
        getCloud().setDelegate(new IPack.OnResult() {

            @Override
            public void onEncode(String data) {
                // 通过连接发送
                if (mConnection != null) {
                    mConnection.send(data);
                }
            }

            @Override
            public void onDecode(String data) {
                CloudMPay.log(TAG, "receive", data);
                JSONObject json = null;
                String method = "";
                try {
                    json = new JSONObject(data);
                    method = json.optString("m");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json == null || TextUtils.isEmpty(method)) {
                    CloudMPay.log(TAG, "not valid data,skipping", data, method, json);
                    return;
                }
                switch (method) {
                    case "onAuth": {
                        String cookie = json.optString("cookie");
                        String ip = json.optString("ip");
                        String sign = json.optString("sign");
                        String token = json.optString("token");
                        String username = json.optString("username");
                        String extra = json.optString("extra");
                        onAuth(cookie, ip, sign, token, username, extra);
                    }
                    break;
                    case "onAbility": {
                        String paramResult = json.optString("paramResult", "");
                        onAbility(paramResult);
                    }
                    break;
                    case "onPayH5": {
                        // Defaults 10 and "结果未知" match the values onClientConnected uses to close
                        // a payment whose reply was lost.
                        int code = json.optInt("code", 10);
                        String desc = json.optString("desc", "结果未知");
                        String raw = json.optString("raw", "");
                        onPayH5(code, desc, raw);
                    }
                    break;
                    case "onPayAli": {
                        int code = json.optInt("code", 10);
                        String desc = json.optString("desc", "结果未知");
                        String raw = json.optString("raw", "");
                        onPayAli(code, desc, raw);
                    }
                    break;
                    case "onShare": {
                        String channel = json.optString("channel", "");
                        // -2 matches the result onClientConnected reports when a share reply is
                        // lost.
                        int result = json.optInt("result", -2);
                        String msg = json.optString("error", "");
                        onShare(channel, result, msg);
                    }
                    break;
                    default:
                        CloudMPay.log(TAG, "not unknown method", data);
                        break;
                }
            }
        });
    }

    /**
     * 鉴权使用
     */
    @Override
    public void auth(OnUserInfoChange userInfoCallback) {
        // Warning only; the request is still encoded and sent.
        if (!mApplicationInit) {
            CloudMPay.log(TAG, "not init,please init before call");
        }
        CloudMPay.log(TAG, "getUrsToken", userInfoCallback);
        mUserInfoCallback = userInfoCallback;
        Map<String, String> params = new HashMap<>();
        params.put("m", "auth");
        params.put("pkg", mPackageName);
        // Produces for example {"m":"auth","pkg":"<package name>"}; the reply arrives as method
        // "onAuth".
        getCloud().encode(new JSONObject(params));

    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean getAbility(@Nullable String paramStr, @Nullable OnAbilityCallback callback) {
        if (!mApplicationInit) {
            CloudMPay.log(TAG, "not init,please init before call share");
        }
        CloudMPay.log(TAG, "getAbility", paramStr, callback);

        mOnAbilityCallback = callback;
        Map<String, String> params = new HashMap<>();
        params.put("m", "getAbility");
        params.put("p1", paramStr);
        params.put("pkg", mPackageName);
        getCloud().encode(new JSONObject(params));

        return false;
    }

    @Override
    public CloudManager getCloud() {
        return mCloud;
    }

    @Override
    public void init(@NonNull Application application) {
        CloudMPay.log(TAG, "init", application);
        //RemoteNCGHandleImpl 初始化
        if (!mApplicationInit || mConnection == null) {
            mPackageName = application.getPackageName();
            applicationInit(application);
        }
    }

    /**
     * 判断是否启用
     *
     * @return boolean
     */
    @Override
    public boolean isEnable() {
        boolean result = !CloudMPay.isLocal();
        CloudMPay.log(TAG, "isEnable", result);
        return result;
    }

    @Override
    public boolean isSupportCloudGamePay() {
        return CloudMPay.isAndroidClient();
    }

    @Override
    public void onAbility(String paramResult) {
        CloudMPay.log(TAG, "onAbility", mOnAbilityCallback, paramResult);
        if (mOnAbilityCallback == null) {
            return;
        }
        mOnAbilityCallback.onAbility(paramResult);
        mOnAbilityCallback = null;
    }

    @Override
    public void onAuth(@NonNull String cookie, @NonNull String ip, @NonNull String sign, @NonNull String token,
                @NonNull String username, @NonNull String extra) {
        CloudMPay.log(TAG, "onGetUrsToken", mUserInfoCallback, cookie, ip, sign, token, extra);
        if (mUserInfoCallback == null) {
            return;
        }
        mUserInfoCallback.onUserInfoChange(new NCGUserInfo(cookie, ip, sign, token, username,
                extra));
        mUserInfoCallback = null;
    }

    /**
     * The pending state is read before delivery is triggered. If nothing was pending, any callback
     * still set means its request or reply was lost. Auth is sent again, while payments, ability
     * and share are completed with failure values so callers are not left waiting.
     */
    @Override
    public void onClientConnected() {
        boolean emptyPending = getCloud().isEmptyPending();
        getCloud().triggerEnsureDelivery();
        if (emptyPending) {
            if (mUserInfoCallback != null) {
                CloudMPay.log(TAG, "UserInfoCallback is leaking ,try again...",
                        mUserInfoCallback);
                // Re-registers the same callback and sends a fresh auth request.
                auth(mUserInfoCallback);
            }
            if (mH5Callback != null) {
                CloudMPay.log(TAG, "H5Callback is leaking, give it up", mH5Callback);
                // Delivers the unknown result and clears mH5Callback through the normal reply
                // path.
                onPayH5(10, "结果未知", "");
            }
            if (mAliPayCallback != null) {
                CloudMPay.log(TAG, "AliPayCallback is leaking, give it up", mAliPayCallback);
                onPayAli(10, "结果未知", "");
            }
            if (mOnAbilityCallback != null) {
                CloudMPay.log(TAG, "mOnAbilityCallback is leaking, give it up",
                        mOnAbilityCallback);
                onAbility("");
            }
            if (mOnShareCallback != null) {
                CloudMPay.log(TAG, "mOnShareCallback is leaking, give it up",
                        mOnShareCallback);
                onShare("", -2, "client disconnect");
            }
        }
    }

    @Override
    public void onPayAli(int code, @NonNull String desc, @Nullable String rawGot) {
        CloudMPay.log(TAG, "onHandlePayAliPay", mAliPayCallback, code, desc, rawGot);
        if (mAliPayCallback == null) {
            return;
        }
        mAliPayCallback.onResult(code, desc, rawGot);
        mAliPayCallback = null;
    }

    @Override
    public void onPayH5(int code, @NonNull String desc, @Nullable String rawGot) {
        CloudMPay.log(TAG, "onHandlePayWXH5", mH5Callback, code, desc, rawGot);
        if (mH5Callback == null) {
            return;
        }
        mH5Callback.onResult(code, desc, rawGot);
        mH5Callback = null;
    }

    /**
     * 收到的数据交给打包层解码
     */
    @Override
    public void onReceive(String message) {
        getCloud().decode(message);
    }

    @Override
    public void onShare(String channel, int resultCode, String msg) {
        CloudMPay.log(TAG, "onShare", mOnShareCallback, channel, resultCode, msg);

        if (mOnShareCallback == null) {
            return;
        }

        mOnShareCallback.onResult(channel, resultCode, msg);

        mOnShareCallback = null;
    }

    /**
     * 支付宝支付
     */
    @Override
    public void payAli(@Nullable String payHint, @Nullable NCGPayCallback callback) {
        if (!mApplicationInit) {
            CloudMPay.log(TAG, "not init,please init before call");
        }
        CloudMPay.log(TAG, "handlePayAliPay", payHint, callback);
        mAliPayCallback = callback;

        Map<String, String> params = new HashMap<>();
        params.put("m", "payAli");
        // payHint travels as "p1"; a null value is still put into the map.
        params.put("p1", payHint);
        params.put("pkg", mPackageName);
        getCloud().encode(new JSONObject(params));
    }

    /**
     * 微信H5支付
     */
    @Override
    public void payH5(@Nullable String url, @Nullable String referer, @Nullable NCGPayCallback callback) {
        if (!mApplicationInit) {
            CloudMPay.log(TAG, "not init,please init before call");
        }
        CloudMPay.log(TAG, "handlePayWXH5", url, referer, callback);
        mH5Callback = callback;

        Map<String, String> params = new HashMap<>();
        params.put("m", "payH5");
        // Note the order: referer goes as "p1" and url as "p2".
        params.put("p1", referer);
        params.put("p2", url);
        params.put("pkg", mPackageName);

        getCloud().encode(new JSONObject(params));
    }

    @Override
    public boolean share(@Nullable String text, @Nullable OnShareCallback callback) {
        if (!mApplicationInit) {
            CloudMPay.log(TAG, "not init,please init before call share");
        }
        CloudMPay.log(TAG, "share", text, callback);

        mOnShareCallback = callback;

        Map<String, String> params = new HashMap<>();
        params.put("m", "share");
        params.put("p1", text);
        params.put("pkg", mPackageName);

        getCloud().encode(new JSONObject(params));

        // The return value reflects only whether the client is an Android client, not whether the
        // request was sent or succeeded.
        return isSupportCloudGamePay();
    }
}
