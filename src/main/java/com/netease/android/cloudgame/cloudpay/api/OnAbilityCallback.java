/*
 * Receives the result of an ability query as one string.
 */
package com.netease.android.cloudgame.cloudpay.api;

public interface OnAbilityCallback {
    String ABILITY_SHARE = "ABILITY_SHARE";

    /**
     * 能力查询结果回调
     *
     * @param result
     */
    void onAbility(String result);
}
