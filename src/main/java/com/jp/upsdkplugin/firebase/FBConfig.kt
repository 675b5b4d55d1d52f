/*
 * Sets up Firebase Remote Config and offers typed getters for it. initFBConfig installs the
 * in-code default for ad_impression_revenue; before that, getStringFromFRC returns an empty string
 * and getImpressionRevenue gives null. When fetchAndActivate succeeds and activates new values,
 * every registered listener is notified.
 */
package com.jp.upsdkplugin.firebase

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.ktx.remoteConfig

object FBConfig {
    /**
     * Listeners are never removed, and only those registered before the fetch completes are
     * notified.
     */
    private val listeners: MutableSet<RemoteConfigChangeListener> = mutableSetOf()
    private val firebaseDefaultConfigMap: Map<String, Any> = mapOf(
        "ad_impression_revenue" to "{\"duration_min\":129600,\"mini_value\":0.01,\"count\":0}"
    )

    interface RemoteConfigChangeListener {
        fun onRemoteConfigChange()
    }

    fun registerRemoteConfigChangeListener(listener: RemoteConfigChangeListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun initFBConfig() {
        val remoteConfig = Firebase.remoteConfig
        val configSettings = FirebaseRemoteConfigSettings.Builder().apply {
            // Fetches made within an hour of the last successful one reuse cached values instead
            // of calling the server.
            minimumFetchIntervalInSeconds = 3600
        }.build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(firebaseDefaultConfigMap)
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            // result is false when nothing new was activated, so listeners are not called when
            // values are unchanged.
            if (it.isSuccessful && it.result) {
                listeners.forEach { rc ->
                    rc.onRemoteConfigChange()
                }
            }
        }
    }

    fun getBooleanFromFRC(key: String): Boolean = Firebase.remoteConfig.getBoolean(key)
    fun getDoubleFromFRC(key: String): Double = Firebase.remoteConfig.getDouble(key)
    fun getLongFromFRC(key: String): Long = Firebase.remoteConfig.getLong(key)
    fun getStringFromFRC(key: String): String = Firebase.remoteConfig.getString(key)
}
