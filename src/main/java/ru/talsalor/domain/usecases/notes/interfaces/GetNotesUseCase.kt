/*
 * Contract for streaming the note list of an item; callers who omit the source get DB_AND_NET.
 */
package ru.talsalor.domain.usecases.notes.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.common.SourceType

interface GetNotesUseCase {

    fun execute(itemId: Int, sourceType: SourceType = SourceType.DB_AND_NET): Observable<List<NoteModel>>

}
