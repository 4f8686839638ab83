package io.jaldafen.android.domain.use_cases.conversations

import io.jaldafen.android.core.util.Log
import io.jaldafen.android.data.repositories.ConversationsRepository
import io.jaldafen.android.presentation.mvp.notifications.PushNotificationHelper
import io.reactivex.Observable

/**
 * Отметить чат открытым и убрать его уведомления
 */
fun <T> Observable<T>.openConversation(id: String?): Observable<Boolean> =
    Observable.defer {
        val tag = "Observable.openConversation()"
        flatMap {
            // Emits true once per upstream item, so the save and clearing below run for each item.
            Observable.just(true)
                .doOnNext {
                    // A null id is passed on as an empty string.
                    val conversationId = id ?: ""
                    // Save flag openConversation locally for observing what conversation now is opened
                    ConversationsRepository.getInstance().saveOpenedConversation(conversationId)
                    // Clear all appropriate notifications
                    PushNotificationHelper.getInstance().clearNotifications(conversationId)
                }
                .doOnError {
                    // Logging does not consume the error; it still reaches the subscriber.
                    Log.e(tag, it)
                }
        }
    }
