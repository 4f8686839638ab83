/*
 * Room converter that turns a nullable OfferConfigModel into JSON text and back with Moshi. Each
 * conversion builds its own Moshi instance. Parse and write failures are printed through DebugUtil
 * and replaced by null or an empty string instead of being thrown.
 */
package ru.talsalor.other.room

import androidx.room.TypeConverter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.other.util.DebugUtil

class OfferConfigModelConverter {

    @TypeConverter
    fun modelFromString(value: String): FullOfferModel.OfferConfigModel? {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory()) // нужно, если используешь data class
            .build()

        return try {
            // The adapter is created inside the try, so any failure while building it also becomes
            // null.
            val adapter = moshi.adapter(FullOfferModel.OfferConfigModel::class.java)
            adapter.fromJson(value)
        } catch (e: Throwable) {
            DebugUtil.printStackTrace(e)
            // Returning null means a corrupt value looks the same to Room callers as a missing
            // one.
            null
        }
    }

    @TypeConverter
    fun modelToString(value: FullOfferModel.OfferConfigModel?): String {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory()) // нужно, если используешь data class
            .build()

        return try {
            val adapter = moshi.adapter(FullOfferModel.OfferConfigModel::class.java)
            // If writing fails, an empty string is stored, and reading that value back later
            // yields null.
            adapter.toJson(value)
        } catch (e: Throwable) {
            DebugUtil.printStackTrace(e)
            ""
        }
    }
}
