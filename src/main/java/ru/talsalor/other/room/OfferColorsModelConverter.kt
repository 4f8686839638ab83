/*
 * Room converter between a nullable OfferColorsModel and its JSON text, done with Moshi. Each call
 * builds its own Moshi. Any Throwable while parsing or writing is printed through DebugUtil and
 * then turned into a null model or an empty string.
 */
package ru.talsalor.other.room

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.other.util.DebugUtil

class OfferColorsModelConverter {

    @TypeConverter
    fun modelFromString(value: String): FullOfferModel.OfferColorsModel? {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory()) // нужно, если используешь data class
            .build()

        return try {
            // Creating the adapter sits inside the try block, so a failure to build it is caught
            // as well.
            val adapter = moshi.adapter(FullOfferModel.OfferColorsModel::class.java)
            adapter.fromJson(value)
        } catch (e: Throwable) {
            // The error is only logged. The caller receives null and cannot tell bad JSON apart
            // from a stored null.
            DebugUtil.printStackTrace(e)
            null
        }
    }

    @TypeConverter
    fun modelToString(value: FullOfferModel.OfferColorsModel?): String {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory()) // нужно, если используешь data class
            .build()

        return try {
            val adapter = moshi.adapter(FullOfferModel.OfferColorsModel::class.java)
            // On failure the column gets an empty string, and modelFromString reads that back
            // through the same catch.
            adapter.toJson(value)
        } catch (e: Throwable) {
            DebugUtil.printStackTrace(e)
            ""
        }
    }
}
