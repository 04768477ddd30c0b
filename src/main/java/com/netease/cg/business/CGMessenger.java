/*
 * Binds to a remote service in the transport package, wraps its binder as an IMsgSender and relays
 * string messages both ways. The order of calls matters: connect starts the bind, and
 * onServiceConnected later stores mImpl, sets mConnected and runs the one-shot connect callback.
 * Only after that do registerMsgReceiver and sendMessage reach the remote side; before it they log
 * and return 0. Incoming binder calls reach mMsgReceiverProxy, which reposts them to the main
 * thread before calling the local IClientMsgReceiver. disconnect unregisters remotely, unbinds and
 * clears the state.
 */
package com.netease.cg.business;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

public class CGMessenger {

    public static final String TAG = "CGMessenger";

    public static final String TRANSPORT_PKG = "com.android.airtouch";

    /**
     * mConnected follows the service connection callbacks, while mBound records whether
     * bindService succeeded, so an unbind can still happen when no connection exists.
     */
    public boolean mConnected = false;
    public boolean mBound = false;
    public Context mContext;
    public Runnable mOnConnected;
    public IMsgSender mImpl;
    public IClientMsgReceiver mMsgReceiver;
    /**
     * Main-looper handler used to move binder-thread callbacks onto the main thread.
     */
    public final Handler mMainHandler;

    public interface IClientMsgReceiver {
        int onClientMessage(String body);

        int onClientConnected();

        int onClientDisconnected();
    }

    public CGMessenger(Context context) {
        // Only logs; construction still goes on from any other thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "Please use CGMessenger in main thread!!!");
        }
        this.mContext = context;
        this.mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Binder stub handed to the remote service, so its methods run on binder threads. Types other
     * than 1 and 2 are ignored, and every path returns 0.
     */
    public IMsgReceiver mMsgReceiverProxy = new IMsgReceiver.Stub() {
        @Override
        public int onMessageReceived(int cmd, int type, final String data) throws RemoteException {
            // type 2: internal connection events, type 1: client payload
            if (type == 2) {
                return handleInternalMessage(cmd, data);
            } else if (type == 1) {
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // mMsgReceiver is read when the posted task runs, so a receiver cleared in
                        // the meantime is not called.
                        if (mMsgReceiver != null) {
                            mMsgReceiver.onClientMessage(data);
                        }
                    }
                });

            }
            return 0;
        }
    };

    /**
     * cmd 1 reports a connect and cmd 2 a disconnect; other values are ignored and 0 is returned.
     */
    private int handleInternalMessage(int cmd, String data) {

        switch (cmd) {
            case 1:
                // 应用连接
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMsgReceiver != null) {
                            mMsgReceiver.onClientConnected();
                        }
                    }
                });
                break;
            case 2:
                // 应用断开
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mMsgReceiver != null) {
                            mMsgReceiver.onClientDisconnected();
                        }
                    }
                });
                break;
        }
        return 0;
    }

    private void runInMainThread(Runnable runnable) {
        // Always queued, even from the main thread, so callbacks run after the current caller
        // returns.
        mMainHandler.post(runnable);
    }

    public void connect(Runnable onConnected) {
        Log.d(TAG, "connect transport");
        this.mOnConnected = onConnected;
        Intent intent = new Intent("com.netease.cgame.airtouch.business");
        intent.setPackage(TRANSPORT_PKG);
        // If no matching service exists, bindService returns false, mBound stays false and
        // onConnected never runs.
        this.mBound = this.mContext.bindService(intent, mCGMessengerConn, Context.BIND_AUTO_CREATE);
    }

    public void disconnect() {
        disconnect(null);
    }

    public void disconnect(Runnable callback) {
        Log.d(TAG, "disconnect transport");
        if (!isConnected()) {
            // A binding whose service died, or that has not connected yet, is still released.
            if (mBound) {
                this.mContext.unbindService(mCGMessengerConn);
                this.mBound = false;
            }
            return;
        }
        try {
            mImpl.unregisterMsgReceiver();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Unbinding does not trigger onServiceDisconnected, so the flags and mImpl are reset by
        // hand. The callback runs only on this connected path.
        this.mContext.unbindService(mCGMessengerConn);
        this.mBound = false;
        this.mConnected = false;
        this.mImpl = null;
        if (callback != null) {
            callback.run();
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public int registerMsgReceiver(IClientMsgReceiver receiver) {
        if (!isConnected()) {
            Log.e(TAG, "registerMsgReceiver failed, tunnel not connected.");
            return 0;
        }
        // The receiver is stored before the remote call and stays set even if that call throws.
        // The remote result is only logged.
        this.mMsgReceiver = receiver;
        try {
            Log.d(TAG, "registerMsgReceiver return " + mImpl.registerMsgReceiver(mMsgReceiverProxy));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int sendMessage(int type, int cmd, int dataType, String data) {
        if (!isConnected()) {
            Log.e(TAG, "sendMessage failed, tunnel not connected.");
            return 0;
        }
        try {
            // cmd and dataType are always sent as 0 and 1
            return mImpl.sendMessage(type, 0, 1, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int sendMessage(String data) {
        return sendMessage(1, 0, 1, data);
    }

    public int unregisterMsgReceiver() {
        // Cleared before the connection check, so local delivery stops even while disconnected.
        this.mMsgReceiver = null;
        if (!isConnected()) {
            Log.e(TAG, "unregisterMsgReceiver failed, tunnel not connected.");
            return 0;
        }
        try {
            Log.d(TAG, "unregisterMsgReceiver return " + mImpl.unregisterMsgReceiver());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public ServiceConnection mCGMessengerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mImpl = IMsgSender.Stub.asInterface(service);
            mConnected = true;
            // The callback runs at most once and is then dropped, so a later reconnect does not
            // repeat it.
            if (mImpl != null && mOnConnected != null) {
                mOnConnected.run();
                mOnConnected = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. mImpl and mBound are kept, so a later disconnect takes the
            // not-connected branch and just unbinds.
            mConnected = false;
        }
    };
}
