// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a received
// push with its data map. Only what the chat SDK reads.
package com.google.firebase.messaging

open class RemoteMessage(val data: Map<String, String>)
