package com.jp.upsdkplugin.firebase

/**
 * 打点参数
 */
data class Event(val key: String, val value: Any?)
