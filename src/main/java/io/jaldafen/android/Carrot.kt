/*
 * Public entry points of the chat SDK. `setup` builds the internal object graph through
 * `CarrotInternal`, and the other calls forward to its service or to the shared push notification
 * helper. `auth`, `setUserProperty` and `trackEvent` read `CarrotInternal.getService()`, whose
 * field is `lateinit`, so calling them before `setup` throws. Push handling only reads the
 * `RemoteMessage` data map by the keys below.
 */
package io.jaldafen.android

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.core.main.CarrotSDK
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.models.UserProperty
import io.jaldafen.android.presentation.mvp.notifications.PushNotificationHelper
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * What the app calls in the chat SDK.
 */
object Carrot {
    private const val TAG = "Carrot"

    // Keys of the data of a chat push
    private const val PUSH_CONVERSATION_ID = "carrot_conversation_id"
    /**
     * Of these keys only the conversation id above decides `isCarrotPush`; any key missing from a
     * push's data reaches `postNotification` as an empty string.
     */
    private const val PUSH_MESSAGE_ID = "carrot_message_id"
    private const val PUSH_SENDER_NAME = "carrot_sender_name"
    private const val PUSH_BODY = "carrot_body"
    private const val PUSH_SENT_VIA = "carrot_sent_via"

    @JvmStatic
    fun isInit(): Boolean = CarrotInternal.isInit()

    @JvmStatic
    fun setup(context: Context, apiKey: String, appId: String) {
        // A repeated call with the same key and app id returns at once inside
        // `CarrotInternal.init`; a different key or app id builds a new component and service.
        CarrotInternal.init(context, apiKey, appId)
    }

    @JvmStatic
    fun setDebug(debug: Boolean) {
        Log.isDebug = debug
    }

    @JvmStatic
    fun auth(userId: String, authKey: String, callback: CarrotSDK.Callback<Boolean>) {
        // The result is observed on the main thread, so the callback runs there; the emitted value
        // is ignored and `onResponse` gets `true`.
        CarrotInternal.getService().auth(userId, authKey)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onResponse(true) }, { callback.onFailure(it) })
    }

    @JvmStatic
    fun setNotificationIcon(icon: Int) {
        // Set on the shared helper instance, the same one `sendFirebasePushNotification` posts
        // through.
        PushNotificationHelper.getInstance().notificationIcon = icon
    }

    /**
     * Sent once the user is authorised.
     */
    @JvmStatic
    fun setUserProperty(userProperty: UserProperty) {
        // There is no `observeOn` and no callback: success and failure are only logged, on
        // whatever thread the service's stream completes on.
        CarrotInternal.getService().setUserProperty(userProperty)
            .subscribe({ Log.d(TAG, "user property ${userProperty.key} sent") }, { Log.e(TAG, it) })
    }

    /**
     * Sent once the user is authorised.
     */
    @JvmStatic
    fun trackEvent(eventName: String, params: String) {
        CarrotInternal.getService().trackEvent(eventName, params)
            .subscribe({ Log.d(TAG, "event $eventName sent") }, { Log.e(TAG, it) })
    }

    /**
     * Works before setup too: it only reads the message.
     */
    @JvmStatic
    fun isCarrotPush(remoteMessage: RemoteMessage): Boolean =
        remoteMessage.data.containsKey(PUSH_CONVERSATION_ID)

    @JvmStatic
    fun sendFirebasePushNotification(remoteMessage: RemoteMessage, context: Context) {
        val data = remoteMessage.data
        val helper = PushNotificationHelper.getInstance()
        // The helper gets the passed context on each push instead of relying on `setup` having run
        // in this process.
        helper.init(context)
        // The argument order is message id, sender name, body, conversation id, then sent-via;
        // absent keys become empty strings.
        helper.postNotification(
            data[PUSH_MESSAGE_ID] ?: "",
            data[PUSH_SENDER_NAME] ?: "",
            data[PUSH_BODY] ?: "",
            data[PUSH_CONVERSATION_ID] ?: "",
            data[PUSH_SENT_VIA] ?: ""
        )
    }
}
