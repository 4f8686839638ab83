/*
 * Declares network calls for notes, shaped like the bookmark calls: fetch per item or for the
 * user, add one emitting an Int, and delete by id.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.NoteModel

interface NoteNetRepository {

    fun getNotesForItem(itemId: Int): Single<List<NoteModel>>

    fun addNote(noteModel: NoteModel): Single<Int>

    fun deleteNote(bookmarkId: Int): Completable

    fun getNotesForUser(): Single<List<NoteModel>>
}
