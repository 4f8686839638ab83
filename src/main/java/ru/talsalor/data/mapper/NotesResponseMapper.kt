/*
 * Translates notes between the server's JSON-shaped responses and the domain model, using a Moshi
 * instance supplied by the caller. Incoming notes fill missing position fields with empty strings
 * or zeros, and their highlight color is decoded from a nested style JSON string. Outgoing notes
 * are split into two separate JSON strings, one for position and one for style.
 */
package ru.talsalor.data.mapper

import android.graphics.Color
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.data.model.net.BookElementPositionDataResponse
import ru.talsalor.data.model.net.BookElementStyleDataResponse
import ru.talsalor.data.model.net.NoteDataResponse
import ru.talsalor.extension.convertDateStringToMillis

object NotesResponseMapper {

    fun mapFromNetModel(moshi: Moshi, input: NoteDataResponse): NoteModel =
        with(input) {
            // A non-numeric item_id maps to -1, and the server id fills both the id and serverId
            // slots. A response without position gets chapter index 0.
            NoteModel(
                item_id.toIntOrNull() ?: -1,
                position?.chapterName ?: "",
                id,
                position?.totalPercent ?: 0.0,
                created_at.convertDateStringToMillis(),
                created_at,
                position?.chapterIndex ?: 0,
                position?.chapterPercent ?: 0.0,
                position?.startXPath ?: "",
                position?.cfi ?: "",
                id,
                content,
                name ?: "",
                position?.startXPath ?: "",
                position?.endXPath ?: "",
                position?.startOffset ?: 0,
                position?.endOffset ?: 0,
                style?.let {
                    // A missing style gives color 0, and any failure while parsing gives 0 as
                    // well, such as malformed JSON or a color that Color.parseColor rejects. A
                    // style whose hex_color is absent falls back to black.
                    try {
                        val adapter: JsonAdapter<BookElementStyleDataResponse> = moshi.adapter(BookElementStyleDataResponse::class.java).lenient()
                        // style arrives as an escaped, quoted JSON string: strip backslashes and the outer quotes
                        Color.parseColor(adapter.fromJson(style?.replace("\\", "")?.drop(1)?.dropLast(1) ?: "")?.hex_color ?: "#000000")
                    } catch (e: Throwable) {
                        0
                    }
                } ?: 0,
            )
        }

    /**
     * Only the position fields are serialized. The arguments are positional, so their order must
     * match the parameter order of BookElementPositionDataResponse.
     */
    fun mapToNetModelPosition(moshi: Moshi, input: NoteModel): String {
        val adapter: JsonAdapter<BookElementPositionDataResponse> = moshi.adapter(BookElementPositionDataResponse::class.java)
        return adapter.toJson(
            with(input) {
                BookElementPositionDataResponse(
                    chapterNumber,
                    chapterName,
                    chapterPercent,
                    location,
                    startContainerXPath,
                    cfi,
                    startOffset,
                    endContainerXPath,
                    endOffset,
                )
            },
        )
    }

    /**
     * Masking with 0xFFFFFF drops the alpha byte, so 0xFF336699 becomes "#336699". For opaque
     * colors this reverses the parseColor step in mapFromNetModel.
     */
    fun mapToNetModelStyle(moshi: Moshi, input: NoteModel): String {
        val adapter: JsonAdapter<BookElementStyleDataResponse> = moshi.adapter(BookElementStyleDataResponse::class.java)
        return adapter.toJson(
            with(input) {
                BookElementStyleDataResponse(
                    String.format("#%06X", 0xFFFFFF and highlightColor),
                )
            },
        ).toString()
    }
}
