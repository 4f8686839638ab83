/*
 * Converts FullOfferModel to and from JSON objects with Moshi, handing each property to an adapter
 * for its type that is fetched once from the Moshi instance. Reading matches keys against a fixed
 * name list and records in a bit mask which of the eight properties were seen. It then builds the
 * model through the plain constructor when all were seen, or otherwise through a reflected
 * constructor that takes the mask and is cached in a shared field. Writing emits all eight
 * properties in the same fixed order.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class FullOfferModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FullOfferModel>() {
    /**
     * Position in this list is both the branch number that selectName returns in fromJson and the
     * bit index in its mask: "config" is index 5, so reading it clears bit 0x20.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "suffix", "packageName",
        "applicationTitle", "applicationIconUrl", "config", "titles", "colors")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * One adapter serves all four string properties; the "suffix" label is only the name passed
     * with this lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "suffix")

    private val offerConfigModelAdapter: JsonAdapter<FullOfferModel.OfferConfigModel> =
        moshi.adapter(FullOfferModel.OfferConfigModel::class.java, emptySet(), "config")

    private val offerTitlesModelAdapter: JsonAdapter<FullOfferModel.OfferTitlesModel> =
        moshi.adapter(FullOfferModel.OfferTitlesModel::class.java, emptySet(), "titles")

    private val offerColorsModelAdapter: JsonAdapter<FullOfferModel.OfferColorsModel> =
        moshi.adapter(FullOfferModel.OfferColorsModel::class.java, emptySet(), "colors")

    @Volatile
    private var constructorRef: Constructor<FullOfferModel>? = null

    override fun toString(): String {
        return buildString(36) {
            append("GeneratedJsonAdapter(").append("FullOfferModel").append(')')
        }
    }

    /**
     * Reads one JSON object; any property given as JSON null throws through Util.unexpectedNull,
     * naming the property and the reader path, while absent properties are left to constructor
     * defaults.
     */
    override fun fromJson(reader: JsonReader): FullOfferModel {
        // id starts at 0 rather than null because it goes to a primitive int parameter of the
        // reflected constructor; when id is absent its mask bit stays set, so the constructor uses
        // its default instead of this value.
        var id: Int? = 0
        var suffix: String? = null
        var packageName: String? = null
        var applicationTitle: String? = null
        var applicationIconUrl: String? = null
        var config: FullOfferModel.OfferConfigModel? = null
        var titles: FullOfferModel.OfferTitlesModel? = null
        var colors: FullOfferModel.OfferColorsModel? = null
        // Each cleared bit marks a property that was read from JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated key overwrites the earlier value, and clearing the same bit again
                    // leaves the mask unchanged.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    suffix = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("suffix", "suffix", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    packageName = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("packageName", "packageName", reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    applicationTitle = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("applicationTitle", "applicationTitle", reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    applicationIconUrl = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("applicationIconUrl", "applicationIconUrl", reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    config = offerConfigModelAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("config", "config", reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    titles = offerTitlesModelAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("titles", "titles", reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    colors = offerColorsModelAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("colors", "colors", reader)
                    mask = mask and 0x80.inv()
                }
                -1 -> {
                    // selectName returns -1 without consuming an unknown name, so both the name
                    // and its value, however deeply nested, must be skipped to keep the reader
                    // aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All properties present: use the primary constructor, otherwise fall back to the defaults constructor
        if (mask == 0b11111111.inv()) {
            // Each local is non-null here, since its bit was cleared only after a non-null read,
            // so these casts cannot fail.
            return FullOfferModel(
                id = id as Int,
                suffix = suffix as String,
                packageName = packageName as String,
                applicationTitle = applicationTitle as String,
                applicationIconUrl = applicationIconUrl as String,
                config = config as FullOfferModel.OfferConfigModel,
                titles = titles as FullOfferModel.OfferTitlesModel,
                colors = colors as FullOfferModel.OfferColorsModel
            )
        }
        // Example: if only "colors" is missing, bits 0x01 to 0x40 are cleared, giving 0xFFFFFF80,
        // which differs from 0xFFFFFF00, so this path runs with bit 0x80 still set.
        var constructor = constructorRef
        if (constructor == null) {
            // Kotlin's defaults constructor takes the eight properties, then an int mask whose set
            // bits select parameter defaults, then a marker parameter whose type is
            // Util.DEFAULT_CONSTRUCTOR_MARKER.
            constructor = FullOfferModel::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                FullOfferModel.OfferConfigModel::class.java,
                FullOfferModel.OfferTitlesModel::class.java,
                FullOfferModel.OfferColorsModel::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = constructor
        }
        // Missing properties are passed as null (or 0 for id) and replaced by the constructor's
        // defaults; the trailing null fills the marker slot.
        return constructor.newInstance(
            id,
            suffix,
            packageName,
            applicationTitle,
            applicationIconUrl,
            config,
            titles,
            colors,
            mask,
            null
        )
    }

    /**
     * Writes all eight keys in the order of options, each value through the same adapter used to
     * read it; a null model throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: FullOfferModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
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
        offerConfigModelAdapter.toJson(writer, value_.config)
        writer.name("titles")
        offerTitlesModelAdapter.toJson(writer, value_.titles)
        writer.name("colors")
        offerColorsModelAdapter.toJson(writer, value_.colors)
        writer.endObject()
    }
}
