/*
 * Reads and writes single values in the default SharedPreferences, fetched again from the stored
 * Context on every call. Reads are deferred into an Observable that computes its single value on
 * subscription. Writes run immediately and are committed asynchronously through apply.
 */
package ru.talsalor.data.repository.local.sharedprefs

import android.content.Context

import androidx.preference.PreferenceManager

import io.reactivex.rxjava3.core.Observable

import ru.talsalor.domain.repository.interfaces.local.SharedPrefsRepository

class SharedPrefsRepositoryImpl(
    private val context: Context
) : SharedPrefsRepository {

    override fun <T : Comparable<T>> readValue(
        key: String
    ): Observable<T> =
        Observable.fromCallable {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.all[key]
            @Suppress("UNCHECKED_CAST")
            (prefs.all[key] ?: "") as T
        }

    override fun <T> writeValue(
        key: String,
        value: T
    ) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context).edit()

        // Only these five types are stored; any other value, including null, returns without
        // writing.
        when(value){
            is String -> prefs.putString(key, value).apply()
            is Boolean -> prefs.putBoolean(key, value).apply()
            is Float -> prefs.putFloat(key, value).apply()
            is Int -> prefs.putInt(key, value).apply()
            is Long -> prefs.putLong(key, value).apply()
            else -> return
        }
    }
}
