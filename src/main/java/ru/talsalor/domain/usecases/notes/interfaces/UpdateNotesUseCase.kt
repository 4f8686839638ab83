/*
 * Contract for a note update that takes no input and reports only completion.
 */
package ru.talsalor.domain.usecases.notes.interfaces

import io.reactivex.rxjava3.core.Completable

interface UpdateNotesUseCase {

    fun execute(): Completable

}
