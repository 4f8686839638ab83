/*
 * Converts ShowContentPushModel to and from JSON with Moshi. fromJson reads object keys in any
 * order and matches each against options by index. It hands values to the shared string and int
 * adapters and clears one bit of mask0 for each key it finds. When all seven keys were seen it
 * calls the normal constructor; otherwise it calls the Kotlin defaults constructor with the mask,
 * so missing keys keep their declared defaults. toJson writes all seven keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ShowContentPushModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShowContentPushModel>() {

    /**
     * The key order here fixes the indices returned by selectName, and the when branches in
     * fromJson rely on them, so reordering this list breaks the mapping.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "push_type",
            "content_type",
            "content_id",
            "content_url",
            "title",
            "message",
            "image_url")

    /**
     * Shared by all six String properties, for both reading and writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(kotlin.String::class.java, emptySet(),
            "pushType")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(kotlin.Int::class.java, emptySet(),
            "contentId")

    @Volatile
    private var constructorRef: Constructor<ShowContentPushModel>? = null

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("ShowContentPushModel").append(')')
            }

    override fun fromJson(reader: JsonReader): ShowContentPushModel {
        var pushType: String? = null
        var contentType: String? = null
        // Starts at 0 rather than the declared -1. When content_id is absent this value is still
        // passed but ignored, because bit 2 of mask0 stays set.
        var contentId: Int? = 0
        var contentUrl: String? = null
        var title: String? = null
        var message: String? = null
        var imageUrl: String? = null
        // All bits set means every parameter is still missing. Each key found clears its own bit,
        // from bit 0 for push_type up to bit 6 for image_url.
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
                    // A JSON null for a known key throws through Util.unexpectedNull rather than
                    // falling back to the default; the same holds for every branch below.
                    pushType = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("pushType", "push_type", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    contentType = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("contentType", "content_type", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    contentId = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("contentId", "content_id", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    contentUrl = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("contentUrl", "content_url", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    title = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("title", "title", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    message = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("message", "message", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    imageUrl = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("imageUrl", "image_url", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // Only bits 0..6 are ever cleared, so 0xffffff80 means all seven keys were read. For
        // example, if only content_id is missing, mask0 is 0xffffff84 and the else branch runs.
        if (mask0 == 0xffffff80.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ShowContentPushModel(
                    pushType = pushType as String,
                    contentType = contentType as String,
                    contentId = contentId as Int,
                    contentUrl = contentUrl as String,
                    title = title as String,
                    message = message as String,
                    imageUrl = imageUrl as String)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ShowContentPushModel> = this.constructorRef ?:
                    ShowContentPushModel::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Arguments follow the declared parameter order, then the mask and a null marker. The
            // constructor substitutes the default for each set bit, giving contentId -1 in the
            // example above.
            return localConstructor.newInstance(pushType, contentType, contentId,
                    contentUrl, title, message, imageUrl,
                    mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ShowContentPushModel?) {
        // Null values are rejected here; callers that want null output must wrap this adapter with
        // nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("push_type")
        stringAdapter.toJson(writer, value_.pushType)
        writer.name("content_type")
        stringAdapter.toJson(writer, value_.contentType)
        writer.name("content_id")
        intAdapter.toJson(writer, value_.contentId)
        writer.name("content_url")
        stringAdapter.toJson(writer, value_.contentUrl)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("image_url")
        stringAdapter.toJson(writer, value_.imageUrl)
        writer.endObject()
    }
}
