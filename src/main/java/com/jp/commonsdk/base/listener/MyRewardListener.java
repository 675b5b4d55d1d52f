/*
 * Extends the ad callbacks with onReward, fired when a rewarded ad grants its reward.
 */
package com.jp.commonsdk.base.listener;

/**
 * 激励广告回调给游戏, 另有发放奖励的回调
 */
public interface MyRewardListener extends MyAdListener {
    void onReward();
}
