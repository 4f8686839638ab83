/*
 * Room entity for the modules table; each row points to its item through item_id and lists its
 * content ids.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "modules")
data class ModuleDbModel(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "item_id") val itemId: Int,
    val sort: Int,
    val title: String,
    val description: String,
    val contentIds: List<Int>
) {
    /**
     * Room does not store this; it starts empty and is filled outside this class.
     */
    @Ignore
    var contentModels: List<ContentDbModel> = listOf()
}
