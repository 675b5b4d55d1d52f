/*
 * Callback contract the game implements to receive load, load-failure, show, click and close
 * events for an ad unit.
 */
package com.jp.commonsdk.base.listener;

/**
 * banner、插屏、原生广告回调给游戏
 */
public interface MyAdListener {
    void onAdLoaded();

    void onAdLoadFailed(String msg);

    void onAdShow();

    void onAdClick();

    void onAdClose();
}
