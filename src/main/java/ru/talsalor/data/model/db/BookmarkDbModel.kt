/*
 * Defines the Room row for a saved bookmark, which Moshi can also turn into JSON. Each row records
 * a book and a chapter, plus several ways of locating the spot: overall and chapter percentages,
 * an element XPath and a CFI string. Equality looks only at that position.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@Entity(tableName = "bookmark")
@JsonClass(generateAdapter = true)
data class BookmarkDbModel(
    @ColumnInfo(name = "book_id") val bookId: Int,
    @ColumnInfo(name = "chapter_name") val chapterName: String,
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo(name = "total_percent") val location: Double,
    @ColumnInfo(name = "created_time") val createdTime: Long,
    @ColumnInfo(name = "chapter_index") val chapterNumber: Int,
    @ColumnInfo(name = "chapter_percent") val chapterPercent: Double,
    @ColumnInfo(name = "top_element_xpath") val topElementXPath: String,
    val cfi: String,
    @ColumnInfo(name = "server_id") val serverId: Int
) {
    /**
     * Not stored in the table, so a row read from the database starts with an empty string here;
     * the JSON adapter does read and write it.
     */
    @Ignore
    var date: String = ""

    // Two bookmarks are the same when they point to the same place in the same book;
    // id, createdTime, serverId and date are not compared.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BookmarkDbModel

        if (bookId != other.bookId) return false
        if (chapterName != other.chapterName) return false
        if (location != other.location) return false
        if (chapterNumber != other.chapterNumber) return false
        if (chapterPercent != other.chapterPercent) return false
        if (topElementXPath != other.topElementXPath) return false
        if (cfi != other.cfi) return false

        return true
    }

    // Uses the same fields as equals.
    override fun hashCode(): Int {
        // Folds each field in with a factor of 31, starting from bookId; for example, bookId 2
        // becomes 62 before chapterName's hash is added.
        var result = bookId
        result = 31 * result + chapterName.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + chapterNumber
        result = 31 * result + chapterPercent.hashCode()
        result = 31 * result + topElementXPath.hashCode()
        result = 31 * result + cfi.hashCode()
        return result
    }
}
