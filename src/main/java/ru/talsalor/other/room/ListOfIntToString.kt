package ru.talsalor.other.room

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class ListOfIntToString {
    @TypeConverter
    fun fromInt(value: String): List<Int> {
        // javaObjectType supplies the boxed Integer, which a parameterized List element type
        // needs.
        val listType = Types.newParameterizedType(List::class.java, Int::class.javaObjectType)
        val adapter = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<Int>>(listType)
        return adapter.fromJson(value) ?: listOf()
    }

    /**
     * Convert list of any to string data
     *
     * @param list - current list of any
     * @return array of list as string value
     */
    @TypeConverter
    fun fromList(list: List<Int>?): String {
        val listType = Types.newParameterizedType(List::class.java, Int::class.javaObjectType)
        val adapter = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<Int>>(listType)
        // A null list is accepted and written as "null", which fromInt reads back as an empty
        // list.
        return adapter.toJson(list)
    }
}
