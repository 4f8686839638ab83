/*
 * Room type converters that store a List<RelatedItemModel> as one JSON array string and parse it
 * back. Both methods build the same Moshi list adapter, so the stored format stays symmetric.
 * Unlike the offer-titles converter, parse errors here are not caught.
 */
package ru.talsalor.other.room

import androidx.room.TypeConverter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException

import ru.talsalor.data.model.domain.RelatedItemModel

class RelatedItemListToString {
    @TypeConverter
    @Throws(IOException::class)
    fun fromString(value: String): List<RelatedItemModel> {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        // Type erasure means a class token alone cannot describe the element type. This builds the
        // runtime type List<RelatedItemModel> so Moshi picks the correct element adapter.
        val listMyData = Types.newParameterizedType(MutableList::class.java, RelatedItemModel::class.java)
        val adapter: JsonAdapter<List<RelatedItemModel>> = moshi.adapter(listMyData)

        // A stored JSON null literal yields null from fromJson and is turned into an empty list.
        // Malformed text throws out of the Room read.
        return adapter.fromJson(value) ?: emptyList()
    }

    @TypeConverter
    fun fromList(list: List<RelatedItemModel>): String {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        val listMyData = Types.newParameterizedType(MutableList::class.java, RelatedItemModel::class.java)
        val adapter: JsonAdapter<List<RelatedItemModel>> = moshi.adapter(listMyData)

        return adapter.toJson(list)
    }
}
