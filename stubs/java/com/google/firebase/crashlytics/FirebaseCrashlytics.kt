// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (needs google-services):
// accepts the user id and custom keys and reports nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    fun setUserId(identifier: String) {}

    fun setCustomKey(key: String, value: String) {}

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
