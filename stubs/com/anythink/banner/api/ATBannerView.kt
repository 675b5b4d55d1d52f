// Stand-in for TopOn's banner view (see ATSDK): a loaded banner is a solid blue bar that reports
// its show once it is on screen and its clicks.
package com.anythink.banner.api

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError

class ATBannerView(context: Context) : FrameLayout(context) {
    private var placementId: String? = null
    private var listener: ATBannerListener? = null
    private var ad: ATAdInfo? = null

    init {
        setOnClickListener { ad?.let { listener?.onBannerClicked(it) } }
    }

    fun setPlacementId(placementId: String?) {
        this.placementId = placementId
    }

    fun setBannerAdListener(listener: ATBannerListener) {
        this.listener = listener
    }

    fun loadAd() = ATSDK.load(placementId, "Banner") { info, error ->
        ad = info
        if (info == null) {
            listener?.onBannerFailed(error!!)
        } else {
            setBackgroundColor(Color.rgb(33, 99, 200))
            listener?.onBannerLoaded()
            if (isAttachedToWindow) listener?.onBannerShow(info)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ad?.let { listener?.onBannerShow(it) }
    }
}

/**
 * This stub listener has only four callbacks, whereas TopOn's ATBannerListener also reports the
 * banner closing and its auto-refresh succeeding or failing.
 */
interface ATBannerListener {
    fun onBannerLoaded()
    fun onBannerFailed(error: AdError)
    fun onBannerShow(info: ATAdInfo)
    fun onBannerClicked(info: ATAdInfo)
}
