/*
 * Frames local-mode traffic as "uid,payload". decode splits at the first comma, keeps the uid, and
 * hands the payload to an inner RemotePack. Encoded messages reported through the delegate get the
 * last kept uid put in front. The uid is "0" until a well-formed message arrives.
 */
package com.netease.android.cloudgame.cloudpay.core;

import android.text.TextUtils;

import com.netease.android.cloudgame.cloudpay.api.CloudMPay;
import com.netease.android.cloudgame.cloudpay.api.IPack;

public class LocalPack implements IPack {
    public static final String TAG = "LocalPack";

    public RemotePack mProvider = new RemotePack();
    public String mApplicationUid = "0";

    @Override
    public void decode(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        int separator = message.indexOf(",");
        // Requires a non-empty uid before the comma. "12,{...}" gives uid "12" and payload
        // "{...}", while ",x" or text with no comma is only logged.
        if (separator > 0) {
            mApplicationUid = message.substring(0, separator);
            mProvider.decode(message.substring(separator + 1));
        } else {
            CloudMPay.log(TAG, "decode", "error message format" + message);
        }
    }

    @Override
    public void encode(String message) {
        mProvider.encode(message);
    }

    @Override
    public void setDelegate(final OnResult delegate) {
        mProvider.setDelegate(new OnResult() {
            @Override
            public void onDecode(String message) {
                delegate.onDecode(message);
            }

            @Override
            public void onEncode(String message) {
                // The prefix is added only on the onEncode path, using the uid from the most
                // recent decode.
                delegate.onEncode(mApplicationUid + "," + message);
            }
        });
    }
}
