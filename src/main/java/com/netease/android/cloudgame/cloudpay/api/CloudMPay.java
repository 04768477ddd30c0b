/*
 * Picks, at class load time, one of two INCGHandle implementations and offers static helpers that
 * decide which one applies and which payment abilities the device reports. The static block
 * creates both handles and starts on the remote one. checkIsInLocalByAction is the only method
 * here that changes sIsLocal, so it must run before get() can return the local handle. Client and
 * ability queries read system properties through getProp, where any failure yields an empty
 * string. format and log turn mixed arguments into one error-level log line.
 */
package com.netease.android.cloudgame.cloudpay.api;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.android.cloudgame.cloudpay.core.LocalNCGHandleImpl;
import com.netease.android.cloudgame.cloudpay.core.RemoteNCGHandleImpl;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MPay云游接口
 *
 *------------------------------------------------------------
 * 调用流程
 *------------------------------------------------------------
 * 1. {@link CloudMPay#get()}.init(app)
 *
 * 2. 查询能力  getAbility()
 *
 * 3. 发起支付  payAli() OR payH5()
 *
 * 4. 支付结果，NCGPayCallback#onResult
 */
public class CloudMPay {

    public static final boolean sOpenLog = true;

    /**
     * The remote handle is returned by get() while sIsLocal is false, and by getRemote() in every
     * case.
     */
    public static final INCGHandle sApi;
    public static final INCGHandle sLocalApi;

    /**
     * When true, get() returns the local handle, isAndroidClient() returns false and
     * getPayAbility() reports no abilities.
     */
    public static boolean sIsLocal; 

    static  {
        sApi = new RemoteNCGHandleImpl();
        sLocalApi = new LocalNCGHandleImpl();

        sIsLocal = false;
    }

    
    //反马达 查询是否支持
    public static void checkIsInLocalByAction(Application app) {
        // Stays null if the package manager query throws, and that case is then treated as local.
        List<ResolveInfo> services = null;
        try {
            Intent intent = new Intent();
            intent.setAction("com.netease.cgame.airtouch.business");
            services = app.getPackageManager().queryIntentServices(intent,0);
        }catch (Exception e) {
            log(e);
        }

        // If the query failed, the device counts as local. If at least one service answers the
        // action, it counts as local only when prop.mpay.local is "1". If no service answers, it
        // counts as local. For example, one matching service with the property unset gives "", so
        // sIsLocal becomes false and get() returns the remote handle.
        if (services == null) {
            // Logs the previous value of sIsLocal before it is overwritten.
            log("double check is inLocal null", sIsLocal);
            sIsLocal = true;
        } else {
            if (!services.isEmpty()) {
                sIsLocal = "1".equals(getProp("prop.mpay.local"));
            } else {
                sIsLocal = true;
            }
            log("double check is inLocal", services, services.isEmpty(), sIsLocal);
        }
    }

    /**
     * API
     */
    public static INCGHandle get() {
        return sIsLocal ? sLocalApi : sApi;
    }

    /**
     * 查询远程API
     */
    public static INCGHandle getRemote() {
        return sApi;
    }

    /**
     * 是否是手机端
     */
    public static boolean isLocal() {
        return sIsLocal;
    }

    /**
     * Values are compared exactly against the trimmed sys.user.client property.
     */
    public interface CloudGameClient {
        String ANDROID = "android";
        String H5_ANDROID = "h5-android";
        String IOS = "ios";
        String PC = "pc";
        String PC_NATIVE = "pc-native";
        String TV = "tv";
    }

    /**
     * True only on the remote side when sys.user.client is exactly "android"; "h5-android" does
     * not match.
     */
    public static boolean isAndroidClient() {
        if (isLocal()) {
            return false;
        }
        String clientInfo = getClientInfo();
        return CloudGameClient.ANDROID.equals(clientInfo);
    }

    public static final class PayAbility {
        public final boolean mAliPay;
        public final boolean mWXPay;
        public final boolean mEchoAbility;

        public PayAbility(boolean payAliPay, boolean payWXPay, boolean payEchoAbility) {
            mAliPay = payAliPay;
            mWXPay = payWXPay;
            mEchoAbility = payEchoAbility;
        }

        /**
         * Ignores mEchoAbility, so an echo-only ability still counts as disabled.
         */
        public boolean isEnable() {
            return mWXPay || mAliPay;
        }

        /**
         * 返回pay ability
         */
        public String toMPayString() {
            // Both flags give "alipay,weixinpay", only mWXPay gives "weixinpay", and neither gives
            // "".
            String result = "";

            if (mAliPay) {
                result += "alipay";
            }

            if (mAliPay && mWXPay) {
                result += ",";
            }

            if (mWXPay) {
                result += "weixinpay";
            }
            return result;
        }

        @Override
        public String toString() {
            return toMPayString();
        }
    }

    /**
     * 根据设备 Build.ID 判断是否在本地
     */
    @Deprecated
    public static boolean isInnerLocal() {
            // Only these two Build.ID values defer to prop.mpay.local; every other device counts
            // as local.
            if ("jkcsi".equals(Build.ID) || "OPM8.190105.002".equals(Build.ID)) {
                return "1".equals(getProp("prop.mpay.local"));
            }
            return true;
    }

    /**
     * 获取本地能力
     */
    public static PayAbility getPayAbility() {
        if (isLocal()) {
            return new PayAbility(false, false, false);
        }
        boolean isAndroid = isAndroidClient();
        String abilityInfo = getProp("sys.user.client.ability");
        log("getPayAbility", abilityInfo);

        // An Android client gets all three abilities. Other clients use substring matches on the
        // property, so "alipay,echo" gives aliPay and echo but not wxPay. getProp never returns
        // null, so contains() cannot throw here.
        boolean aliPay = isAndroid || abilityInfo.contains("alipay");
        boolean wxPay = isAndroid || abilityInfo.contains("wxpay");
        boolean echo = isAndroid || abilityInfo.contains("echo");
        return new PayAbility(aliPay, wxPay, echo);
    }

    /**
     * 获取各云端信息
     */
    public static String getCloudInfo() {
        // A pc client yields {"pay_ability":""}. A remote Android client yields
        // {"pay_ability":"alipay,weixinpay"}. On the local side, other clients get all-false
        // abilities, so the key is omitted and the result is "{}".
        try {
            JSONObject jsonObject = new JSONObject();
            String client = getClientInfo();

            // pc, pc-native, tv 这3端的支付能力为空
            if (CloudGameClient.PC.equals(client)
                    || CloudGameClient.PC_NATIVE.equals(client)
                    || CloudGameClient.TV.equals(client)) {
                jsonObject.put("pay_ability", "");
            } else {
                String payAbility = getPayAbility().toMPayString();
                if (!TextUtils.isEmpty(payAbility)) {
                    jsonObject.put("pay_ability", payAbility);
                }
            }

            String result = jsonObject.toString();
            log("result info", result);
            return result;
        } catch (JSONException e) {
            log(e);
            return "";
        }
    }

    // 读取系统属性 sys.user.client
    public static String getClientInfo() {
        return getProp("sys.user.client");
    }

    /**
     * Calls the hidden SystemProperties.get(String) by reflection and returns its trimmed result.
     * A missing property, any Throwable, or a non-String result all give "".
     */
    public static String getProp(String key) {
        try {
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            @SuppressLint("PrivateApi") Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", String.class);
            // The method is static, so the receiver argument is ignored.
            Object value = method.invoke(SystemProperties, key);
            if (value instanceof String) {
                return ((String) value).trim();
            }
        } catch (Throwable e) {
        }

        return "";
    }

    /**
     * 格式化日志对象
     *
     * @param logs 对象
     */
    public static String format(Object... logs) {

        // Every argument, including the last one, is followed by " >> ". For example, format("a",
        // list[1, 2]) gives "a >> 1|2 >> ". Map entries follow the map's own iteration order.
        StringBuilder builder = new StringBuilder();
        for (Object log : logs) {
            if (log instanceof String) {
                builder.append(log);
            } else if (log instanceof Map) {
                Map<?, ?> map = (Map) log;
                Set<?> set = map.keySet();
                for (Object key : set) {
                    Object item = map.get(key);
                    builder.append(key);
                    builder.append("=");
                    builder.append(item);
                    builder.append("&");
                }

                // Drops the trailing separator only when at least one entry was appended; an empty
                // map adds nothing.
                if (!map.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }

            } else if (log instanceof List) {
                List list = (List) log;
                for (Object item : list) {
                    builder.append(item).append("|");
                }
                if (!list.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else if (log instanceof Set) {
                Set set = (Set) log;
                for (Object item : set) {
                    builder.append(item).append("|");
                }
                if (!set.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else if (log instanceof Throwable) {
                String res = Log.getStackTraceString((Throwable) log);
                builder.append(res);
            } else {
                builder.append(log);
            }

            builder.append(" >> ");
        }
        return builder.toString();
    }

    /**
     * Because overloads resolve on the first argument, a call such as log("getPayAbility", x)
     * takes "getPayAbility" as its tag and logs under "NCG-getPayAbility". Only a non-String first
     * argument, such as log(e), reaches the plain "NCG" tag.
     */
    public static void log(String tag, Object... logs) {
        String content = format(logs);
        tag = "NCG-" + tag; // 全局加上NCG
        Log.e(tag, content);
    }

    public static void log(Object... logs) {
        Log.e("NCG", format(logs));
    }
}
