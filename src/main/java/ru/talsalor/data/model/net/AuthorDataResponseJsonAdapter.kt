/*
 * Converts AuthorDataResponse to and from a JSON object with two optional string fields, "email"
 * and "name". Keys are matched by position in a prebuilt options table, and any other key is
 * skipped.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AuthorDataResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AuthorDataResponse>() {
    /**
     * The order here is the contract with fromJson: selectName returns 0 for "email" and 1 for
     * "name", and the when branches below depend on those indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email", "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "email")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("AuthorDataResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AuthorDataResponse {
        var email: String? = null
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one. A key that never
            // appears leaves its variable null.
            when (reader.selectName(options)) {
                0 -> email = nullableStringAdapter.fromJson(reader)
                1 -> name = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both defaults are null, so the constructor is called directly.
        return AuthorDataResponse(email = email, name = name)
    }

    override fun toJson(writer: JsonWriter, value_: AuthorDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both names are always written. Whether a null value shows up as null or is dropped
        // depends on the writer's serializeNulls setting.
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
