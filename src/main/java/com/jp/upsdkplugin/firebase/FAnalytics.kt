/*
 * Wraps FirebaseAnalytics: logEvent copies each Event into a Bundle according to its runtime value
 * type and sends it under eventName. setUserProperty passes a user property straight through.
 */
package com.jp.upsdkplugin.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * 事件埋点：数据上传到service
 */
fun logEvent(context: Context, eventName: String, vararg event: Event) =
    FirebaseAnalytics.getInstance(context).logEvent(eventName, Bundle().also {
        if (event.isNotEmpty()) {
            event.forEach { keyValue ->
                it.putKeyValue(keyValue)
            }
        }
    })

/**
 * 设置用户属性
 */
fun setUserProperty(context: Context, propertyName: String, propertyValue: String?) =
    FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, propertyValue)

/**
 * Bundle添加数据
 */
private fun Bundle.putKeyValue(keyValue: Event) {
    // Values that are not Int, Long, Float, Double or Boolean are cast to String?, so null is
    // stored as null and any other type throws ClassCastException.
    when (val value = keyValue.value) {
        is Int -> putInt(keyValue.key, value)
        is Long -> putLong(keyValue.key, value)
        is Float -> putFloat(keyValue.key, value)
        is Double -> putDouble(keyValue.key, value)
        is Boolean -> putBoolean(keyValue.key, value)
        else -> putString(keyValue.key, value as String?)
    }
}
