/*
 * Receives Firebase Cloud Messaging pushes and token changes for the app. Messages recognised by
 * Carrot go to that library. Other messages with a notification payload become a system
 * notification: a channel is chosen and created by push type, a launch intent carries the content
 * extras to the authorization screen, and showNotification builds either a long-text or an image
 * layout. New tokens are saved to Settings and, depending on build type and login, sent through
 * RegisterPushTokenUseCase. Both injected fields resolve lazily through Koin on first use.
 */
package ru.talsalor.environment.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import java.io.IOException

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.Picasso

import io.jaldafen.android.Carrot
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.random.Random

import org.koin.android.ext.android.inject

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.authorization.activity.AuthorizationActivity
import ru.talsalor.component.authorization.activity.AuthorizationActivityDefault
import ru.talsalor.data.model.net.PushType
import ru.talsalor.domain.usecases.token.interfaces.RegisterPushTokenUseCase
import ru.talsalor.environment.Settings

/**
 * Сервис, служащий для получения push-сообщений от Firebase.
 */
class TalsalorFirebaseMessagingService : FirebaseMessagingService() {

    private val registerPushTokenUseCase: RegisterPushTokenUseCase by inject()
    val settings: Settings by inject()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (Carrot.isCarrotPush(remoteMessage)) {
            Carrot.sendFirebasePushNotification(remoteMessage, this)
        } else {
            handleMessage(remoteMessage)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is saved before any request, so it stays in Settings even if registration is
        // skipped or fails.
        settings.firebaseRegistrationId = token
        settings.tokenRefreshed = false

        // The condition reduces to this: RETAIL builds always register the token, and other build
        // types register it only when an account user is stored. For example, a non-retail build
        // with no logged-in user keeps the token only in Settings.
        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL ||
            BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL &&
            settings.getAccountUser() != null
        ) {
            // Success and error are both ignored. The request is not tied to the service, which
            // is destroyed once the token is handled, so it is not cancelled then.
            registerPushTokenUseCase.execute(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Do nothing
                }, {
                    // Do nothing
                })
        }
    }

    private fun handleMessage(remoteMessage: RemoteMessage) {
        // Only messages with a notification payload are shown; data-only messages pass through
        // without effect.
        if (isTalsalorNotification(remoteMessage)) {
            handleTalsalorPushNotification(remoteMessage)
        } else if (isInstabugNotification(remoteMessage)) {
            handleInstabugPushNotification(remoteMessage)
        }
    }

    private fun isTalsalorNotification(remoteMessage: RemoteMessage): Boolean {
        return remoteMessage.notification != null
    }

    private fun isInstabugNotification(remoteMessage: RemoteMessage): Boolean {
        return false
    }

    /**
     * Title, body, image and channel come from the notification payload. Push type and content
     * fields come from the data map, where a missing key yields null.
     */
    private fun handleTalsalorPushNotification(remoteMessage: RemoteMessage) {
        val title = remoteMessage.notification?.title
        val body = remoteMessage.notification?.body
        val imageUrl = remoteMessage.notification?.imageUrl
        var channelId = remoteMessage.notification?.channelId
        val pushType = remoteMessage.data[PUSH_TYPE_KEY]
        val contentType = remoteMessage.data[CONTENT_TYPE_KEY]
        val contentId = remoteMessage.data[CONTENT_ID_KEY]
        val contentUrl = remoteMessage.data[CONTENT_URL_KEY]

        // A payload without a channel id falls back to the default channel id from resources.
        if (channelId == null) {
            channelId = getString(R.string.push_notification_channel_id)
        }

        // SHOW_CONTENT and UNKNOWN create the channel under different names. Any other type
        // creates nothing here and posts to channelId as it is.
        when (PushType.getEnumFromString(pushType)) {
            PushType.SHOW_CONTENT -> {
                createNotificationChannel(
                    channelId,
                    getString(R.string.push_notification_channel_name),
                    getString(R.string.push_notification_channel_description)
                )
            }

            PushType.UNKNOWN -> {
                createNotificationChannel(
                    channelId,
                    getString(R.string.firebase_push_notification_channel_name),
                    getString(R.string.firebase_push_notification_channel_description)
                )
            }

            else -> {
            }
        }

        val launchIntent: PendingIntent = prepareLaunchIntentForFirebasePush(contentId, contentType, contentUrl)

        showNotification(
            title,
            body,
            imageUrl,
            channelId,
            launchIntent
        )
    }

    private fun handleInstabugPushNotification(remoteMessage: RemoteMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = getString(R.string.instabug_push_notification_channel_id)
        }
    }

    private fun prepareLaunchIntentForFirebasePush(
        contentId: String?,
        contentType: String?,
        contentUrl: String?
    ): PendingIntent {
        // SAC builds open AuthorizationActivityDefault; every other build type opens
        // AuthorizationActivity.
        val launchIntent = Intent(
            this,
            if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) {
                AuthorizationActivityDefault::class.java
            } else {
                AuthorizationActivity::class.java
            }
        )
        launchIntent.apply {
            // If the target activity is already running in the task, the activities above it are
            // removed.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            // Extras reuse the data payload keys, and null values are left out rather than stored.
            contentId?.let {
                putExtra(CONTENT_ID_KEY, it)
            }
            contentType?.let {
                putExtra(CONTENT_TYPE_KEY, it)
            }
            contentUrl?.let {
                putExtra(CONTENT_URL_KEY, it)
            }
        }
        // Android matches PendingIntents by intent and request code, ignoring extras. A random
        // request code keeps each notification's content ids from being overwritten by a later
        // push. Android 12 and later require a mutability flag, and FLAG_IMMUTABLE fixes the
        // intent as built.
        return PendingIntent
            .getActivity(
                this,
                Random.nextInt(),
                launchIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
    }

    /**
     * Runs only on API 26 and later, where channels exist. Creating a channel whose id already
     * exists updates its name and description but keeps its importance.
     */
    private fun createNotificationChannel(
        channelId: String,
        channelName: String,
        channelDescription: String
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Register the channel with the system
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            // Create the NotificationChannel
            NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            ).also { mChannel ->
                mChannel.description = channelDescription
                notificationManager.createNotificationChannel(mChannel)
            }
        }
    }

    private fun showNotification(
        notificationTitle: String?,
        notificationBody: String?,
        notificationImageUrl: Uri?,
        notificationChannelId: String,
        launchIntent: PendingIntent
    ) {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The launcher icon is the large icon unless an image is loaded below. A null title or
        // body is shown as empty text.
        val notificationBuilder = NotificationCompat.Builder(this, notificationChannelId)
            .setSmallIcon(R.drawable.ic_stat_talsalor_action_bar_source)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_main))
            .setContentTitle(notificationTitle ?: "")
            .setContentText(notificationBody ?: "")
            .setAutoCancel(true)
            .setGroup(NOTIFICATION_GROUP_PROPERTY_DEFAULT_GROUP)
            .setSound(soundUri)
            .setContentIntent(launchIntent)

        // Bodies longer than 36 characters get the expandable big text style and skip the image. A
        // 40-character body with an image URL shows only text, while a 20-character body loads the
        // image.
        if ((notificationBody?.length ?: 0) > BIG_TEXT_DENOMINATOR) {
            val bigText = notificationBody ?: ""
            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
        } else {
            val imageBitmap = notificationImageUrl?.let { url ->
                try {
                    // Picasso's get() downloads synchronously on the calling thread, and
                    // onMessageReceived runs off the main thread. An IOException leaves the
                    // notification without a picture.
                    Picasso.get().load(url).get()
                } catch (e: IOException) {
                    null
                }
            }
            if (imageBitmap != null) {

                // Collapsed, the image is the large icon. Expanded, the image fills the big
                // picture and the launcher icon returns as the large icon.
                notificationBuilder
                    .setLargeIcon(imageBitmap)
                    .setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(imageBitmap)
                            .bigLargeIcon(
                                BitmapFactory.decodeResource(
                                    resources,
                                    R.mipmap.ic_launcher_main
                                )
                            )
                    )
            }
        }

        // A random id makes each push a new notification instead of replacing the previous one.
        notificationManager.notify(Random.nextInt(), notificationBuilder.build())
    }

    companion object {

        /**
         * Body length threshold in characters; above it, the text style takes priority over the
         * image.
         */
        private const val BIG_TEXT_DENOMINATOR = 36
        /**
         * These keys are read from the push data map and written back as extras on the launch
         * intent.
         */
        private const val PUSH_TYPE_KEY = "push_type"
        private const val CONTENT_TYPE_KEY = "content_type"
        private const val CONTENT_ID_KEY = "content_id"
        private const val CONTENT_URL_KEY = "content_url"

        private const val FIREBASE_CHANNEL_ID = 342
        private const val FIREBASE_CHANNEL_NAME = "firebase_channel_name"
        private const val NOTIFICATION_GROUP_PROPERTY_DEFAULT_GROUP = "ru.talsalor.environment.receivers.NotificationReceiver.property_default_notification_group"
    }
}
