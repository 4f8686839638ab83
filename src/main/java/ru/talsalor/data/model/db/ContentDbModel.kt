/*
 * Room row for the content table; fileModels is @Ignore, so Room never stores it, and it stays
 * empty until code assigns it.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "content")
data class ContentDbModel(
    @PrimaryKey val id: Int,
    val itemId: Int,
    val moduleId: Int,
    val sort: Int,
    val title: String,
    val duration: Float,
    val fileIds: List<Int>,
) {
    @Ignore
    var fileModels: List<FileDbModel> = emptyList()
}
