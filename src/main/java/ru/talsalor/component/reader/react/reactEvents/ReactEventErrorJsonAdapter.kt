/*
 * Reads and writes ReactEventError as a JSON object with the keys code and message, using Moshi's
 * Int and String adapters. fromJson tracks which keys are present in a bitmask and builds the
 * object directly when both appear. Otherwise it uses Kotlin's defaults constructor, found by
 * reflection and cached. Unknown keys are skipped, and an explicit null for either key throws.
 */
package ru.talsalor.component.reader.react.reactEvents

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter для [ReactEventError].
 */
class ReactEventErrorJsonAdapter(moshi: Moshi) : JsonAdapter<ReactEventError>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message")

    /**
     * Looked up on the first call that needs defaults and reused on later calls.
     */
    @Volatile
    private var constructorRef: Constructor<ReactEventError>? = null

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "message")

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("ReactEventError").append(')') }

    override fun fromJson(reader: JsonReader): ReactEventError {
        var code: Int? = 0
        var message: String? = null
        // Bit 0 stands for code and bit 1 for message; each read clears its bit, so 0xfffffffc
        // means both keys were present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // code
                    code = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("code", "code", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // message
                    message = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("message", "message", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: the JSON {"message":"x"} leaves mask0 at 0xfffffffe. Bit 0 makes the defaults
        // constructor give code its default 0, while message comes from the JSON.
        return if (mask0 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            ReactEventError(
                code = code!!,
                message = message!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            (this.constructorRef ?:
                    ReactEventError::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }).newInstance(
                    code, message, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ReactEventError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Both keys are always written, code first, even when they hold their default values.
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
