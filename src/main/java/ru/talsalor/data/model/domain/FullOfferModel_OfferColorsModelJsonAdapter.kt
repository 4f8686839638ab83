/*
 * Reads and writes the sixteen integer color fields of FullOfferModel.OfferColorsModel as a JSON
 * object through Moshi. fromJson matches each name against a fixed options table and reads its
 * value through one shared Int adapter. For each field it sees, it clears one bit in a mask. Once
 * the object ends, the mask decides between calling the constructor directly and making a cached
 * reflective call to the default-argument constructor. toJson writes the same sixteen names in the
 * same order, and the only state kept between calls is that cached constructor.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Takes a Moshi instance only to obtain the Int adapter and keeps no per-document state, so one
 * instance can serve repeated reads and writes.
 */
class FullOfferModel_OfferColorsModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FullOfferModel.OfferColorsModel>() {
    /**
     * Each name's position here is the index selectName returns in fromJson, so the when branches
     * 0 to 15 and the mask bits both depend on this order; inserting a name in the middle means
     * renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("primaryColor",
            "primaryLightColor", "primaryDarkColor", "accentColor", "accentDarkColor",
            "backgroundLightColor", "primaryTextColor", "secondaryTextColor", "selectedButtonColor",
            "unselectedButtonColor", "barColor", "iconsColor", "dividerColor", "splashTextColor",
            "splashSubtitleColor", "splashBackgroundColor")

    /**
     * One adapter is reused for every field, even though the field name given to the lookup is
     * primaryColor.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "primaryColor")

    /**
     * Caches the default-argument constructor found by reflection the first time an object with
     * missing keys is read. Volatile makes a value stored by one thread visible to other threads.
     * If two threads race, both look it up and each stores a reference to the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<FullOfferModel.OfferColorsModel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(FullOfferModel.OfferColorsModel)"

    /**
     * Consumes exactly one JSON object from the reader; a null or non-integer field value ends the
     * read with an exception instead of producing a model.
     */
    override fun fromJson(reader: JsonReader): FullOfferModel.OfferColorsModel {
        // Zero is only a placeholder for absent keys: when a field's mask bit stays set, the
        // constructor ignores the passed value and applies that parameter's default, so this 0
        // never reaches the model for a missing key.
        var primaryColor: Int? = 0
        var primaryLightColor: Int? = 0
        var primaryDarkColor: Int? = 0
        var accentColor: Int? = 0
        var accentDarkColor: Int? = 0
        var backgroundLightColor: Int? = 0
        var primaryTextColor: Int? = 0
        var secondaryTextColor: Int? = 0
        var selectedButtonColor: Int? = 0
        var unselectedButtonColor: Int? = 0
        var barColor: Int? = 0
        var iconsColor: Int? = 0
        var dividerColor: Int? = 0
        var splashTextColor: Int? = 0
        var splashSubtitleColor: Int? = 0
        var splashBackgroundColor: Int? = 0
        // Starts with all 32 bits set, and reading field n clears bit n; afterwards, any low bit
        // still set marks a key that was absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of a matching name in options, or -1 for any other
            // name, which the last branch skips.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws instead of falling back to the default, so an
                    // absent key and a null value are treated differently. A repeated key is read
                    // again and the later value wins, while its bit is simply cleared a second
                    // time.
                    primaryColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("primaryColor", "primaryColor", reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    primaryLightColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("primaryLightColor", "primaryLightColor", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    primaryDarkColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("primaryDarkColor", "primaryDarkColor", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    accentColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("accentColor", "accentColor", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    accentDarkColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("accentDarkColor", "accentDarkColor", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    backgroundLightColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("backgroundLightColor", "backgroundLightColor",
                            reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    primaryTextColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("primaryTextColor", "primaryTextColor", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    secondaryTextColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("secondaryTextColor", "secondaryTextColor", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    selectedButtonColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("selectedButtonColor", "selectedButtonColor", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    unselectedButtonColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("unselectedButtonColor", "unselectedButtonColor",
                            reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    barColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("barColor", "barColor", reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    iconsColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("iconsColor", "iconsColor", reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    dividerColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("dividerColor", "dividerColor", reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    splashTextColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("splashTextColor", "splashTextColor", reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                14 -> {
                    splashSubtitleColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("splashSubtitleColor", "splashSubtitleColor", reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                15 -> {
                    splashBackgroundColor = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("splashBackgroundColor", "splashBackgroundColor",
                            reader)
                    mask0 = mask0 and 0x00008000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including any nested objects or arrays,
                    // so an unknown key leaves the reader positioned at the next name.
                    reader.skipValue()
                }
            }
        }
        // The reader must move past the closing brace before the model is built, so the caller's
        // reader continues after this object.
        reader.endObject()
        // With all sixteen keys present, the low 16 bits are cleared and mask0 equals 0xffff0000,
        // so the plain constructor runs without reflection and none of the non-null assertions can
        // fail. For example, JSON holding only primaryColor and barColor leaves -1 with bits 0 and
        // 10 cleared, which is 0xfffffbfe, and falls through to the reflective path.
        if (mask0 == 0xffff0000.toInt()) {
            // All parameters with defaults are set
            return FullOfferModel.OfferColorsModel(
                    primaryColor = primaryColor!!,
                    primaryLightColor = primaryLightColor!!,
                    primaryDarkColor = primaryDarkColor!!,
                    accentColor = accentColor!!,
                    accentDarkColor = accentDarkColor!!,
                    backgroundLightColor = backgroundLightColor!!,
                    primaryTextColor = primaryTextColor!!,
                    secondaryTextColor = secondaryTextColor!!,
                    selectedButtonColor = selectedButtonColor!!,
                    unselectedButtonColor = unselectedButtonColor!!,
                    barColor = barColor!!,
                    iconsColor = iconsColor!!,
                    dividerColor = dividerColor!!,
                    splashTextColor = splashTextColor!!,
                    splashSubtitleColor = splashSubtitleColor!!,
                    splashBackgroundColor = splashBackgroundColor!!
            )
        }
        // The looked-up signature has sixteen primitive ints for the fields, one more int for the
        // mask, and the marker type that Kotlin default-argument constructors take last. The
        // result is stored in constructorRef so later reads with missing keys reuse it.
        val localConstructor: Constructor<FullOfferModel.OfferColorsModel> =
                this.constructorRef ?:
                FullOfferModel.OfferColorsModel::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // Arguments follow the declared parameter order. Then comes mask0, which tells the
        // constructor which parameters to default, and finally null for the marker. Reflection
        // unboxes each Int local into its int parameter.
        return localConstructor.newInstance(
                primaryColor,
                primaryLightColor,
                primaryDarkColor,
                accentColor,
                accentDarkColor,
                backgroundLightColor,
                primaryTextColor,
                secondaryTextColor,
                selectedButtonColor,
                unselectedButtonColor,
                barColor,
                iconsColor,
                dividerColor,
                splashTextColor,
                splashSubtitleColor,
                splashBackgroundColor,
                mask0,
                null
        )
    }

    /**
     * Following Moshi's convention, a null model is rejected here unless the adapter is wrapped
     * with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: FullOfferModel.OfferColorsModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written unconditionally, defaults included, in the same order as the
        // options table. Reading this output back with fromJson therefore always clears all
        // sixteen bits and takes the direct-constructor path.
        writer.beginObject()
        writer.name("primaryColor")
        intAdapter.toJson(writer, value_.primaryColor)
        writer.name("primaryLightColor")
        intAdapter.toJson(writer, value_.primaryLightColor)
        writer.name("primaryDarkColor")
        intAdapter.toJson(writer, value_.primaryDarkColor)
        writer.name("accentColor")
        intAdapter.toJson(writer, value_.accentColor)
        writer.name("accentDarkColor")
        intAdapter.toJson(writer, value_.accentDarkColor)
        writer.name("backgroundLightColor")
        intAdapter.toJson(writer, value_.backgroundLightColor)
        writer.name("primaryTextColor")
        intAdapter.toJson(writer, value_.primaryTextColor)
        writer.name("secondaryTextColor")
        intAdapter.toJson(writer, value_.secondaryTextColor)
        writer.name("selectedButtonColor")
        intAdapter.toJson(writer, value_.selectedButtonColor)
        writer.name("unselectedButtonColor")
        intAdapter.toJson(writer, value_.unselectedButtonColor)
        writer.name("barColor")
        intAdapter.toJson(writer, value_.barColor)
        writer.name("iconsColor")
        intAdapter.toJson(writer, value_.iconsColor)
        writer.name("dividerColor")
        intAdapter.toJson(writer, value_.dividerColor)
        writer.name("splashTextColor")
        intAdapter.toJson(writer, value_.splashTextColor)
        writer.name("splashSubtitleColor")
        intAdapter.toJson(writer, value_.splashSubtitleColor)
        writer.name("splashBackgroundColor")
        intAdapter.toJson(writer, value_.splashBackgroundColor)
        writer.endObject()
    }
}
