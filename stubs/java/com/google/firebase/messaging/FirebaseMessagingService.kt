// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging needs
// google-services): a plain Service; nothing delivers messages or tokens to it here.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
