/*
 * Receives the outcome of a pay request as one of the PAY_CODE values, together with its matching
 * PAY_DESC text and an optional extra string.
 */
package com.netease.android.cloudgame.cloudpay.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

public interface NCGPayCallback {

    /**
     * Success is 0, while unknown, failure, cancel and parameter errors use 10 to 13. A success
     * check must therefore compare with 0, not with the sign.
     */
    static final int PAY_CODE_SUCCESS = 0;
    static final int PAY_CODE_UNKNOWN = 10;
    static final int PAY_CODE_FAIL = 11;
    static final int PAY_CODE_FAIL_CANCEL = 12;
    static final int PAY_CODE_ERROR_PARAMETER = 13;

    static final String PAY_DESC_SUCCESS = "支付成功";
    static final String PAY_DESC_UNKNOWN = "结果未知";
    static final String PAY_DESC_FAIL = "支付失败";
    static final String PAY_DESC_FAIL_CANCEL = "取消支付";
    static final String PAY_DESC_ERROR_PARAMETER = "参数错误";

    // code 为 PAY_CODE_XXX, desc 为对应的 PAY_DESC_XXX
    @UiThread
    void onResult(int code, @NonNull String desc, @Nullable String extra);
}
