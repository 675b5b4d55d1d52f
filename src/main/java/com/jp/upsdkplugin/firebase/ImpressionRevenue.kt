package com.jp.upsdkplugin.firebase

/**
 * Defaults match the parser fallbacks: zero duration turns the feature off, zero count means
 * unlimited, and empty strings skip the network and type filters.
 */
data class ImpressionRevenue(
    val miniValue: Double = 0.0, // mini_value	广告价值触发上传临界值-累计收益触发
    val duration: Long = 0,    // duration_min 需要在第一次安装后的x分钟之内
    val adNetworkName: String = "",  // ad_network	广告网络全名，无需大小写
    val adType: String = "",         // ad_type		INTER、NATIVE、REWARD 、BANNER
    val count: Int = 0    // count		激励上传最大次数，<=0无限制
)
