/*
 * Adapts the TopOn (anythink) ad library to the adapter base class for banner, interstitial,
 * rewarded, native and exit ads. Each format keeps one live ad object per placement ID. A private
 * factory creates it on demand and reuses it while the ID is unchanged, and the game listener is
 * set separately. Library callbacks forward to that listener, and shows and clicks also go to
 * onShow and onClick for logging. The last Activity passed to any init or load call is kept and
 * used to attach banner and native views, so init or load must run before show.
 */
package com.jp.upsdkplugin

import android.app.Activity
import android.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.NativeAd
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.blankj.utilcode.util.Utils
import com.jp.commonsdk.base.adapter.AbstractADAdapterImpl
import com.jp.commonsdk.base.listener.MyAdListener
import com.jp.commonsdk.base.listener.MyRewardListener
import com.jp.commonsdk.base.utils.CommonUtils
import com.jp.commonsdk.base.utils.LogUtils
import com.jp.upsdkplugin.firebase.onAdClick
import com.jp.upsdkplugin.firebase.onAdShowPaid
import com.jp.upsdkplugin.firebase.onAdShowPaidAc

/**
 * TopOn 广告适配: banner(原生 banner 和拼的 banner 用同一个 banner view)、插屏、激励、原生和退出广告
 */
class UpSDKADAdapter : AbstractADAdapterImpl() {
    /**
     * The Activity from the most recent init or load call. Banner creation throws while it is
     * null, and view showing returns without doing anything.
     */
    private var activity: Activity? = null

    private var bannerView: ATBannerView? = null
    private var bannerId: String? = null
    /**
     * Used when the banner is first attached, and updated by setBannerAlign.
     */
    private var bannerGravity = Gravity.BOTTOM
    /**
     * True after the latest load succeeded; false after a failure or after destroyBanner.
     */
    private var bannerReady = false
    private var bannerListener: MyAdListener? = null

    private var interstitial: ATInterstitial? = null
    private var interstitialId: String? = null
    private var interstitialListener: MyAdListener? = null

    private var reward: ATRewardVideoAd? = null
    private var rewardId: String? = null
    private var rewardListener: MyRewardListener? = null

    private var nativeLoader: ATNative? = null
    private var nativeId: String? = null
    private var nativeAd: NativeAd? = null
    private var nativeView: ATNativeAdView? = null
    private var nativeListener: MyAdListener? = null

    override fun initAd(activity: Activity, videoId: String?) {
        this.activity = activity
    }

    // ---------------- banner ----------------
    override fun initBanner(activity: Activity, appId: String?, gravity: Int) {
        this.activity = activity
        bannerGravity = gravity
        // Creates or reuses the banner view for appId without loading it; loadBanner starts the
        // request.
        banner(appId)
    }

    private fun banner(placementId: String?): ATBannerView {
        // The same placement returns the existing view with its state kept. A different placement
        // destroys the old view first, so only one banner exists at a time.
        bannerView?.let { if (bannerId == placementId) return it }
        destroyBanner()
        bannerId = placementId
        // activity!! throws if no init or load call has stored an Activity yet.
        return ATBannerView(activity!!).also { view ->
            view.setPlacementId(placementId)
            view.setBannerAdListener(object : ATBannerListener {
                override fun onBannerLoaded() {
                    bannerReady = true
                    bannerListener?.onAdLoaded()
                }

                override fun onBannerFailed(error: AdError) {
                    bannerReady = false
                    bannerListener?.onAdLoadFailed(error.fullErrorInfo)
                }

                override fun onBannerShow(info: ATAdInfo) {
                    onShow(info)
                    bannerListener?.onAdShow()
                }

                override fun onBannerClicked(info: ATAdInfo) {
                    onClick(info)
                    bannerListener?.onAdClick()
                }
            })
            // The field is assigned inside also, so it holds the new view before the caller
            // receives it.
            bannerView = view
        }
    }

    override fun loadBanner(activity: Activity, bannerId: String?) {
        this.activity = activity
        // A changed bannerId replaces the banner, which leaves nothing on screen until showBanner
        // is called again.
        banner(bannerId).loadAd()
    }

    /**
     * width and nativeId play no part here; this loads the plain banner view.
     */
    override fun loadBanner(activity: Activity, width: Int, bannerId: String?, nativeId: String?) =
        loadBanner(activity, bannerId)

    override fun showBanner(activity: Activity, bannerId: String?) = showBanner()

    override fun showBanner() {
        val view = bannerView ?: return
        // The view is attached only the first time, as a full-width strip 50 dp high; for example,
        // at density 3.0 the height is 150 px. Later calls only make it visible again.
        if (view.parent == null) {
            val height = (50 * view.resources.displayMetrics.density).toInt()
            activity?.addContentView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, bannerGravity))
        }
        view.visibility = View.VISIBLE
    }

    override fun setBannerAlign(gravity: Int) {
        // The gravity is stored even when there is no view, so a banner attached later picks it
        // up.
        bannerGravity = gravity
        val view = bannerView ?: return
        (view.layoutParams as? FrameLayout.LayoutParams)?.let {
            it.gravity = gravity
            view.layoutParams = it
        }
    }

    override fun hideBanner(activity: Activity) {
        // Hiding keeps the view attached and its ad loaded, so showBanner brings it back without a
        // reload.
        bannerView?.visibility = View.GONE
    }

    override fun hideBanner(activity: Activity, bannerId: String?) = hideBanner(activity)

    /**
     * Both overloads read the same flag, and bannerId plays no part.
     */
    override fun isReadyBanner(activity: Activity, bannerId: String?) = isReadyBanner()

    override fun isReadyBanner() = bannerReady

    override fun setBannerListener(bannerListener: MyAdListener?) {
        this.bannerListener = bannerListener
    }

    override fun setBannerListener(bannerListener: MyAdListener?, bannerId: String?) = setBannerListener(bannerListener)

    override fun destroyBanner() {
        // Detaches the view from the content view first, then clears the state so that the next
        // banner call builds a fresh view.
        removeView(bannerView)
        bannerView = null
        bannerId = null
        bannerReady = false
    }

    // ---------------- interstitial ----------------
    override fun initInterstitial(activity: Activity, interstitialId: String?) {
        this.activity = activity
        // Creates the interstitial object now, without requesting an ad.
        interstitial(interstitialId)
    }

    private fun interstitial(placementId: String?): ATInterstitial {
        // The same placement reuses the existing object. A new ID builds a new object and replaces
        // the field, while the listener field stays as it is.
        interstitial?.let { if (interstitialId == placementId) return it }
        interstitialId = placementId
        // Built on the application context; the Activity is needed only when showing.
        return ATInterstitial(Utils.getApp(), placementId).also { ad ->
            ad.setAdListener(object : ATInterstitialListener {
                override fun onInterstitialAdLoaded() {
                    interstitialListener?.onAdLoaded()
                }

                override fun onInterstitialAdLoadFail(error: AdError) {
                    interstitialListener?.onAdLoadFailed(error.fullErrorInfo)
                }

                override fun onInterstitialAdShow(info: ATAdInfo) {
                    onShow(info)
                    interstitialListener?.onAdShow()
                }

                override fun onInterstitialAdClose(info: ATAdInfo) {
                    interstitialListener?.onAdClose()
                }
            })
            interstitial = ad
        }
    }

    override fun loadInterstitial(interstitialId: String?) = interstitial(interstitialId).load()

    /**
     * False when no interstitial object exists, as well as when one exists with no ad ready.
     */
    override fun isReadyInterstitial() = interstitial?.isAdReady() == true

    override fun showInterstitial(activity: Activity) {
        // Does nothing when no interstitial object exists.
        interstitial?.show(activity)
    }

    override fun setInterstitialListener(interstitialListener: MyAdListener?) {
        this.interstitialListener = interstitialListener
    }

    override fun destroyInterstitial() {
        // Dropping the reference makes the next load build a fresh object for its placement.
        interstitial = null
        interstitialId = null
    }

    // ---------------- reward ----------------
    override fun initReward(activity: Activity, rewardId: String?) {
        this.activity = activity
        reward(rewardId)
    }

    private fun reward(placementId: String?): ATRewardVideoAd {
        // Same reuse rule as the interstitial factory, keyed by rewardId.
        reward?.let { if (rewardId == placementId) return it }
        rewardId = placementId
        return ATRewardVideoAd(Utils.getApp(), placementId).also { ad ->
            ad.setAdListener(object : ATRewardVideoListener {
                override fun onRewardedVideoAdLoaded() {
                    rewardListener?.onAdLoaded()
                }

                override fun onRewardedVideoAdFailed(error: AdError) {
                    rewardListener?.onAdLoadFailed(error.fullErrorInfo)
                }

                override fun onRewardedVideoAdPlayStart(info: ATAdInfo) {
                    onShow(info)
                    rewardListener?.onAdShow()
                }

                // Close is forwarded whether or not this callback fired, so only onReward signals
                // a granted reward.
                override fun onReward(info: ATAdInfo) {
                    rewardListener?.onReward()
                }

                override fun onRewardedVideoAdClosed(info: ATAdInfo) {
                    rewardListener?.onAdClose()
                }
            })
            reward = ad
        }
    }

    override fun loadReward(activity: Activity, rewardId: String?) {
        this.activity = activity
        // Loading a different placement replaces the reward object, and isReady then compares
        // against the new ID.
        reward(rewardId).load()
    }

    /**
     * 激励广告按广告位 ID 判断是否准备就绪
     */
    override fun isReady(type: String?) = rewardId == type && reward?.isAdReady() == true

    /**
     * Shows the most recently created reward object, whatever rewardId is passed; nothing happens
     * if none exists.
     */
    override fun showReward(activity: Activity, rewardId: String?) {
        reward?.show(activity)
    }

    override fun setRewardListener(rewardListener: MyRewardListener?) {
        this.rewardListener = rewardListener
    }

    override fun destroyReward() {
        // After this, isReady is false until loadReward builds a new object.
        reward = null
        rewardId = null
    }

    // ---------------- native ----------------
    override fun initNative(activity: Activity, nativeId: String?) {
        this.activity = activity
        // Builds the loader without requesting an ad; loadNative starts the request.
        nativeLoader(nativeId)
    }

    private fun nativeLoader(placementId: String?): ATNative {
        nativeLoader?.let { if (nativeId == placementId) return it }
        nativeId = placementId
        // lateinit lets the network listener read loader, which is assigned by the same
        // constructor call that registers the listener.
        lateinit var loader: ATNative
        loader = ATNative(Utils.getApp(), placementId, object : ATNativeNetworkListener {
            override fun onNativeAdLoaded() {
                // Keeps the loaded ad for showNative; a later load overwrites an ad that has not
                // been shown.
                nativeAd = loader.getNativeAd()
                nativeListener?.onAdLoaded()
            }

            override fun onNativeAdLoadFail(error: AdError) {
                nativeListener?.onAdLoadFailed(error.fullErrorInfo)
            }
        })
        nativeLoader = loader
        return loader
    }

    /**
     * Requests a native ad through the loader for nativeId, creating a new loader if the ID
     * changed.
     */
    override fun loadNative(nativeId: String?) = nativeLoader(nativeId).makeAdRequest()

    /**
     * True between a successful load and the next showNative or destroyNative.
     */
    override fun isReadyNative() = nativeAd != null

    /**
     * 按屏幕宽高的比例放置原生广告
     */
    override fun showNative(left: Float, top: Float, width: Float, height: Float) {
        val activity = activity ?: return
        val ad = nativeAd ?: return
        // The ad is taken here, so each load can be shown once and isReadyNative becomes false.
        nativeAd = null
        // Removes the previously shown native view before the new one is added.
        hideNative()
        val metrics = activity.resources.displayMetrics
        // The arguments are fractions of the screen. For example, left 0.1 and width 0.8 on a 1080
        // px wide screen give a 108 px margin and an 864 px width.
        val params = FrameLayout.LayoutParams((width * metrics.widthPixels).toInt(), (height * metrics.heightPixels).toInt())
        params.leftMargin = (left * metrics.widthPixels).toInt()
        params.topMargin = (top * metrics.heightPixels).toInt()
        val view = ATNativeAdView(activity)
        activity.addContentView(view, params)
        // Rendered after the view is attached, with the listener as it is now, so a later
        // setNativeListener does not reach this ad.
        render(ad, view, nativeListener)
        nativeView = view
    }

    private fun render(ad: NativeAd, view: ATNativeAdView, listener: MyAdListener?) {
        ad.setNativeEventListener(object : ATNativeEventListener {
            override fun onAdImpressed(view: ATNativeAdView, info: ATAdInfo) {
                onShow(info)
                listener?.onAdShow()
            }

            override fun onAdClicked(view: ATNativeAdView, info: ATAdInfo) {
                onClick(info)
                listener?.onAdClick()
            }
        })
        ad.renderAdContainer(view)
    }

    override fun hideNative() {
        // Does nothing when no native view is attached.
        removeView(nativeView)
        nativeView = null
    }

    override fun destroyNative() {
        // Also drops any unshown ad, so isReadyNative is false and the next load builds a new
        // loader.
        hideNative()
        nativeLoader = null
        nativeId = null
        nativeAd = null
    }

    override fun setNativeListener(listener: MyAdListener?) {
        nativeListener = listener
    }

    // ---------------- exit ----------------
    /**
     * 退出广告: 弹窗展示原生广告, 确定退出游戏, 取消关闭弹窗; 拉取失败直接退出
     */
    override fun showExitAd(activity: Activity, appId: String?, nativeId: String?) {
        // Uses its own loader, separate from the native format, so the exit ad never touches
        // nativeAd or nativeListener.
        lateinit var loader: ATNative
        loader = ATNative(Utils.getApp(), nativeId, object : ATNativeNetworkListener {
            override fun onNativeAdLoaded() {
                // The dialog is shown with an empty view and filled by render afterwards; if the
                // loader returns no ad, the dialog still shows with only its buttons.
                val view = ATNativeAdView(activity)
                AlertDialog.Builder(activity)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok) { _, _ -> CommonUtils.exitApp(activity) }
                    .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
                // No game listener is passed here, but shows and clicks still reach onShow and
                // onClick.
                loader.getNativeAd()?.let { render(it, view, null) }
            }

            override fun onNativeAdLoadFail(error: AdError) {
                LogUtils.e(TAG, "showExitAd load fail:${error.fullErrorInfo}")
                // A load failure exits the app at once, without showing a dialog.
                CommonUtils.exitApp(activity)
            }
        })
        loader.makeAdRequest()
    }

    /**
     * Detaches the view from whatever ViewGroup holds it; a null or unattached view is left alone.
     */
    private fun removeView(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    /**
     * 展示时上报收益打点
     */
    private fun onShow(info: ATAdInfo) {
        // The application context is used, so this logging does not depend on the stored Activity.
        val context = Utils.getApp()
        onAdShowPaid(context, info)
        // Passes the revenue, currency and format from the ad info, plus a network name derived
        // from its firm ID.
        onAdShowPaidAc(context, info.publisherRevenue, info.currency, info.topOnAdFormat,
            UpSdkUtils.parseToNetworkName(info.networkFirmId))
    }

    private fun onClick(info: ATAdInfo) {
        onAdClick(Utils.getApp(), info)
    }

    companion object {
        private const val TAG = "UpSDKADAdapter"
    }
}
