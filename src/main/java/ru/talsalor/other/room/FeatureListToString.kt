/*
 * Room type converter that stores a List<FeatureModel> as a JSON array string and reads it back
 * with Moshi. Both directions build their own Moshi instance and adapter on every call, using the
 * same List<FeatureModel> type so that written text parses back.
 */
package ru.talsalor.other.room

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import ru.talsalor.data.model.domain.FeatureModel

class FeatureListToString {
    @Throws(IOException::class)
    @TypeConverter
    fun fromString(value: String): List<FeatureModel> {
        val listType = Types.newParameterizedType(List::class.java, FeatureModel::class.java)
        val adapter = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<FeatureModel>>(listType)
        // The JSON literal null gives an empty list. Malformed text makes Moshi throw instead.
        return adapter.fromJson(value) ?: listOf()
    }

    /**
     * Convert list of any to string data
     *
     * @param list - current list of any
     * @return array of list as string value
     */
    @TypeConverter
    fun fromList(list: List<FeatureModel>): String {
        // The type must match the one in fromString, or stored rows would not parse back.
        val listType = Types.newParameterizedType(List::class.java, FeatureModel::class.java)
        val adapter = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<FeatureModel>>(listType)
        return adapter.toJson(list)
    }
}
