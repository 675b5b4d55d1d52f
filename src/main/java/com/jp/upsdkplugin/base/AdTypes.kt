/*
 * Pairs the ad type names used in cloud config with TopOn's names for the same four types, matched
 * by constant name.
 */
package com.jp.upsdkplugin.base

/**
 * 云控配置中的广告类型
 */
object CloudAdType {
    const val INTER = "INTER"
    const val NATIVE = "NATIVE"
    const val REWARD = "REWARD"
    const val BANNER = "BANNER"
}

/**
 * TopOn 的广告类型名称
 */
object ToponAdType {
    const val INTER = "Interstitial"
    const val NATIVE = "Native"
    const val REWARD = "RewardedVideo"
    const val BANNER = "Banner"
}
