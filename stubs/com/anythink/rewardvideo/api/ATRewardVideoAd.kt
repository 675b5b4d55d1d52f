// Stand-in for TopOn's rewarded video ad (see ATSDK): show calls the start, reward and close callbacks.
package com.anythink.rewardvideo.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError

class ATRewardVideoAd(context: Context, private val placementId: String?) {
    private var listener: ATRewardVideoListener? = null
    private var ad: ATAdInfo? = null

    fun setAdListener(listener: ATRewardVideoListener) {
        this.listener = listener
    }

    fun load() = ATSDK.load(placementId, "RewardedVideo") { info, error ->
        ad = info
        if (info != null) listener?.onRewardedVideoAdLoaded() else listener?.onRewardedVideoAdFailed(error!!)
    }

    fun isAdReady() = ad != null

    fun show(activity: Activity) {
        val info = ad ?: return
        ad = null
        listener?.onRewardedVideoAdPlayStart(info)
        // Reward and close follow start at once, unlike TopOn, where the reward follows the
        // watched video and close the user's dismissal.
        listener?.onReward(info)
        listener?.onRewardedVideoAdClosed(info)
    }
}

interface ATRewardVideoListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdFailed(error: AdError)
    fun onRewardedVideoAdPlayStart(info: ATAdInfo)
    fun onReward(info: ATAdInfo)
    fun onRewardedVideoAdClosed(info: ATAdInfo)
}
