// Stand-in for TopOn's interstitial ad (see ATSDK): show calls the show and close callbacks.
package com.anythink.interstitial.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError

class ATInterstitial(context: Context, private val placementId: String?) {
    private var listener: ATInterstitialListener? = null
    private var ad: ATAdInfo? = null

    fun setAdListener(listener: ATInterstitialListener) {
        this.listener = listener
    }

    fun load() = ATSDK.load(placementId, "Interstitial") { info, error ->
        ad = info
        if (info != null) listener?.onInterstitialAdLoaded() else listener?.onInterstitialAdLoadFail(error!!)
    }

    fun isAdReady() = ad != null

    fun show(activity: Activity) {
        val info = ad ?: return
        ad = null
        listener?.onInterstitialAdShow(info)
        // Close follows show at once, unlike TopOn, where close comes only when the user dismisses
        // the ad.
        listener?.onInterstitialAdClose(info)
    }
}

interface ATInterstitialListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoadFail(error: AdError)
    fun onInterstitialAdShow(info: ATAdInfo)
    fun onInterstitialAdClose(info: ATAdInfo)
}
