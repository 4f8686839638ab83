/*
 * Declares key-based storage where writes return nothing and reads emit through Observable.
 */
package ru.talsalor.domain.repository.interfaces.local

import io.reactivex.rxjava3.core.Observable

interface SharedPrefsRepository {

    fun <T> writeValue(key: String, value: T)

    fun <T : Comparable<T>> readValue(key: String): Observable<T>
}
