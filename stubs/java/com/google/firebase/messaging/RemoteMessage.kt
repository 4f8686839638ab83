// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging needs
// google-services): a push message read from its Bundle in the FCM key layout, data keys as they
// are, the notification part under "gcm.n.*".
package com.google.firebase.messaging

import android.net.Uri
import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    /** Data payload: every string extra except FCM's own keys. */
    val data: Map<String, String>
        get() = bundle.keySet()
            .filterNot { it.startsWith("google.") || it.startsWith("gcm.") || it in RESERVED_KEYS }
            .mapNotNull { key -> bundle.getString(key)?.let { key to it } }
            .toMap()

    /** Present when the message carries any notification key. */
    val notification: Notification?
        get() = if (bundle.keySet().any { it.startsWith(NOTIFICATION_PREFIX) }) Notification(bundle) else null

    class Notification internal constructor(bundle: Bundle) {
        val title: String? = bundle.getString(NOTIFICATION_PREFIX + "title")
        val body: String? = bundle.getString(NOTIFICATION_PREFIX + "body")
        val imageUrl: Uri? = bundle.getString(NOTIFICATION_PREFIX + "image")?.let { Uri.parse(it) }
        val channelId: String? = bundle.getString(NOTIFICATION_PREFIX + "android_channel_id")
    }

    private companion object {
        const val NOTIFICATION_PREFIX = "gcm.n."
        val RESERVED_KEYS = setOf("from", "collapse_key", "message_type")
    }
}
