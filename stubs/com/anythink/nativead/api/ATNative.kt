// Stand-in for TopOn's native ad (see ATSDK): a rendered ad is a solid green box that reports its
// impression when rendered and its clicks.
package com.anythink.nativead.api

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError

class ATNative(context: Context, private val placementId: String?, private val listener: ATNativeNetworkListener) {
    private var ad: NativeAd? = null

    fun makeAdRequest() = ATSDK.load(placementId, "Native") { info, error ->
        ad = info?.let { NativeAd(it) }
        if (info != null) listener.onNativeAdLoaded() else listener.onNativeAdLoadFail(error!!)
    }

    /** Hands the loaded ad over once. */
    fun getNativeAd(): NativeAd? = ad.also { ad = null }
}

interface ATNativeNetworkListener {
    fun onNativeAdLoaded()
    fun onNativeAdLoadFail(error: AdError)
}

class NativeAd internal constructor(private val info: ATAdInfo) {
    private var listener: ATNativeEventListener? = null

    fun setNativeEventListener(listener: ATNativeEventListener) {
        this.listener = listener
    }

    fun renderAdContainer(view: ATNativeAdView) {
        view.setBackgroundColor(Color.rgb(40, 160, 70))
        view.minimumHeight = (120 * view.resources.displayMetrics.density).toInt()
        view.setOnClickListener { listener?.onAdClicked(view, info) }
        // The impression is reported on render even if the view never reaches the screen, unlike
        // TopOn, which waits for the ad to be shown.
        listener?.onAdImpressed(view, info)
    }
}

interface ATNativeEventListener {
    fun onAdImpressed(view: ATNativeAdView, info: ATAdInfo)
    fun onAdClicked(view: ATNativeAdView, info: ATAdInfo)
}

class ATNativeAdView(context: Context) : FrameLayout(context)
