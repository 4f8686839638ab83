/*
 * Converts bookmarks between the database model and the domain model. Some fields change names:
 * the stored location holds the domain totalPercent, and bookId becomes itemId. The date is kept
 * both as millis and as a string, and each direction can rebuild one form from the other with the
 * date extensions.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.db.BookmarkDbModel
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.extension.convertDateStringToMillis
import ru.talsalor.extension.convertMillisToDateString

object BookmarksDbMapper {

    /**
     * The stored location fills both totalPercent and location. The display date is always
     * regenerated from createdTime and is not read from a stored string.
     */
    fun mapFromDbModel(input: BookmarkDbModel): BookmarkModel {
        return BookmarkModel(
            id = input.id,
            itemId = input.bookId,
            chapterIndex = input.chapterNumber,
            chapterName = input.chapterName,
            chapterPercent = input.chapterPercent,
            totalPercent = input.location,
            startXPath = input.topElementXPath,
            cfi = input.cfi,
            serverId = input.serverId,
            createdTime = input.createdTime,
            date = input.createdTime.convertMillisToDateString(),
            location = input.location
        )
    }

    /**
     * A createdTime of 0 counts as unset, so the millis are parsed from the date string; any other
     * value is kept as given.
     */
    fun mapToDbModel(input: BookmarkModel): BookmarkDbModel {
        return BookmarkDbModel(
            id = input.id,
            chapterName =  input.chapterName,
            createdTime = if (input.createdTime == 0L) input.date.convertDateStringToMillis() else input.createdTime,
            chapterNumber = input.chapterIndex,
            chapterPercent = input.chapterPercent,
            location = input.totalPercent,
            cfi = input.cfi,
            topElementXPath = input.startXPath,
            bookId = input.itemId,
            serverId = input.serverId
        ).apply {
            // The string date is assigned after construction, so the stored model also keeps the
            // exact text the domain model had.
            date = input.date
        }
    }

}
