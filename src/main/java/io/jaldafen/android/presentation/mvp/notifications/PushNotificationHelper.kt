/*
 * Posts one system notification per conversation for incoming chat messages and removes it on
 * request. init must run first to store the application context, and until then postNotification
 * and clearNotifications return without effect. Each post skips message ids already recorded as
 * shown. Otherwise it opens the chat screen on tap, replaces the conversation's earlier
 * notification through the conversation-id tag, and records the id. One shared instance is reached
 * through getInstance.
 */
package io.jaldafen.android.presentation.mvp.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import io.jaldafen.android.presentation.mvp.dialog.view.DialogActivity
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import io.jaldafen.android.data.db.CarrotSdkDB
import io.jaldafen.android.data.db.messages.ShowedPush
import io.jaldafen.android.data.db.pushes.PushInstanceDb

/**
 * Shows chat messages as system notifications, one per conversation, tagged with the conversation
 * id so that opening the conversation clears them.
 */
class PushNotificationHelper {
    /**
     * Set by PushNotificationHelper_MembersInjector, and reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    lateinit var db: CarrotSdkDB

    /**
     * Zero means no custom icon, so notifications then use the app's own icon.
     */
    var notificationIcon: Int = 0

    private var context: Context? = null

    fun init(context: Context) {
        // Keeps the application context rather than the caller's, so no activity passed here is
        // held.
        this.context = context.applicationContext
    }

    fun postNotification(
        id: String,
        senderName: String,
        body: String,
        conversationId: String,
        sentVia: String
    ) {
        val context = context ?: return
        // A message shown once, as a push or from the websocket, is not shown again.
        val showedPushes = PushInstanceDb.getDb(context).showedPushDao()
        // An empty id is neither checked nor recorded, so such a message is shown every time it
        // arrives.
        if (id.isNotEmpty() && showedPushes.getById(id) != null) return
        val manager = NotificationManagerCompat.from(context)
        // Notification channels exist only from Android 8.0 (API 26), and earlier versions post
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            )
        }
        // A tap opens the chat screen on the conversation, with the message ids in the intent.
        val intent = DialogActivity.createIntent(context, conversationId)
            .putExtra(EXTRA_MESSAGE_ID, id)
            .putExtra(EXTRA_SENT_VIA, sentVia)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The hash of the conversation id as request code gives each conversation its own pending
        // intent. FLAG_UPDATE_CURRENT puts the latest message's extras into it, and FLAG_IMMUTABLE
        // keeps the receiving side from changing them.
        val pendingIntent = PendingIntent.getActivity(
            context, conversationId.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(if (notificationIcon != 0) notificationIcon else context.applicationInfo.icon)
            .setContentTitle(senderName)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // Tag plus the fixed id form the key, so a new message in the same conversation replaces
        // the old notification, and clearNotifications cancels that same key.
        manager.notify(conversationId, NOTIFICATION_ID, notification)
        // Recorded only after the notification is posted, so the early returns above leave no
        // record.
        if (id.isNotEmpty()) showedPushes.insert(ShowedPush(id))
    }

    fun clearNotifications(conversationId: String) {
        val context = context ?: return
        NotificationManagerCompat.from(context).cancel(conversationId, NOTIFICATION_ID)
    }

    companion object {
        const val EXTRA_CONVERSATION_ID = "carrot_conversation_id"
        const val EXTRA_MESSAGE_ID = "carrot_message_id"
        const val EXTRA_SENT_VIA = "carrot_sent_via"

        private const val CHANNEL_ID = "carrot_sdk_messages"
        private const val CHANNEL_NAME = "Support chat"
        /**
         * Shared by every notification, with the conversation-id tag telling them apart.
         */
        private const val NOTIFICATION_ID = 1

        /**
         * Created when the companion loads and shared by every caller.
         */
        private val instance = PushNotificationHelper()

        @JvmStatic
        fun getInstance(): PushNotificationHelper = instance
    }
}
