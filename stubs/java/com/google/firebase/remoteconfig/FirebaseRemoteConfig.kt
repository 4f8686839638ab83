// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (needs a FirebaseApp from
// google-services): there are no remote values here, so every string is empty.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {

    fun getString(key: String): String = ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
