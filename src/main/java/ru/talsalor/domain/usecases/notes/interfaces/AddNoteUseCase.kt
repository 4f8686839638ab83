/*
 * Contract for adding a note, whose result arrives as a single Int.
 */
package ru.talsalor.domain.usecases.notes.interfaces

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.NoteModel

interface AddNoteUseCase {

    fun execute(noteModel: NoteModel): Single<Int>

}
