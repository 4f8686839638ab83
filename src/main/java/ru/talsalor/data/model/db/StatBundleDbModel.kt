/*
 * Room entity for one row of the statistics table. Every field has a default, so an empty instance
 * can be built and then filled in, and Serializable lets a whole row be serialized.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * An id of 0 lets Room generate the key on insert. The timestamp default is taken when the object
 * is constructed, not when it is saved.
 */
@Entity(tableName = "statistics")
data class StatBundleDbModel(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    @ColumnInfo(name = "item_id") var itemId: Int = 0,
    @ColumnInfo(name = "item_type") var itemType: String = "",
    @ColumnInfo(name = "item_percent") var itemPercent: Double = 0.0,
    @ColumnInfo(name = "consumed_percent") var consumedPercent: Double = 0.0,
    var duration: Int = 0,
    var cfi: String = "",
    @ColumnInfo(name = "datetime_in_millis") var datetimeInMillis: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "content_id") var contentId: Int = 0,
    @ColumnInfo(name = "content_index") var contentIndex: Int = 0,
    @ColumnInfo(name = "content_percent") var contentPercent: Double = 0.0
) : Serializable
