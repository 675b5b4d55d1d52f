/*
 * Reports TopOn ad impressions and clicks to Firebase Analytics and keeps a persisted running
 * total of ad revenue. That total is uploaded as ad_impression_revenue once it reaches the
 * remote-configured threshold. onAdShowPaidAc drives handleImpressionRevenue, which reloads the
 * rule through getImpressionRevenue on every call. It then filters by network, ad type, upload cap
 * and time since install before adding the price. State lives in KVUtils under three keys: the
 * running total, the upload count and a max-reached flag. Once that flag is set, no later call
 * uploads.
 */
package com.jp.upsdkplugin.firebase

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.jp.commonsdk.base.utils.KVUtils
import com.jp.commonsdk.base.utils.LogUtils
import com.jp.upsdkplugin.UpSdkUtils
import com.jp.upsdkplugin.UpSdkUtils.getString
import com.jp.upsdkplugin.base.CloudAdType
import com.jp.upsdkplugin.base.ToponAdType
import java.util.Locale
import java.util.concurrent.TimeUnit

private const val TAG = "ACConfig"
/**
 * A stored total, new total or single price at or above this value is treated as bad data and the
 * impression is dropped.
 */
private const val ERROR_STANDARD_REVENUE = 1000000

/**
 * Sends the same fields as onAdClick under ad_show_paid, with ecpm sent twice, once raw and once
 * through getString.
 */
fun onAdShowPaid(context: Context, info: ATAdInfo) {
    logEvent(
        context, "ad_show_paid",
        Event("AdSourceId", info.adsourceId),
        Event("From", info.networkPlacementId),
        Event("network", UpSdkUtils.parseToNetworkName(info.networkFirmId)),
        Event("type", info.topOnAdFormat),
        Event("price_int", info.ecpm),
        Event("price_string", info.ecpm.getString()),
        Event("currency", info.currency)
    )
}

fun onAdClick(context: Context, info: ATAdInfo) {
    logEvent(
        context, "ad_click_copy",
        Event("AdSourceId", info.adsourceId),
        Event("From", info.networkPlacementId),
        Event("network", UpSdkUtils.parseToNetworkName(info.networkFirmId)),
        Event("type", info.topOnAdFormat),
        Event("price_int", info.ecpm),
        Event("price_string", info.ecpm.getString()),
        Event("currency", info.currency)
    )
}

fun onAdShowPaidAc(
    context: Context,
    price: Double,
    currency: String,
    type: String,
    networkName: String
) {
    LogUtils.e(TAG, "onAdShowPaidAc type:$type, networkName:$networkName")

    LogUtils.e(TAG, "handleImpressionRevenue")
    handleImpressionRevenue(context, price, currency, type, networkName)
}

private fun handleImpressionRevenue(
    context: Context,
    price: Double,
    currency: String,
    type: String,
    networkName: String
) {
    val impressionRevenue: ImpressionRevenue? = getImpressionRevenue()
    // A duration of 0 or less, including when duration_min is missing, turns the whole feature off
    // rather than meaning no time limit.
    if (impressionRevenue == null || impressionRevenue.duration <= 0) {
        LogUtils.e(TAG, "参数不合法 impressionRevenue:$impressionRevenue")
        return
    }

    // 1、广告网络的名称是否是指定的
    if (impressionRevenue.adNetworkName.isNotEmpty()) {
        // This is a case-insensitive substring test, so a configured "Pangle,Mintegral" accepts
        // networkName "pangle", and an empty networkName matches any configured value.
        val contain = impressionRevenue.adNetworkName.lowercase(Locale.ENGLISH)
            .contains(networkName.lowercase(Locale.ENGLISH))
        if (!contain) {
            LogUtils.e(TAG, "need network ${impressionRevenue.adNetworkName} but current network is $networkName")
            return
        }
    }

    // 2、广告类型
    if (impressionRevenue.adType.isNotEmpty() && !isSupportType(impressionRevenue.adType, type)) {
        LogUtils.e(TAG, "need type:${impressionRevenue.adType} but current type is $type")
        return
    }

    // 3、是否上传过最大次数
    val hasReachMax = KVUtils.get().getBoolean("river_ad_impression_revenue_max_reach_b")
    if (hasReachMax) {
        LogUtils.e(TAG, "ad show has reach max count")
        return
    }


    // 4、是否在有效期内了
    val passTime = System.currentTimeMillis() - UpSdkUtils.getInstallTime(context)
    // Example: with duration 60 and an install 45 minutes ago, residueTime is 15 minutes in millis
    // and the impression counts; at 61 minutes it is negative and the call returns.
    val residueTime = TimeUnit.MINUTES.toMillis(impressionRevenue.duration) - passTime
    if (residueTime > 0) {
        LogUtils.e(TAG, "passTime:$passTime residueTime:$residueTime")
    } else {
        LogUtils.e(TAG, "passTime:$passTime residueTime:$residueTime has Out of date")
        return
    }

    LogUtils.e(
        TAG,
        "price:$price " +
                "miniValue:${impressionRevenue.miniValue}"
    )
    val lastRevenue = KVUtils.get().getDouble("river_ad_impression_revenue_d")
    // Example: a stored 0.006 plus a price of 0.005 gives 0.011, which meets a miniValue of 0.01,
    // so 0.011 is uploaded and the total resets to 0.
    val nowRevenue = lastRevenue + price

    // 超过最大值的数据视为异常，丢弃
    if (lastRevenue >= ERROR_STANDARD_REVENUE ||
        nowRevenue >= ERROR_STANDARD_REVENUE ||
        price >= ERROR_STANDARD_REVENUE
    ) {
        LogUtils.e(TAG, "lastRevenue:$lastRevenue nowRevenue:$nowRevenue price:$price")
        LogUtils.e(TAG, "抱歉出现异常，超过最大值:${ERROR_STANDARD_REVENUE} 放弃这次数据")
        return
    }

    // The total is saved before the threshold check, so sub-threshold prices accumulate across
    // calls and app restarts. After an upload the total is reset to 0, so each event reports only
    // revenue gathered since the last one.
    KVUtils.get().put("river_ad_impression_revenue_d", nowRevenue)
    LogUtils.e(
        TAG,
        "lastRevenue:$lastRevenue " +
                "nowRevenue:$nowRevenue " +
                "price:$price " +
                "miniValue:${impressionRevenue.miniValue}"
    )

    if (nowRevenue >= impressionRevenue.miniValue) {
        LogUtils.e(TAG, "upload")
        logEvent(
            context, "ad_impression_revenue",
            Event("value", nowRevenue),
            Event("currency", currency),
            Event("duration", impressionRevenue.duration),
            Event("network", impressionRevenue.adNetworkName),
            Event("adType", impressionRevenue.adType),
            Event("count", impressionRevenue.count)
        )

        // 累计上传清空
        KVUtils.get().put("river_ad_impression_revenue_d", 0.0)

        // 分析是否达到最大上传数量
        val lastUploadCount = KVUtils.get().getInt("river_ad_impression_revenue_upload_count_i")
        // The counter rises only after an upload, never for impressions that were filtered out.
        val nowCount = lastUploadCount + 1
        KVUtils.get().put("river_ad_impression_revenue_upload_count_i", nowCount)
        LogUtils.e(
            TAG,
            "lastUploadCount:$lastUploadCount " +
                    "nowCount:$nowCount " +
                    "needCount:${impressionRevenue.count}"
        )

        // 判断是否到达最大上传数量下次将不再上传
        if (impressionRevenue.count in 1..nowCount) {
            // count in 1..nowCount holds only for a positive cap that has been reached, so count 3
            // sets the flag on the third upload. A count of 0 or less leaves the range empty, and
            // uploads never stop.
            LogUtils.e(TAG, "upload has reach max count")
            KVUtils.get().put("river_ad_impression_revenue_max_reach_b", true)
        }
    }
}

/**
 * Matches a configured CloudAdType name against the ToponAdType of the same kind. Any configured
 * type outside these four returns false, so handleImpressionRevenue skips every impression.
 */
fun isSupportType(watchTypeString: String, currentAdType: String): Boolean {
    if (watchTypeString == CloudAdType.INTER) {
        if (currentAdType == ToponAdType.INTER) {
            return true
        }
    } else if (watchTypeString == CloudAdType.NATIVE) {
        if (currentAdType == ToponAdType.NATIVE) {
            return true
        }
    } else if (watchTypeString == CloudAdType.REWARD) {
        if (currentAdType == ToponAdType.REWARD) {
            return true
        }
    } else if (watchTypeString == CloudAdType.BANNER) {
        if (currentAdType == ToponAdType.BANNER) {
            return true
        }
    }
    return false
}
