/*
 * Shows and updates one status-bar notification per downloaded or unpacked item, reusing a single
 * low-importance channel and one shared builder. Each call reconfigures that builder and posts it
 * under the item id. Progress, finish and cancel calls for the same item therefore replace or
 * remove the same notification. Progress posts are throttled to one per 500 ms per item, but a
 * change of item always posts. Because the builder is shared, every call must first clear the
 * actions and reset the flags left by the previous call for any item.
 */
package ru.talsalor.environment.net.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.SparseArray

import androidx.core.app.NotificationCompat

import ru.talsalor.TalsalorApp
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.authorization.activity.AuthorizationActivity
import ru.talsalor.component.authorization.activity.AuthorizationActivityDefault
import ru.talsalor.environment.net.download.ProgressNotificator.Operation.DOWNLOADING
import ru.talsalor.environment.net.download.ProgressNotificator.Operation.UNPACKING
import ru.talsalor.environment.receivers.NotificationReceiver

/**
 * Обновлятор нотификеров
 */
class ProgressNotificator(channelId: String, channelName: String, channelDescription: String) {
    /**
     * Wall-clock time of the last progress post, in milliseconds; starting at 0 means the first
     * call is never throttled.
     */
    private var lastNotificationUpdate: Long = 0
    private val notificationManager: NotificationManager
    /**
     * Time each item id was first shown; it is set once and kept until that item is cancelled or
     * cancelSummary clears every entry.
     */
    private val startNotificationTimes = SparseArray<Long>()
    /**
     * A single builder serves all items, so every post overwrites the content intent, title,
     * progress, actions and auto-cancel left behind by earlier posts.
     */
    private var progressNotificationBuilder: NotificationCompat.Builder
    private val itemProgress = SparseArray<ItemProgressData>()
    /**
     * Application context taken from the app singleton, so the notifier holds no activity.
     */
    val context: Context = TalsalorApp.instance.applicationContext
    /**
     * Item of the last progress post; -1 until the first one.
     */
    var currentItemId: Int

    init {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. The channel has sound disabled and vibration off, so
        // frequent progress re-posts stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_LOW
            )
            channel.description = channelDescription
            channel.enableLights(true)
            channel.setSound(null, null)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }
        // setOnlyAlertOnce keeps re-posts under the same id from alerting again. The group key
        // places every item's notification in one group.
        progressNotificationBuilder =
            NotificationCompat.Builder(
                context,
                channelId
            ).setSmallIcon(R.drawable.ic_stat_talsalor_action_bar_source).setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher_main
                )
            ).setAutoCancel(false).setDefaults(Notification.DEFAULT_LIGHTS).setSound(null)
                .setVibrate(longArrayOf(0)).setOngoing(false)
                .setGroup(DOWNLOAD_NOTIFICATION_GROUP).setShowWhen(false)
                .setOnlyAlertOnce(true)
        currentItemId = -1
    }

    /**
     * itemProgressPercent is a fraction from 0 to 1. For example, item 3 at t=1000 posts and item
     * 3 at t=1300 is skipped (300 < 500, same item). Item 4 at t=1300 posts, and item 3 at t=1400
     * posts again because the current item is now 4.
     */
    fun showProgressNotification(
        itemId: Int,
        itemType: String,
        itemName: String,
        itemProgressPercent: Float,
        operation: Operation
    ) {
        val data = ItemProgressData(itemId, itemName, itemProgressPercent, operation)

        //обновлять уведомление не чаще, чем фиксированный период
        //обновляем всегда для смены айтема
        if (System.currentTimeMillis() - lastNotificationUpdate < MIN_NOTIFICATION_UPDATE_INTERVAL && itemId == currentItemId) return
        // The time and item are recorded before posting, so the throttle measures from this post.
        lastNotificationUpdate = System.currentTimeMillis()
        currentItemId = itemId
        val style = NotificationCompat.InboxStyle()
        style.setBigContentTitle(context.getString(R.string.app_name))
        if (startNotificationTimes[itemId] == null) {
            startNotificationTimes.put(itemId, System.currentTimeMillis())
        }
        // SAC builds open the default authorization activity; every other build opens the standard
        // one. The tap carries the item id (as text) and the item type.
        val intent = Intent(
            context,
            when (BuildConfig.TALSALOR_BUILD_TYPE) {
                TalsalorBuildType.SAC -> AuthorizationActivityDefault::class.java
                else -> AuthorizationActivity::class.java
            }
        )
        intent.putExtra("content_id", itemId.toString())
        intent.putExtra("content_type", itemType)
        // Request code 100500 + itemId gives each item its own PendingIntent. FLAG_UPDATE_CURRENT
        // refreshes its extras on every post.
        val contentIntent =
            PendingIntent.getActivity(
                context,
                100500 + itemId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        val intentCancel = Intent(context, NotificationReceiver::class.java)
            .putExtra(
                NotificationReceiver.PROPERTY_MESSAGE_TYPE,
                NotificationReceiver.MESSAGE_TYPE_ACTION_DELETE
            )
            .putExtra(NotificationReceiver.PROPERTY_ITEM_ID, itemId)
        // This uses the same request code as the content intent, but a broadcast and an activity
        // PendingIntent are distinct, so they do not replace each other.
        val broadcastIntentCancel =
            PendingIntent.getBroadcast(
                context,
                100500 + itemId,
                intentCancel,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        // Clearing the actions first is required because addAction appends; otherwise each post
        // would add another cancel button.
        progressNotificationBuilder.mActions = ArrayList() //удаляет кнопку
        progressNotificationBuilder.addAction(
            R.drawable.ic_close_24dp,
            context.resources.getString(R.string.cancel_button),
            broadcastIntentCancel
        )
        // Auto-cancel is turned off again because a finish post may have set it. With a progress
        // value of 0.42, the bar is set to 42 of 100. The sort key orders items in the group by
        // name.
        progressNotificationBuilder.setContentIntent(contentIntent)
            .setAutoCancel(false)
            .setContentTitle(data.notificationText)
            .setContentText("")
            .setProgress(100, (data.itemProgressPercent * 100).toInt(), false)
            .setSortKey(data.itemName)
            .setSound(null).setVibrate(longArrayOf(0)).setWhen(0)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        style.addLine(data.notificationText)
        // The item id doubles as the notification id, so this post replaces the previous
        // notification for the item.
        notificationManager.notify(itemId, progressNotificationBuilder.build())
    }

    /**
     * Показывает уведомление об успешной загрузке итема
     */
    fun showFinishNotification(
        id: Int,
        itemType: String,
        title: String,
        operation: Operation = DOWNLOADING
    ) {
        // Both branches attach the same extras and request code; only the activity class differs.
        val contentIntent: PendingIntent
        val intent: Intent
        when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.SAC -> {
                intent = Intent(context, AuthorizationActivityDefault::class.java)
                intent.putExtra("content_id", id.toString())
                intent.putExtra("content_type", itemType)
                contentIntent =
                    PendingIntent.getActivity(
                        context,
                        100500 + id,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
            }
            else -> {
                intent = Intent(context, AuthorizationActivity::class.java)
                intent.putExtra("content_id", id.toString())
                intent.putExtra("content_type", itemType)
                contentIntent =
                    PendingIntent.getActivity(
                        context,
                        100500 + id,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
            }
        }
        // The finish notification has nothing to cancel, so the shared action list is emptied and
        // no button is added.
        progressNotificationBuilder.mActions = ArrayList() //удаляет кнопку
        val notificationText = when (operation) {
            DOWNLOADING -> context.getString(R.string.notification_downloading_finish)
            UNPACKING -> context.getString(R.string.notification_unpacking_finish)
        }
        // Max 0 hides the progress bar. Auto-cancel is set on the shared builder, so progress
        // updates turn it off again.
        progressNotificationBuilder.setContentIntent(contentIntent)
            .setProgress(0, 0, false)
            .setContentTitle(title)
            .setContentText(notificationText)
            .setAutoCancel(true)
        // This uses the same id as the progress posts, so it replaces the item's progress
        // notification. It does not touch the throttle state, so a progress call for the same item
        // within 500 ms of the last progress post is still skipped.
        notificationManager.notify(id, progressNotificationBuilder.build())
    }

    /**
     * Drops the item's stored state and its notification, and empties the shared actions so the
     * next post starts without a cancel button.
     */
    fun cancelNotification(id: Int) {
        itemProgress.remove(id)
        notificationManager.cancel(id)
        startNotificationTimes.remove(id)
        progressNotificationBuilder.mActions = ArrayList() //удаляет кнопку
    }

    /**
     * Cancels the fixed summary id and forgets the start times of all items.
     */
    fun cancelSummary() {
        notificationManager.cancel(SUMMARY_NOTIFICATION_ID)
        startNotificationTimes.clear()
    }

    /**
     * An inner class, so it can read the outer context to resolve the localized operation prefix.
     */
    inner class ItemProgressData(
        val itemId: Int,
        val itemName: String,
        val itemProgressPercent: Float,
        private val operation: Operation
    ) {

        /**
         * The result reads "<prefix>: <itemName>", with the prefix chosen by the operation.
         */
        val notificationText: String
            get() = "${getOperationPrefix()}: $itemName"

        private fun getOperationPrefix(): String {
            return when (operation) {
                DOWNLOADING -> context.getString(R.string.notification_downloading)
                UNPACKING -> context.getString(R.string.notification_unpacking)
            }
        }
    }

    enum class Operation {
        DOWNLOADING, UNPACKING
    }

    companion object {
        const val DOWNLOAD_NOTIFICATION_GROUP =
            "ru.talsalor.environment.net.download.ProgressNotificator." + "download_notification_group"

        const val SUMMARY_NOTIFICATION_ID = 12345
        const val TAG = "DOWNLOAD_NOTIFICATION"

        //Ограничиваем частоту обновления уведомления
        const val MIN_NOTIFICATION_UPDATE_INTERVAL: Long = 500
    }
}
