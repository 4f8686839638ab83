package ru.talsalor.other.room

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * Room converter that stores strings as a JSON array. Quoting keeps commas inside elements from
 * splitting them.
 */
class ListToString {
    @TypeConverter
    fun fromString(value: String): List<String> {
        val listType = Types.newParameterizedType(List::class.java, String::class.java)
        val adapter = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<String>>(listType)
        // A stored JSON null reads back as an empty list. Malformed JSON throws.
        return adapter.fromJson(value) ?: listOf()
    }

    /**
     * Convert list of any to string data
     *
     * @param list - current list of any
     * @return array of list as string value
     */
    @TypeConverter
    fun fromArrayList(list: List<String>): String {
        val listType = Types.newParameterizedType(List::class.java, String::class.java)
        val adapter = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<String>>(listType)
        return adapter.toJson(list)
    }
}
