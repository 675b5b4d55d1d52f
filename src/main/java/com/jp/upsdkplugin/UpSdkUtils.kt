/*
 * Small helpers for ad reporting: prices as plain decimal text, the name for a TopOn network id,
 * and the app's first install time.
 */
package com.jp.upsdkplugin

import android.content.Context
import java.math.BigDecimal

object UpSdkUtils {
    /**
     * valueOf goes through Double.toString, so 1.0E-4 prints as "0.00010", never in exponent form.
     */
    fun Double.getString(): String = BigDecimal.valueOf(this).toPlainString()

    /**
     * TopOn 的 networkFirmId 转为广告网络名称
     */
    fun parseToNetworkName(networkFirmId: Int): String = when (networkFirmId) {
        // Ids with no entry here, such as 4, fall through to "Unknown".
        1 -> "Facebook"
        2 -> "Admob"
        3 -> "Inmobi"
        5 -> "Applovin"
        6 -> "Mintegral"
        8 -> "GDT"
        11 -> "Ironsource"
        12 -> "UnityAds"
        13 -> "Vungle"
        15 -> "Pangle"
        28 -> "Kuaishou"
        29 -> "Sigmob"
        else -> "Unknown"
    }

    fun getInstallTime(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
}
