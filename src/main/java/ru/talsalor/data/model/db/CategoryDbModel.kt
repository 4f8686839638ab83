/*
 * Holds one category row in Room, with parent and child ids linking categories into a hierarchy,
 * plus type, image and display fields.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import ru.talsalor.data.model.domain.ImageModel

@Entity(tableName = "category")
data class CategoryDbModel(
    @PrimaryKey val id: Int,
    val name: String,
    val color: String,
    val weight: Int,
    val type: List<String>,
    val children: List<Int>,
    val parent: Int,
    val isCompilation: Boolean,
    val count: Int,
    val images: List<ImageModel>
)
