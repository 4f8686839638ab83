/*
 * Converts SpineDataResponse to and from JSON with Moshi. fromJson skips unknown keys and reads
 * path, name and level through shared adapters, clearing bits 0 to 2 of mask0 as each appears. If
 * all three appeared it calls the constructor directly. Otherwise it passes the mask to the Kotlin
 * defaults constructor, so missing properties get their defaults.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SpineDataResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SpineDataResponse>() {

    /**
     * This index order (path, name, level) must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "path",
            "name",
            "level")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(kotlin.String::class.java,
            emptySet(), "path")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(kotlin.Int::class.java, emptySet(),
            "level")

    /**
     * Filled on the first object that lacks a key and reused afterwards.
     */
    @Volatile
    private var constructorRef: Constructor<SpineDataResponse>? = null

    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("SpineDataResponse").append(')')
            }

    override fun fromJson(reader: JsonReader): SpineDataResponse {
        var path: String? = null
        var name: String? = null
        var level: Int? = 0
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    path = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("path", "path", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // A JSON null here throws instead of yielding the default 0; null for path or
                    // name throws the same way.
                    level = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("level", "level", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 has exactly bits 0..2 cleared. For example, an object with only path and
        // level leaves bit 1 set, giving 0xfffffffa, so name defaults to an empty string.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return SpineDataResponse(
                    path = path as String,
                    name = name as String,
                    level = level as Int)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SpineDataResponse> = this.constructorRef ?:
                    SpineDataResponse::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // When level is absent the local 0 is passed, but the set bit makes the constructor
            // use the declared default, which here is also 0.
            return localConstructor.newInstance(path, name, level,
                    mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: SpineDataResponse?) {
        // Null input throws; any non-null value always writes all three keys.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("path")
        stringAdapter.toJson(writer, value_.path)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("level")
        intAdapter.toJson(writer, value_.level)
        writer.endObject()
    }
}
