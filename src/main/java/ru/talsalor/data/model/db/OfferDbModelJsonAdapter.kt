/*
 * Converts OfferDbModel to and from a JSON object with Moshi. fromJson matches each key against a
 * fixed name list and hands the value to a type-specific adapter taken from the supplied Moshi
 * instance. It collects the values in nullable locals and builds the model only after the object
 * closes, failing if a required field is absent. toJson writes all eight keys in one fixed order.
 * The position of each name in the list must match the branch numbers in fromJson.
 */
package ru.talsalor.data.model.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ru.talsalor.data.model.domain.FullOfferModel

class OfferDbModelJsonAdapter(moshi: Moshi) : JsonAdapter<OfferDbModel>() {
    /**
     * Each name's index here is the number selectName returns, so reordering this list means
     * renumbering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "suffix", "packageName",
            "applicationTitle", "applicationIconUrl", "config", "titles", "colors")

    /**
     * Built once per adapter instance and reused for every read and write.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * One String adapter serves all four string properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "suffix")

    /**
     * These three nested adapters may yield null, and fromJson stores that null without a check,
     * unlike the required fields.
     */
    private val nullableOfferConfigModelAdapter: JsonAdapter<FullOfferModel.OfferConfigModel?> =
            moshi.adapter(FullOfferModel.OfferConfigModel::class.java, emptySet(), "config")

    private val nullableOfferTitlesModelAdapter: JsonAdapter<FullOfferModel.OfferTitlesModel?> =
            moshi.adapter(FullOfferModel.OfferTitlesModel::class.java, emptySet(), "titles")

    private val nullableOfferColorsModelAdapter: JsonAdapter<FullOfferModel.OfferColorsModel?> =
            moshi.adapter(FullOfferModel.OfferColorsModel::class.java, emptySet(), "colors")

    /**
     * The capacity of 34 equals the length of the resulting text.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("OfferDbModel").append(')')
    }

    override fun fromJson(reader: JsonReader): OfferDbModel {
        // A local that is still null after the loop means its key never appeared. A JSON null on a
        // required key already throws inside the loop.
        var id: Int? = null
        var suffix: String? = null
        var packageName: String? = null
        var applicationTitle: String? = null
        var applicationIconUrl: String? = null
        var config: FullOfferModel.OfferConfigModel? = null
        var titles: FullOfferModel.OfferTitlesModel? = null
        var colors: FullOfferModel.OfferColorsModel? = null
        reader.beginObject()
        // Keys may arrive in any order, and a repeated key overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> suffix = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("suffix", "suffix", reader)
                2 -> packageName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("packageName", "packageName",
                                reader)
                3 -> applicationTitle = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("applicationTitle",
                                "applicationTitle", reader)
                4 -> applicationIconUrl = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("applicationIconUrl",
                                "applicationIconUrl", reader)
                // For the three nested objects, an explicit JSON null and an absent key both end
                // up as null.
                5 -> config = nullableOfferConfigModelAdapter.fromJson(reader)
                6 -> titles = nullableOfferTitlesModelAdapter.fromJson(reader)
                7 -> colors = nullableOfferColorsModelAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, leaving the reader positioned after this object for whatever
        // reads next.
        reader.endObject()
        // Required fields are checked in order: given {"id":5,"suffix":"a"}, packageName is still
        // null, so missingProperty throws for packageName.
        return OfferDbModel(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                suffix = suffix ?: throw Util.missingProperty("suffix", "suffix", reader),
                packageName = packageName ?: throw
                        Util.missingProperty("packageName", "packageName", reader),
                applicationTitle = applicationTitle ?: throw
                        Util.missingProperty("applicationTitle", "applicationTitle",
                                reader),
                applicationIconUrl = applicationIconUrl ?: throw
                        Util.missingProperty("applicationIconUrl", "applicationIconUrl",
                                reader),
                config = config,
                titles = titles,
                colors = colors
        )
    }

    override fun toJson(writer: JsonWriter, value_: OfferDbModel?) {
        // A null top-level value is rejected; a caller that needs to write null must wrap this
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options list, and the nested values are passed
        // to their adapters even when null.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("suffix")
        stringAdapter.toJson(writer, value_.suffix)
        writer.name("packageName")
        stringAdapter.toJson(writer, value_.packageName)
        writer.name("applicationTitle")
        stringAdapter.toJson(writer, value_.applicationTitle)
        writer.name("applicationIconUrl")
        stringAdapter.toJson(writer, value_.applicationIconUrl)
        writer.name("config")
        nullableOfferConfigModelAdapter.toJson(writer, value_.config)
        writer.name("titles")
        nullableOfferTitlesModelAdapter.toJson(writer, value_.titles)
        writer.name("colors")
        nullableOfferColorsModelAdapter.toJson(writer, value_.colors)
        writer.endObject()
    }
}
