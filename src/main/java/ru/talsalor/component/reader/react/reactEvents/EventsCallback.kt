/*
 * Host-side receiver for reader events decoded by EventModule: errors with a code, bookmark and
 * note additions and deletions, reading time, location changes and tapped link sources.
 */
package ru.talsalor.component.reader.react.reactEvents

import com.facebook.react.bridge.ReactMethod
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.data.model.domain.NoteModel

interface EventsCallback {
    fun onError(message: String, code: Int)

    fun onDeleteBookmark(id: Int)

    fun onAddBookmark(bookmarkModel: BookmarkModel)

    fun onDeleteNote(id: Int)

    fun onAddNote(noteModel: NoteModel)

    fun onSpentTime(time: Long)

    fun onLocationChange(locationModel: LocationModel)

    @ReactMethod
    fun onTapLink(src: String)
}
