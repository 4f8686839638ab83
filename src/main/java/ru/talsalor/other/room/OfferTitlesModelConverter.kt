/*
 * Room type converters that store a FullOfferModel.OfferTitlesModel in a single column as JSON
 * text and rebuild it on read. Both directions use Moshi with Kotlin reflection, and any failure
 * is logged rather than thrown.
 */
package ru.talsalor.other.room

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.other.util.DebugUtil

class OfferTitlesModelConverter {
    @TypeConverter
    fun modelFromString(value: String): FullOfferModel.OfferTitlesModel? {
        // A fresh Moshi instance is built on each call. KotlinJsonAdapterFactory lets it map
        // Kotlin constructor parameters.
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        return try {
            moshi.adapter(FullOfferModel.OfferTitlesModel::class.java).fromJson(value)
        } catch (t: Throwable) {
            // Malformed or mismatched JSON is logged and read as a null model, so the query does
            // not fail.
            DebugUtil.printStackTrace(t)
            null
        }
    }

    @TypeConverter
    fun modelToString(value: FullOfferModel.OfferTitlesModel?): String {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        return try {
            moshi.adapter(FullOfferModel.OfferTitlesModel::class.java).toJson(value)
        } catch (t: Throwable) {
            // If serialization throws, the column receives an empty string instead.
            DebugUtil.printStackTrace(t)
            ""
        }
    }
}
