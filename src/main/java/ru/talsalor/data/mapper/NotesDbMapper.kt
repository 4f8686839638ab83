/*
 * Converts notes between database and domain models, passing fields positionally in constructor
 * order. The two sides differ in the name of the book id and in how the creation time relates to
 * its display date.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.db.NoteDbModel
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.extension.convertDateStringToMillis
import ru.talsalor.extension.convertMillisToDateString

object NotesDbMapper {

    fun mapFromDbModel(input: NoteDbModel): NoteModel =
        with(input) {
            // The domain date string is rebuilt from the stored createdTime millis, so the
            // database model's date field is not read here.
            NoteModel(
                bookId,
                chapterName,
                id,
                location,
                createdTime,
                createdTime.convertMillisToDateString(),
                chapterNumber,
                chapterPercent,
                topElementXPath,
                cfi,
                serverId,
                text,
                name,
                startContainerXPath,
                endContainerXPath,
                startOffset,
                endOffset,
                highlightColor,
                isDelayedForEvernote,
            )
        }

    fun mapToDbModel(input: NoteModel): NoteDbModel =
        with(input) {
            NoteDbModel(
                itemId,
                chapterName,
                id,
                location,
                if (createdTime == 0L) {
                    // A createdTime of zero counts as unset, so the millis are parsed from the
                    // date string instead.
                    date.convertDateStringToMillis()
                } else {
                    createdTime
                },
                chapterNumber,
                chapterPercent,
                topElementXPath,
                cfi,
                serverId,
                text,
                name,
                startContainerXPath,
                endContainerXPath,
                startOffset,
                endOffset,
                highlightColor,
                isDelayedForEvernote,
            ).also {
                // The date string is also kept on the database model and is set after
                // construction.
                it.date = date
            }
        }
}
