/*
 * Rewarded-ad wrapper that tags its log lines with type rewardvideo and adds onReward, which goes
 * through the same logging and UI-thread callback.
 */
package com.jp.commonsdk.base.listenerImpl;

import android.app.Activity;

import com.jp.commonsdk.base.listener.MyRewardListener;

/**
 * 包装游戏的激励回调, 类型为 rewardvideo
 */
public class MyRewardListenerImpl extends MyAdListenerImpl implements MyRewardListener {
    private final MyRewardListener mRewardListener;

    public MyRewardListenerImpl(Activity activity, String unitName, MyRewardListener listener) {
        super(activity, unitName, "rewardvideo", listener);
        // This is the same object as the parent's mListener, kept here with its reward type, so
        // the null check in callback also guards onReward.
        mRewardListener = listener;
    }

    @Override
    public void onReward() {
        callback("onReward", () -> mRewardListener.onReward());
    }
}
