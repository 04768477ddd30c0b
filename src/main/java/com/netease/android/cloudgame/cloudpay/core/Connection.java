/*
 * Connects a CGMessenger link to an OnReceive listener. The constructor starts connecting, and the
 * connect callback enables sending and registers the receiver. Incoming data and connect events
 * are posted to the main looper before they reach the listener, so the listener always runs on the
 * main thread. send does nothing until the connect callback has run.
 */
package com.netease.android.cloudgame.cloudpay.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.netease.android.cloudgame.cloudpay.api.CloudMPay;
import com.netease.cg.business.CGMessenger;

public final class Connection {
    public static final String TAG = "NCG-Connection";
    public final Handler mMainHandler = new Handler(Looper.getMainLooper());
    public final CGMessenger mConnect;
    public final OnReceive mOnReceive;
    /**
     * Only the connect callback sets this, and nothing in this class sets it back to false.
     */
    public boolean mConnected = false;
    public final CGMessenger.IClientMsgReceiver mReceiver = new CGMessenger.IClientMsgReceiver() {
        @Override
        public int onClientMessage(final String data) {
            CloudMPay.log(TAG, "onClientMessage", data);
            // Copies the data into a main-thread task and returns 0 at once, without waiting for
            // the listener.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mOnReceive) {
                        mOnReceive.onReceive(data);
                    }
                }
            });
            return 0;
        }

        @Override
        public int onClientConnected() {
            CloudMPay.log(TAG, "onClientConnected");
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "mOnReceive.onClientConnected");
                    if (null != mOnReceive) {
                        mOnReceive.onClientConnected();
                    }
                }
            });
            return 0;
        }

        @Override
        public int onClientDisconnected() {
            return 0;
        }
    };

    public interface OnReceive {
        void onReceive(String data);
        void onClientConnected();
    }

    public Connection(Application application, OnReceive onReceive) {
        mOnReceive = onReceive;
        mConnect = new CGMessenger(application);
        mConnect.connect(new Runnable() {
            @Override
            public void run() {
                CloudMPay.log(TAG, "connect pid:", Process.myPid());
                mConnected = true;
                mConnect.registerMsgReceiver(mReceiver);
            }
        });
    }

    /**
     * Only unregisters the receiver. mConnected keeps its value, so later send calls still go to
     * the messenger.
     */
    public void destroy() {
        mConnect.unregisterMsgReceiver();
    }

    public void send(String data) {
        CloudMPay.log(TAG, "send", data);
        if (mConnected) {
            mConnect.sendMessage(data);
        }
    }
}
