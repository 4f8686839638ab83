/*
 * Contract for deleting a note by its local id, reporting only completion or failure.
 */
package ru.talsalor.domain.usecases.notes.interfaces

import io.reactivex.rxjava3.core.Completable

interface DeleteNoteUseCase {

    fun execute(localNoteId: Int): Completable

}
