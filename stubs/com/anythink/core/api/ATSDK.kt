// Stand-in for the TopOn (AnyThink) ad SDK, which can't be had here: no ad network is reached.
// A placement loads when the SDK was initialised and its id has TopOn's form (b and 13 hex
// digits); loads answer on the main looper, and the ads are plain solid placeholders.
package com.anythink.core.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

object ATSDK {
    private val PLACEMENT = Regex("b[0-9a-f]{13}")

    @JvmStatic
    var appId = ""
        private set

    @JvmStatic
    var customMap: Map<String, Any> = emptyMap()
        private set

    @JvmStatic
    fun init(context: Context, appId: String?, appKey: String?) {
        Log.i("ATSDK", "init appId:$appId appKey:$appKey")
        this.appId = appId ?: ""
    }

    @JvmStatic
    fun initCustomMap(map: Map<String, Any>) {
        Log.i("ATSDK", "initCustomMap $map")
        customMap = map
    }

    internal fun load(placementId: String?, format: String, done: (ATAdInfo?, AdError?) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            when {
                appId.isEmpty() -> done(null, AdError("2002", "SDK not initialised"))
                placementId == null || !PLACEMENT.matches(placementId) ->
                    done(null, AdError("3001", "placement '$placementId' is unknown"))
                else -> done(ATAdInfo(placementId, format), null)
            }
        }
    }
}

class AdError(val code: String, val desc: String) {
    val fullErrorInfo: String get() = "code:$code desc:$desc"
}

/** The stand-in's ads come from no network (firm id 0) at an eCPM of 1 USD. */
class ATAdInfo(val networkPlacementId: String, val topOnAdFormat: String) {
    val adsourceId = "stub_$networkPlacementId"
    val networkFirmId = 0
    val ecpm = 1.0
    val currency = "USD"
    val publisherRevenue: Double get() = ecpm / 1000
}
