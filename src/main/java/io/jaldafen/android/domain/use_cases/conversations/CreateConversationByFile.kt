package io.jaldafen.android.domain.use_cases.conversations

import io.reactivex.Observable
import java.io.File

/**
 * The call form of Observable.createConversation(file).
 */
internal fun <T> createConversation(observable: Observable<T>, file: File): Observable<String> =
    observable.createConversation(file)
