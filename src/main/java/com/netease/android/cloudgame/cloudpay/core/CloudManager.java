/*
 * Adds acknowledged, resent delivery on top of the IPack chosen at construction. encode stamps
 * each outgoing JSON with a strictly rising "t" id, keeps it pending and sends it. A main-thread
 * timer resends every pending message once a second until acks clear them or the resend budget
 * runs out. Incoming text goes through handleReceive inside the wrapped delegate: a bare "t" is an
 * ack that clears pending ids up to it, while a message with "m" is acked back and passed on only
 * if its timestamp is newer than any seen before. Received messages reach the caller only after
 * setDelegate has been called.
 */
package com.netease.android.cloudgame.cloudpay.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.netease.android.cloudgame.cloudpay.api.CloudMPay;
import com.netease.android.cloudgame.cloudpay.api.IPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudManager {
    public static final String TAG = "CloudManager";

    public final IPack mProvider;
    public final EnsureDelivery mEnsureDelivery = new EnsureDelivery();

    public final class EnsureDelivery {
        /**
         * The count is checked before it is incremented, so a loop sends at most 11 rounds. Runs
         * that start at counts 0 through 10 resend, and the run at 11 stops.
         */
        public static final int MAX_RESEND_COUNT = 10;
        @NonNull
        public final LinkedHashMap<Long, String> mPending = new LinkedHashMap<>();
        /**
         * Highest id acknowledged so far. Any pending id at or below it counts as delivered.
         */
        public long mLastMessageId = 0;
        public Handler mMainThread = new Handler(Looper.getMainLooper());
        public int mResendTime = 0;
        /**
         * Highest timestamp seen on incoming "m" messages, used to spot duplicates.
         */
        public long mLastTimestamp = 0;
        public long mLastSendTimestamp = 0;

        public final Runnable mResendTask = new Runnable() {
            @Override
            public void run() {
                // Returning without reposting ends the loop. handleSend or triggerEnsureDelivery
                // starts it again.
                if (mPending.isEmpty()) {
                    return;
                } else if (mResendTime > MAX_RESEND_COUNT) {
                    return;
                }
                mResendTime++;
                for (String message : mPending.values()) {
                    mProvider.encode(message);
                }
                // Schedules the next round one second later.
                loopingDetect();
            }
        };

        private EnsureDelivery() {}

        private void loopingDetect() {
            // Removing first leaves at most one queued run, so each call moves the next resend to
            // one second after the latest call.
            mMainThread.removeCallbacks(mResendTask);
            mMainThread.postDelayed(mResendTask, 1000);
        }

        /**
         * Returns true when the message is used up here (an ack, a duplicate, a message without
         * "t", or text that is not JSON). Returns false when the caller should deliver it.
         */
        @UiThread
        public boolean handleReceive(String message) {
            CloudMPay.log(TAG, "handleReceive", message);
            boolean isEnsureMessage = false;
            try {
                JSONObject ensureMessage = new JSONObject(message);
                if (ensureMessage.has("t")) {
                    // optLong falls back to 0 when "t" is present but not numeric.
                    long t = ensureMessage.optLong("t", 0);
                    if (!ensureMessage.has("m")) {
                        isEnsureMessage = true;
                        // acknowledgement of a sent message
                        mPending.remove(t);

                        // drop every pending message up to the last acknowledged one
                        mLastMessageId = Math.max(mLastMessageId, t);
                        // Acks are cumulative. For example, with pending ids 5, 7 and 9 and an ack
                        // of 7, ids 5 and 7 are removed and 9 stays.
                        if (!mPending.isEmpty()) {
                            ArrayList<Long> ackedIds = new ArrayList<>();
                            for (long messageId : mPending.keySet()) {
                                if (messageId <= mLastMessageId) {
                                    ackedIds.add(messageId);
                                }
                            }
                            for (long messageId : ackedIds) {
                                mPending.remove(messageId);
                            }
                        }
                        // Stops the resend timer once nothing is left to confirm.
                        if (mPending.isEmpty()) {
                            mMainThread.removeCallbacks(mResendTask);
                        }
                    } else {
                        // incoming message: acknowledge it; a timestamp not newer than the last one marks a duplicate
                        Map<String, Object> ensureAckMap = new HashMap<>(1);
                        ensureAckMap.put("t", t);
                        // The ack is sent even for a duplicate, so the peer stops resending; the
                        // duplicate is reported as consumed and not passed on. A late older
                        // duplicate leaves the newest timestamp in place.
                        isEnsureMessage = mLastTimestamp >= t;
                        mLastTimestamp = Math.max(mLastTimestamp, t);
                        mProvider.encode(new JSONObject(ensureAckMap).toString());
                    }
                    return isEnsureMessage;
                } else {
                    Log.e("NCG", "not a valid message drop it:" + message);
                    return true;
                }
            } catch (JSONException e) {
                // not a JSON message, drop it
            }
            return true;
        }

        @UiThread
        public void handleSend(JSONObject message) {
            CloudMPay.log(TAG, "handleSend", message);
            // A new send resets the resend budget, so every pending message gets a fresh set of
            // rounds.
            mResendTime = 0;
            // Ids rise strictly, so two sends in the same millisecond keep their own ids.
            long timestamp = Math.max(System.currentTimeMillis(), mLastSendTimestamp + 1);
            mLastSendTimestamp = timestamp;
            try {
                // Overwrites any "t" the caller already set.
                message.put("t", timestamp);
            } catch (JSONException ignore) {}
            String messageString = message.toString();
            mPending.put(timestamp, messageString);
            // The timer is armed before the first send. The message goes out now and again every
            // second until it is acked.
            loopingDetect();
            mProvider.encode(messageString);
        }
    }

    public CloudManager(boolean isLocal) {
        // Local mode uses LocalPack, which adds an app-uid prefix. Otherwise RemotePack is used
        // directly.
        mProvider = isLocal ? new LocalPack() : new RemotePack();
    }

    public void decode(String message) {
        mProvider.decode(message);
    }

    public void encode(JSONObject message) {
        mEnsureDelivery.handleSend(message);
    }

    public boolean isEmptyPending() {
        return mEnsureDelivery.mPending.isEmpty();
    }

    /**
     * Received messages reach the delegate only when handleReceive does not consume them. Encode
     * callbacks pass straight through.
     */
    public void setDelegate(final IPack.OnResult delegate) {
        mProvider.setDelegate(new IPack.OnResult() {
            @Override
            public void onDecode(String message) {
                if (!mEnsureDelivery.handleReceive(message)) {
                    delegate.onDecode(message);
                }
            }

            @Override
            public void onEncode(String message) {
                delegate.onEncode(message);
            }
        });
    }

    /**
     * Resets the budget and schedules a resend round for one second later, even if nothing is
     * pending.
     */
    public void triggerEnsureDelivery() {
        mEnsureDelivery.mResendTime = 0;
        mEnsureDelivery.loopingDetect();
    }
}
