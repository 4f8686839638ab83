/*
 * Room entity for the note table, with a generated Moshi adapter, describing a note on a book. It
 * records the chapter, the position values, a text range given by start and end container XPaths
 * and offsets, and a highlight colour. Room assigns the id on insert, and date is kept out of the
 * table. Equality and hashing compare only content fields, so two copies of one note that differ
 * in id or server id count as equal.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@Entity(tableName = "note")
@JsonClass(generateAdapter = true)
data class NoteDbModel(
    @ColumnInfo(name = "book_id") val bookId: Int,
    @ColumnInfo(name = "chapter_name") val chapterName: String,
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo(name = "total_percent") val location: Double,
    @ColumnInfo(name = "created_time") val createdTime: Long,
    @ColumnInfo(name = "chapter_index") val chapterNumber: Int,
    @ColumnInfo(name = "chapter_percent") val chapterPercent: Double,
    @ColumnInfo(name = "top_element_xpath") val topElementXPath: String,
    val cfi: String,
    @ColumnInfo(name = "server_id") val serverId: Int,
    val text: String,
    val name: String,
    @ColumnInfo(name = "start_container_xpath") val startContainerXPath: String,
    @ColumnInfo(name = "end_container_xpath") val endContainerXPath: String,
    @ColumnInfo(name = "start_offset") val startOffset: Int,
    @ColumnInfo(name = "end_offset") val endOffset: Int,
    @ColumnInfo(name = "highlight_color") val highlightColor: Int,
    @ColumnInfo(name = "evernote_delayed") val isDelayedForEvernote: Boolean
) {
    @Ignore
    var date = ""

    // Equality ignores id, createdTime, serverId, date and the Evernote flag
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact runtime class match is required, so a null other or a subclass instance returns
        // false.
        if (javaClass != other?.javaClass) return false

        other as NoteDbModel

        if (bookId != other.bookId) return false
        if (chapterName != other.chapterName) return false
        if (location != other.location) return false
        if (chapterNumber != other.chapterNumber) return false
        if (chapterPercent != other.chapterPercent) return false
        if (topElementXPath != other.topElementXPath) return false
        if (cfi != other.cfi) return false
        if (text != other.text) return false
        if (name != other.name) return false
        if (startContainerXPath != other.startContainerXPath) return false
        if (endContainerXPath != other.endContainerXPath) return false
        if (startOffset != other.startOffset) return false
        if (endOffset != other.endOffset) return false
        return highlightColor == other.highlightColor
    }

    /**
     * Hashes the same fields that equals compares, so notes with equal content get equal hashes;
     * each step multiplies by 31 and adds the next hash, and Int overflow wraps.
     */
    override fun hashCode(): Int {
        // Seeds with bookId itself: bookId 5 and a chapterName hash of 7 give 31*5+7 = 162 after
        // the next step.
        var result = bookId
        result = 31 * result + chapterName.hashCode()
        result = 31 * result + location.hashCode()
        // Int fields are added directly as their own hash.
        result = 31 * result + chapterNumber
        result = 31 * result + chapterPercent.hashCode()
        result = 31 * result + topElementXPath.hashCode()
        result = 31 * result + cfi.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + startContainerXPath.hashCode()
        result = 31 * result + endContainerXPath.hashCode()
        result = 31 * result + startOffset
        result = 31 * result + endOffset
        result = 31 * result + highlightColor
        return result
    }
}
