/*
 * Converts between JSON objects and BookmarkDataResponse values for Moshi. fromJson reads each
 * name once and matches it to an index in options. It parses the value with a delegate adapter
 * built in the constructor and clears that field's bit in mask0. After the object closes, the mask
 * decides between a direct constructor call and a reflective call whose Constructor is cached in
 * constructorRef. toJson writes the four fields back in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BookmarkDataResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BookmarkDataResponse>() {
    /**
     * The index of each name here is what selectName returns, so this order must match the when
     * branches in fromJson: "id" gives 0, "created_at" gives 3, and any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "item_id",
        "position",
        "created_at"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "item_id")

    private val nullableBookElementPositionDataResponseAdapter:
            JsonAdapter<BookElementPositionDataResponse?> =
        moshi.adapter(BookElementPositionDataResponse::class.java, emptySet(), "position")

    /**
     * Filled on the first fromJson call that lacks a field, then reused. Volatile so that a
     * constructor stored by one thread is seen by others; threads racing on the first lookup each
     * get an equivalent Constructor.
     */
    @Volatile
    private var constructorRef: Constructor<BookmarkDataResponse>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("BookmarkDataResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): BookmarkDataResponse {
        var id: Int? = 0
        var item_id: String? = null
        var position: BookElementPositionDataResponse? = null
        var created_at: String? = null
        // Starts at -1, with every bit set. Bits 0 to 3 stand for id, item_id, position and
        // created_at and are cleared as each is read. Example: reading only id and item_id leaves
        // 0xfffffffc.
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
                    id = intAdapter.fromJson(reader)
                    // An explicit JSON null for a required field fails at once through
                    // Util.unexpectedNull. A key that is missing altogether is not an error here
                    // and is left to the mask.
                    if (id == null) {
                        throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader
                        )
                    }
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    item_id = stringAdapter.fromJson(reader)
                    if (item_id == null) {
                        throw Util.unexpectedNull(
                            "item_id",
                            "item_id",
                            reader
                        )
                    }
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    // position accepts null, so a JSON null is stored and still clears bit 4. The
                    // constructor then gets null rather than any default.
                    position = nullableBookElementPositionDataResponseAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    created_at = stringAdapter.fromJson(reader)
                    if (created_at == null) {
                        throw Util.unexpectedNull(
                            "created_at",
                            "created_at",
                            reader
                        )
                    }
                    mask0 = mask0 and 8.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 is -1 with the four low bits cleared, which happens only when every field
        // appeared. Any missing field leaves its bit set and sends control to the reflective
        // branch.
        if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return BookmarkDataResponse(
                id = id as Int,
                item_id = item_id as String,
                position = position,
                created_at = created_at as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<BookmarkDataResponse> =
                this.constructorRef ?: BookmarkDataResponse::class.java.getDeclaredConstructor(
                    Int::class.java,
                    String::class.java,
                    BookElementPositionDataResponse::class.java,
                    String::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // mask0 tells Kotlin's defaults constructor which parameters to replace with their
            // declared defaults. The trailing null fills the marker parameter that only sets this
            // constructor's signature apart.
            return localConstructor.newInstance(
                id,
                item_id,
                position,
                created_at,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BookmarkDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("item_id")
        stringAdapter.toJson(writer, value_.item_id)
        writer.name("position")
        // A null position goes through the nullable adapter. Whether the name is then written with
        // null or dropped depends on the writer's serializeNulls setting.
        nullableBookElementPositionDataResponseAdapter.toJson(writer, value_.position)
        writer.name("created_at")
        stringAdapter.toJson(writer, value_.created_at)
        writer.endObject()
    }
}
