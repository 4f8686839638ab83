/*
 * Declares notes with the same shape as bookmarks: delete by id, stream an item's notes as lists
 * from the DB source by default, add returning an Int, and getLastId returning a list.
 */
package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.common.SourceType

interface NoteInteractor {

    fun deleteNote(noteId: Int): Completable

    fun getNotes(itemId: Int, sourceType: SourceType = SourceType.DB): Observable<List<NoteModel>>

    fun addNote(noteModel: NoteModel): Single<Int>

    fun getLastId(): Single<List<Int>>
}
