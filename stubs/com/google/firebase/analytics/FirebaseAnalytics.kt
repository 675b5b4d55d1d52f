// Stand-in for Firebase Analytics, which can't be had here: keeps and logs each event and user
// property in memory instead of sending it.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {
    val events = CopyOnWriteArrayList<Pair<String, Bundle>>()
    val userProperties: MutableMap<String, String?> = java.util.Collections.synchronizedMap(HashMap())

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "logEvent $name $params")
        events.add(name to (params ?: Bundle()))
    }

    /**
     * Unlike Firebase Analytics, no limit on name or value length is checked here.
     */
    fun setUserProperty(name: String, value: String?) {
        Log.i("FirebaseAnalytics", "setUserProperty $name=$value")
        userProperties[name] = value
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
