/*
 * Receives updated NCGUserInfo after authorization; the argument is declared non-null.
 */
package com.netease.android.cloudgame.cloudpay.api;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

public interface OnUserInfoChange {
    // 保证非空
    @UiThread
    void onUserInfoChange(@NonNull NCGUserInfo info);
}
