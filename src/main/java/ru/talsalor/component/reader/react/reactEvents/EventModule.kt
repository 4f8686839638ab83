/*
 * Receives reader events from React Native JavaScript under the module name "SendEvent" and relays
 * them to an optional EventsCallback. Payload methods decode a JSON string with one shared Moshi
 * instance, adjust the model where needed and pass it on, while delete events forward their id
 * unchanged. A JSON null literal decodes to null and is dropped. With no callback, every event
 * does nothing after decoding. Back presses skip the callback and go to the current Activity on
 * the main thread.
 */
package ru.talsalor.component.reader.react.reactEvents

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.extension.convertMillisToDateString

class EventModule(
    reactContext: ReactApplicationContext,
    private val callback: EventsCallback?,
) : ReactContextBaseJavaModule(reactContext) {

    /**
     * KotlinJsonAdapterFactory covers model classes that have no adapter of their own.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    @ReactMethod
    fun onError(error: String) {
        moshi.adapter(ReactEventError::class.java)
            .fromJson(error)
            ?.let { data -> callback?.onError(data.message, data.code) }
    }

    @ReactMethod
    fun onDeleteBookmark(id: Int) {
        callback?.onDeleteBookmark(id)
    }

    @ReactMethod
    fun onAddBookmark(bookmark: String) {
        moshi.adapter(BookmarkModel::class.java)
            .fromJson(bookmark)
            ?.run {
                // Bookmark progress is taken from the reported location. The creation time and
                // display date are both stamped from the device clock when the event arrives, not
                // read from the JSON.
                this.totalPercent = this.location
                this.createdTime = System.currentTimeMillis()
                this.date = System.currentTimeMillis().convertMillisToDateString()
                callback?.onAddBookmark(this)
            }
    }

    @ReactMethod
    fun onDeleteNote(id: Int) {
        callback?.onDeleteNote(id)
    }

    @ReactMethod
    fun onAddNote(note: String) {
        moshi.adapter(NoteModel::class.java)
            .fromJson(note)
            ?.run {
                this.createdTime = System.currentTimeMillis()
                this.date = System.currentTimeMillis().convertMillisToDateString()
                callback?.onAddNote(this)
            }
    }

    @ReactMethod
    fun onSpentTime(time: String) {
        moshi.adapter(ReactSpentTimeModel::class.java)
            .fromJson(time)
            ?.run { callback?.onSpentTime(this.time) }
    }

    @ReactMethod
    fun onLocationChange(location: String) {
        moshi.adapter(LocationModel::class.java)
            .fromJson(location)
            ?.run { callback?.onLocationChange(this) }
    }

    @ReactMethod
    fun onBackPressed() {
        if (callback != null && currentActivity != null) {
            // React methods run off the UI thread, so the back press is posted to the main looper.
            // currentActivity is read again inside the post because the Activity may detach before
            // the post runs.
            Handler(Looper.getMainLooper()).post { currentActivity?.onBackPressed() }
        }
    }

    @ReactMethod
    fun onTapLink(data: String) {
        moshi.adapter(TapLinkModel::class.java)
            .fromJson(data)
            ?.run { callback?.onTapLink(this.src) }
    }

    override fun getName(): String {
        return "SendEvent"
    }
}
