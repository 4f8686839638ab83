/*
 * Declares loading a book's state for two reader kinds, hybrid and react, each from an item id and
 * type. It also covers adding and deleting bookmarks and notes during reading. Each add returns an
 * Int through a Single.
 */
package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.data.model.domain.ItemStateModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.common.ItemType

interface ReadBookInteractor {

    fun loadHybridBookStateModel(itemId: Int, itemType: ItemType): Single<ItemStateModel>

    fun loadReactBookStateModel(itemId: Int, itemType: ItemType): Single<ItemStateModel>

    fun addBookmark(bookmarkModel: BookmarkModel): Single<Int>

    fun deleteBookmark(id: Int): Completable

    fun addNote(noteModel: NoteModel): Single<Int>

    fun deleteNote(id: Int): Completable
}
