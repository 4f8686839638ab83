// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (needs google-services and Play
// measurement): accepts the user id and properties and sends nothing; each logged event is written
// to the log under the tag "FA", as the real SDK does with verbose logging on.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun setUserId(id: String?) {}

    fun setUserProperty(name: String, value: String?) {}

    fun logEvent(name: String, params: Bundle?) {
        Log.v(TAG, "Logging event: name=$name, params=" + params?.keySet()?.sorted()?.associateWith { params.get(it) })
    }

    companion object {
        private const val TAG = "FA"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
