package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.data.model.domain.ItemStateModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.BookmarkInteractor
import ru.talsalor.domain.interactors.interfaces.NoteInteractor
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.interactors.interfaces.ReadBookInteractor
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase

/**
 * What a reader needs to open a book: its notes, bookmarks, progress and item, loaded together.
 */
class ReadBookInteractorImpl(
    private val noteInteractor: NoteInteractor,
    private val bookmarkInteractor: BookmarkInteractor,
    private val progressInteractor: ProgressInteractor,
    private val getItemsByIdsUseCase: GetItemsByIdsUseCase
) : ReadBookInteractor {

    override fun loadHybridBookStateModel(itemId: Int, itemType: ItemType): Single<ItemStateModel> =
        loadBookStateModel(itemId, itemType)

    override fun loadReactBookStateModel(itemId: Int, itemType: ItemType): Single<ItemStateModel> =
        loadBookStateModel(itemId, itemType)

    override fun addBookmark(bookmarkModel: BookmarkModel): Single<Int> =
        bookmarkInteractor.addBookmark(bookmarkModel)

    override fun deleteBookmark(id: Int): Completable = bookmarkInteractor.deleteBookmark(id)

    override fun addNote(noteModel: NoteModel): Single<Int> = noteInteractor.addNote(noteModel)

    override fun deleteNote(id: Int): Completable = noteInteractor.deleteNote(id)

    /**
     * Each part takes its first emission, or an empty list, so a live local query cannot hold the
     * book back; the item is taken from the first source that has it (database, then network).
     */
    private fun loadBookStateModel(itemId: Int, itemType: ItemType): Single<ItemStateModel> =
        Single.zip(
            noteInteractor.getNotes(itemId).first(emptyList()),
            bookmarkInteractor.getBookmarks(itemId).first(emptyList()),
            progressInteractor.getProgressForItem(itemId, itemType).onErrorReturnItem(emptyList()),
            getItemsByIdsUseCase.execute(listOf(itemId)).filter { it.isNotEmpty() }.first(emptyList())
        ) { notes, bookmarks, progress, items ->
            ItemStateModel(notes, bookmarks, progress, items)
        }
}
