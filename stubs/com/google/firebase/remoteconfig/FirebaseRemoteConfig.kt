// Stand-in for Firebase Remote Config, which can't be had here: values are set in `console` in
// place of the Firebase console; fetchAndActivate activates them and answers whether any changed.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor() {
    val console = ConcurrentHashMap<String, String>()
    private val defaults = ConcurrentHashMap<String, String>()
    private val active = ConcurrentHashMap<String, String>()
    /** Nothing is fetched from a server, so the fetch interval has nothing to limit. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) = Task<Void?>(null)

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        this.defaults.clear()
        defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        return Task(null)
    }

    fun fetchAndActivate(): Task<Boolean> {
        val changed = active != console
        active.clear()
        active.putAll(console)
        return Task(changed)
    }

    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""
    fun getBoolean(key: String) = getString(key).lowercase() in setOf("1", "true", "t", "yes", "y", "on")
    fun getDouble(key: String) = getString(key).toDoubleOrNull() ?: 0.0
    fun getLong(key: String) = getString(key).toLongOrNull() ?: 0L

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds = 43200L
        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
