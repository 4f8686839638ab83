package ru.talsalor.environment.db

import androidx.room.TypeConverter

/**
 * Stores a list of tags as one comma-separated string.
 */
class TagsConverter {
    @TypeConverter
    fun fromString(value: String): List<String> = if (value.isEmpty()) emptyList() else value.split(",")

    @TypeConverter
    fun fromList(tags: List<String>): String = tags.joinToString(",")
}
