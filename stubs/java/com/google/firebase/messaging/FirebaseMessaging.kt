// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging needs a
// FirebaseApp from google-services, which this build has not): no push service, so there is no
// token and topic (un)subscriptions do nothing.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {

    /** Fails: without a Firebase project no token is ever issued. */
    val token: Task<String>
        get() = Tasks.forException(IllegalStateException("No Firebase project: no push token"))

    fun deleteToken(): Task<Void> = Tasks.forResult(null)

    fun subscribeToTopic(topic: String): Task<Void> = Tasks.forResult(null)

    fun unsubscribeFromTopic(topic: String): Task<Void> = Tasks.forResult(null)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
