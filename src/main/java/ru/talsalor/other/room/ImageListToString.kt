/*
 * Room type converter that turns a List<ImageModel> into a JSON array string and back through
 * Moshi with the Kotlin reflection adapter. Every call builds a fresh Moshi and adapter.
 */
package ru.talsalor.other.room

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.talsalor.data.model.domain.ImageModel

class ImageListToString {
    @TypeConverter
    fun fromString(value: String): List<ImageModel> {
        val listType = Types.newParameterizedType(List::class.java, ImageModel::class.java)
        val adapter = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<ImageModel>>(listType)
        // A stored null literal reads as an empty list. Malformed JSON is not caught here and
        // propagates to the caller.
        return adapter.fromJson(value) ?: listOf()
    }

    /**
     * Convert list of any to string data
     *
     * @param list - current list of any
     * @return array of list as string value
     */
    @TypeConverter
    fun fromList(list: List<ImageModel>): String {
        // Uses the same parameterized type as fromString, so the two directions stay symmetric.
        val listType = Types.newParameterizedType(List::class.java, ImageModel::class.java)
        val adapter = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<ImageModel>>(listType)
        return adapter.toJson(list)
    }
}
