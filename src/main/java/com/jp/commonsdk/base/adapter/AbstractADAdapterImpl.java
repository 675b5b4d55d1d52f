/*
 * Gives every abstract ad operation an empty body, and each readiness check returns false, so a
 * subclass can override only the formats it supports. Because the class is concrete, it can also
 * serve directly as an adapter that does nothing.
 */
package com.jp.commonsdk.base.adapter;

import android.app.Activity;

import com.jp.commonsdk.base.listener.MyAdListener;
import com.jp.commonsdk.base.listener.MyRewardListener;

/**
 * 描述 广告类型接口的默认空实现
 */
public class AbstractADAdapterImpl extends AbstractADAdapter{
    /**
     * Both entry points are no-ops; nothing here stores the activity or ids, so a subclass that
     * needs setup must override them.
     */
    public  void initAd(Activity activity, String videoId){};
    public  void showExitAd(Activity activity, String appId, String nativeId){};

    public  void initBanner(Activity activity, String appId, int gravity){};

    public  void loadBanner(Activity activity, String bannerId){};

    public  void showBanner(Activity activity, String bannerId){};

    public  void setBannerListener(MyAdListener bannerListener){};

    public  void setBannerListener(MyAdListener bannerListener, String bannerId){};

    public  void loadBanner(Activity activity, int width, String bannerId, String nativeId){};

    public  void hideBanner(Activity activity){};

    public  void showBanner(){};

    public void hideBanner(Activity activity, String bannerId){};

    /**
     * Returns false whatever the arguments, so a caller checking before showing gets false for any
     * bannerId, null included.
     */
    public  boolean isReadyBanner(Activity activity, String bannerId){return false;};

    public  boolean isReadyBanner(){return false;};

    public  void setBannerAlign(int gravity){};

    public  void destroyBanner(){};

    public  void initReward(Activity activity, String rewardId){};

    public  void loadReward(Activity activity, String rewardId){};

    public  void showReward(Activity activity, String rewardId){};

    public  void setRewardListener(MyRewardListener rewardListener){};

    public  void destroyReward(){};

    public  void initInterstitial(Activity activity, String interstitialId){};

    /**
     * Like every readiness check in this class, this reports false until a subclass overrides it.
     */
    public  boolean isReadyInterstitial(){return false;};

    public  void showInterstitial(Activity activity){};

    public  void loadInterstitial(String interstitialId){};

    public  void closeInterstitial(){};

    public  void setInterstitialListener(MyAdListener interstitialListener){};

    public  void destroyInterstitial(){};

    public void onDestroy(){};
    /**
     * The type argument is never read, so any string, including null, yields false.
     */
    public boolean isReady(String type){return false;};

    /**
     * A subclass that supports native ads should override the whole native set, because any method
     * left at its default stays a silent no-op or reports false.
     */
    public void initNative(Activity activity,String nativeId){}
    public void loadNative(String nativeId){};
    public boolean isReadyNative(){return false;}
    public void hideNative(){};
    public void showNative(float left, float top, float width, float height){}
    public void destroyNative(){}
    /**
     * The listener is discarded, so this default never fires callbacks; an overriding class must
     * keep its own reference.
     */
    public void setNativeListener(MyAdListener listener){}
}
