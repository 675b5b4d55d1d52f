/*
 * Reads the ad_impression_revenue remote-config string and turns its JSON into an
 * ImpressionRevenue. It returns null when the value is empty or cannot be parsed, and callers take
 * null to mean the revenue rule is off.
 */
package com.jp.upsdkplugin.firebase

import com.jp.commonsdk.base.utils.LogUtils
import org.json.JSONObject

private const val TAG = "ACConfig"

fun getImpressionRevenue(): ImpressionRevenue? {
    val adImpressionRevenue = try {
        FBConfig.getStringFromFRC("ad_impression_revenue")
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
    LogUtils.e(TAG, "buildACConfig adImpressionRevenue:$adImpressionRevenue")
    return if (adImpressionRevenue.isEmpty()) null else try {
        adImpressionRevenue.parseToImpressionRevenue()
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

// mini_value	广告价值触发上传临界值-累计收益触发
// duration_min 需要在第一次安装后的x分钟之内
// ad_network	广告网络全名，无需大小写
// ad_type		INTER、NATIVE、REWARD 、BANNER
// count		激励上传最大次数，<=0无限制
private fun String.parseToImpressionRevenue(): ImpressionRevenue? {
    if (this.isEmpty()) return null
    return try {
        val json = JSONObject(this)
        val miniValue = json.optDouble("mini_value", 0.0)
        // optLong and optInt give 0 for absent keys, so JSON without duration_min yields duration
        // 0, which handleImpressionRevenue rejects.
        val duration = json.optLong("duration_min")
        val adNetworkName = json.optString("ad_network")
        val adType = json.optString("ad_type")
        val count = json.optInt("count")

        ImpressionRevenue(miniValue, duration, adNetworkName, adType, count)
    } catch (e: Exception) {
        LogUtils.e(TAG, "parseToImpressionRevenue error:${e.message} content:$this")
        null
    }
}
