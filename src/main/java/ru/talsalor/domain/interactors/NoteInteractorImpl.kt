/*
 * Gives callers one note interface over the note use cases and the note database repository. It
 * holds no state and adds no logic.
 */
package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.NoteInteractor
import ru.talsalor.domain.repository.local.NoteDbRepository
import ru.talsalor.domain.usecases.notes.interfaces.AddNoteUseCase
import ru.talsalor.domain.usecases.notes.interfaces.DeleteNoteUseCase
import ru.talsalor.domain.usecases.notes.interfaces.GetNotesUseCase

/**
 * Each operation is passed unchanged to one collaborator, as in BookmarkInteractorImpl.
 */
class NoteInteractorImpl(
    private val deleteNoteUseCase: DeleteNoteUseCase,
    private val getNotesUseCase: GetNotesUseCase,
    private val addNoteUseCase: AddNoteUseCase,
    private val noteDbRepository: NoteDbRepository
) : NoteInteractor {

    /**
     * The only call that bypasses the use cases and goes straight to the database repository; it
     * takes no SourceType.
     */
    override fun getLastId(): Single<List<Int>> {
        return noteDbRepository.getLastId()
    }

    /**
     * sourceType is passed on unchanged, and choosing between sources is left to the use case.
     */
    override fun getNotes(itemId: Int, sourceType: SourceType): Observable<List<NoteModel>> {
        return getNotesUseCase.execute(itemId, sourceType)
    }

    override fun deleteNote(noteId: Int): Completable {
        return deleteNoteUseCase.execute(noteId)
    }

    override fun addNote(noteModel: NoteModel): Single<Int> {
        return addNoteUseCase.execute(noteModel)
    }
}
