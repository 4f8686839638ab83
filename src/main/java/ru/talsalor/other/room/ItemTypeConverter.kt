/*
 * Room converter that maps ItemType to its value string and back through getEnumFromString.
 */
package ru.talsalor.other.room

import androidx.room.TypeConverter
import ru.talsalor.domain.common.ItemType

class ItemTypeConverter {
    @TypeConverter
    fun fromString(value: String): ItemType = ItemType.getEnumFromString(value)

    @TypeConverter
    fun fromEnum(type: ItemType): String = type.value
}
