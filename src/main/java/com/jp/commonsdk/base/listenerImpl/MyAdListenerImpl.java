/*
 * Wraps a game listener so that every ad event is logged with its type and unit name, then
 * forwarded on the Activity's UI thread. Each override builds a Runnable and passes it to
 * callback, which the reward subclass reuses for onReward.
 */
package com.jp.commonsdk.base.listenerImpl;

import android.app.Activity;

import com.jp.commonsdk.base.listener.MyAdListener;
import com.jp.commonsdk.base.utils.LogUtils;

/**
 * 包装游戏的回调: 在 UI 线程回调并打印广告类型和广告位名称
 */
public class MyAdListenerImpl implements MyAdListener {
    private static final String TAG = "MyAdListenerImpl";
    private final Activity mActivity;
    private final String mUnitName;
    private final String mType;
    private final MyAdListener mListener;

    public MyAdListenerImpl(Activity activity, String unitName, String type, MyAdListener listener) {
        mActivity = activity;
        mUnitName = unitName;
        mType = type;
        mListener = listener;
    }

    /**
     * The log line is written even when no game listener was given. The Runnable is posted only
     * when mListener is non-null, so the lambdas never run against a null listener.
     */
    protected void callback(String name, Runnable runnable) {
        LogUtils.e(TAG, "type:" + mType + " unitName:" + mUnitName + " " + name);
        if (mListener != null) {
            mActivity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onAdLoaded() {
        callback("onAdLoaded", () -> mListener.onAdLoaded());
    }

    @Override
    public void onAdLoadFailed(String msg) {
        callback("onAdLoadFailed " + msg, () -> mListener.onAdLoadFailed(msg));
    }

    @Override
    public void onAdShow() {
        callback("onAdShow", () -> mListener.onAdShow());
    }

    @Override
    public void onAdClick() {
        callback("onAdClick", () -> mListener.onAdClick());
    }

    @Override
    public void onAdClose() {
        callback("onAdClose", () -> mListener.onAdClose());
    }
}
