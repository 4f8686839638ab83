/*
 * Converts server bookmarks into the domain model, and serializes a domain bookmark's reading
 * position to a JSON string with Moshi. The position object is the shape shared by both
 * directions: its fields are read out on the way in and rebuilt on the way out.
 */
package ru.talsalor.data.mapper

import com.squareup.moshi.Moshi
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.data.model.net.BookElementPositionDataResponse
import ru.talsalor.data.model.net.BookmarkDataResponse
import ru.talsalor.extension.convertDateStringToMillis

object BookmarksResponseMapper {

    fun mapFromNetModel(input: BookmarkDataResponse): BookmarkModel {
        // A missing position gives zero indexes and percents and empty strings. A non-numeric
        // item_id gives -1. The response id fills both id and serverId, and created_at is kept as
        // the raw string and also parsed into millis.
        return BookmarkModel(
            id = input.id,
            itemId = input.item_id.toIntOrNull() ?: -1,
            chapterIndex = input.position?.chapterIndex ?: 0,
            chapterName = input.position?.chapterName ?: "",
            chapterPercent = input.position?.chapterPercent ?: 0.0,
            totalPercent = input.position?.totalPercent ?: 0.0,
            startXPath = input.position?.startXPath ?: "",
            cfi = input.position?.cfi ?: "",
            serverId = input.id,
            createdTime = input.created_at.convertDateStringToMillis(),
            date = input.created_at,
            location = input.position?.totalPercent ?: 0.0
        )
    }

    /**
     * Only the six position fields go into the JSON; the ids and dates are left out. The caller
     * supplies the Moshi instance, which must be able to build an adapter for
     * BookElementPositionDataResponse.
     */
    fun mapToNetModelPosition(moshi: Moshi, input: BookmarkModel): String {
        return moshi.adapter(BookElementPositionDataResponse::class.java).toJson(
            BookElementPositionDataResponse(
                chapterIndex = input.chapterIndex,
                chapterName = input.chapterName,
                chapterPercent = input.chapterPercent,
                totalPercent = input.totalPercent,
                startXPath = input.startXPath,
                cfi = input.cfi,
            )
        )
    }
}
