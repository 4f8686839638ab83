/*
 * Moshi adapter that reads and writes a BookElementPositionDataResponse as a JSON object with nine
 * named fields. fromJson walks the object once. It matches each name against the options table by
 * index, decodes the value with one of three shared adapters and clears one mask bit per field
 * seen. The final mask then picks either the plain constructor or a cached reflective
 * default-arguments constructor. toJson writes every field back in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BookElementPositionDataResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<BookElementPositionDataResponse>() {
    /**
     * The order here fixes the indices that selectName returns. Index n in fromJson is the nth
     * name, and that field owns mask bit 1 shl n, from chapterIndex at 0x1 to endOffset at 0x100.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "chapterIndex", "chapterName", "chapterPercent", "totalPercent", "startXPath",
        "cfi", "startOffset", "endXPath", "endOffset"
    )

    /**
     * One Int adapter is shared by chapterIndex, startOffset and endOffset.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "chapterIndex")

    /**
     * One String adapter is shared by chapterName, startXPath, cfi and endXPath.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "chapterName")

    /**
     * One Double adapter is shared by chapterPercent and totalPercent.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "chapterPercent")

    /**
     * Holds the reflective constructor after its first lookup, so later partial objects skip
     * getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<BookElementPositionDataResponse>? = null

    override fun toString(): String = buildString(53) {
        append("GeneratedJsonAdapter(").append("BookElementPositionDataResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): BookElementPositionDataResponse {
        // These starting values never reach the object for an absent field, because the
        // default-arguments constructor ignores any argument whose mask bit is still set and uses
        // the declared default instead.
        var chapterIndex: Int? = 0

        var chapterName: String? = null

        var chapterPercent: Double? = 0.0

        var totalPercent: Double? = 0.0

        var startXPath: String? = null

        var cfi: String? = null

        var startOffset: Int? = 0

        var endXPath: String? = null

        var endOffset: Int? = 0
        // The value -1 has all 32 bits set, so a bit that is still set after the loop marks a
        // field that never appeared.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the field's index in options, or -1 for a name that is not
            // listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra JSON fields do
                    // not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null throws the JsonDataException built by
                    // Util.unexpectedNull instead of falling back to a default. A repeated key
                    // overwrites the earlier value and clears the same bit again.
                    chapterIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "chapterIndex", "chapterIndex", reader
                    )
                    mask = mask and 0x1.inv()
                }

                1 -> {
                    chapterName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "chapterName", "chapterName", reader
                    )
                    mask = mask and 0x2.inv()
                }

                2 -> {
                    chapterPercent = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "chapterPercent", "chapterPercent", reader
                    )
                    mask = mask and 0x4.inv()
                }

                3 -> {
                    totalPercent = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "totalPercent", "totalPercent", reader
                    )
                    mask = mask and 0x8.inv()
                }

                4 -> {
                    startXPath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "startXPath", "startXPath", reader
                    )
                    mask = mask and 0x10.inv()
                }

                5 -> {
                    cfi = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "cfi", "cfi", reader
                    )
                    mask = mask and 0x20.inv()
                }

                6 -> {
                    startOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "startOffset", "startOffset", reader
                    )
                    mask = mask and 0x40.inv()
                }

                7 -> {
                    endXPath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "endXPath", "endXPath", reader
                    )
                    mask = mask and 0x80.inv()
                }

                8 -> {
                    endOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "endOffset", "endOffset", reader
                    )
                    mask = mask and 0x100.inv()
                }
            }
        }
        reader.endObject()
        // When all nine bits are cleared, the mask is exactly 0xfffffe00 (~0x1FF) and every local
        // holds a decoded non-null value. For example, if only chapterIndex and cfi arrive, the
        // mask is -1 and ~0x1 and ~0x20 = 0xffffffde, which fails this test and takes the
        // reflective branch.
        return if (mask == 0xfffffe00.toInt()) {

            @Suppress("UNCHECKED_CAST")

            BookElementPositionDataResponse(
                chapterIndex!!, chapterName!!, chapterPercent!!, totalPercent!!,
                startXPath!!, cfi!!, startOffset!!, endXPath!!, endOffset!!
            )
        } else {
            // The synthetic constructor takes the nine properties, then the mask Int, then a
            // DefaultConstructorMarker. Concurrent first calls may each do the lookup, and
            // whichever writes last is kept.
            val localConstructor: Constructor<BookElementPositionDataResponse> = constructorRef ?:
            BookElementPositionDataResponse::class.java.getDeclaredConstructor(
                Int::class.java,
                String::class.java,
                Double::class.java,
                Double::class.java,
                String::class.java,
                String::class.java,
                Int::class.java,
                String::class.java,
                Int::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // Passing mask tells the constructor which parameters use their declared defaults, and
            // null fills the marker slot.
            localConstructor.newInstance(
                chapterIndex,
                chapterName,
                chapterPercent,
                totalPercent,
                startXPath,
                cfi,
                startOffset,
                endXPath,
                endOffset,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BookElementPositionDataResponse?) {
        // A null value is refused here; a null-tolerant adapter comes from wrapping this one with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All nine keys are always written, in the same order as options, including fields that
        // came from defaults.
        writer.beginObject()
        writer.name("chapterIndex")
        intAdapter.toJson(writer, value_.chapterIndex)
        writer.name("chapterName")
        stringAdapter.toJson(writer, value_.chapterName)
        writer.name("chapterPercent")
        doubleAdapter.toJson(writer, value_.chapterPercent)
        writer.name("totalPercent")
        doubleAdapter.toJson(writer, value_.totalPercent)
        writer.name("startXPath")
        stringAdapter.toJson(writer, value_.startXPath)
        writer.name("cfi")
        stringAdapter.toJson(writer, value_.cfi)
        writer.name("startOffset")
        intAdapter.toJson(writer, value_.startOffset)
        writer.name("endXPath")
        stringAdapter.toJson(writer, value_.endXPath)
        writer.name("endOffset")
        intAdapter.toJson(writer, value_.endOffset)
        writer.endObject()
    }
}
