/*
 * Declares the ad operations that a concrete adapter must provide: one-off ad and exit-ad setup,
 * plus init, load, show, hide, readiness, listener and destroy calls for the banner, reward,
 * interstitial and native formats. Every method is abstract, so a subclass must implement each
 * one, including every overload. Listeners are supplied through setters, one for each format,
 * rather than as arguments to the load or show calls.
 */
package com.jp.commonsdk.base.adapter;

import android.app.Activity;

import com.jp.commonsdk.base.listener.MyAdListener;
import com.jp.commonsdk.base.listener.MyRewardListener;

public abstract  class AbstractADAdapter {
    public  abstract void initAd(Activity activity, String videoId);
    public  abstract void showExitAd(Activity activity, String appId, String nativeId);
    public  abstract void initBanner(Activity activity, String appId, int gravity);
    public  abstract void loadBanner(Activity activity, String bannerId);
    public  abstract void showBanner(Activity activity, String bannerId);
    public  abstract void setBannerListener(MyAdListener bannerListener);
    /**
     * Second overload adds a bannerId; a subclass must implement both forms, even if one ignores
     * the extra argument.
     */
    public  abstract void setBannerListener(MyAdListener bannerListener, String bannerId);
    /**
     * This loadBanner overload takes a width and a nativeId as well as the bannerId, beside the
     * two-argument form above.
     */
    public  abstract void loadBanner(Activity activity, int width, String bannerId, String nativeId);
    public  abstract void hideBanner(Activity activity);
    public  abstract void showBanner();
    public  abstract void hideBanner(Activity activity, String bannerId);
    public  abstract boolean isReadyBanner(Activity activity, String bannerId);
    /**
     * No-argument readiness check, beside the overload that takes an activity and bannerId; each
     * subclass decides how the two relate.
     */
    public  abstract boolean isReadyBanner();
    public  abstract void setBannerAlign(int gravity);
    public  abstract void destroyBanner();
    public  abstract void initReward(Activity activity, String rewardId);
    public  abstract void loadReward(Activity activity, String rewardId);
    public  abstract void showReward(Activity activity, String rewardId);
    public  abstract void setRewardListener(MyRewardListener rewardListener);
    public  abstract void destroyReward();
    public  abstract void initInterstitial(Activity activity, String interstitialId);
    public  abstract boolean isReadyInterstitial();
    public  abstract void showInterstitial(Activity activity);
    public  abstract void loadInterstitial(String interstitialId);
    public  abstract void closeInterstitial();
    public  abstract void setInterstitialListener(MyAdListener interstitialListener);
    public  abstract void destroyInterstitial();
    public abstract void onDestroy();
    /**
     * Generic readiness query keyed by a type string; this class does not fix which values are
     * accepted.
     */
    public abstract boolean isReady(String type);
    public abstract void initNative(Activity activity, String nativeId);
    public abstract void loadNative(String nativeId);
    public abstract boolean isReadyNative();
    /**
     * Position and size are passed as floats rather than as a view, so the subclass decides where
     * the native ad is placed.
     */
    public abstract void showNative(float left, float top, float width, float height);
    public abstract void hideNative();
    public abstract void destroyNative();
    public abstract void setNativeListener(MyAdListener nativeListener);
}
