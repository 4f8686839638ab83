/*
 * Hand-written Moshi adapter that reads and writes BadgeDataResponse as a JSON object with keys
 * id, name and images. Reading tracks which keys appeared in a bit mask. When all three keys
 * appear, the primary constructor is called. Otherwise a reflectively found defaults constructor
 * fills in the missing fields. Writing always emits all three keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for [BadgeDataResponse]. When some fields are absent from the JSON, the instance is built
 * through the defaults constructor so the missing fields get their default values.
 */
class BadgeDataResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BadgeDataResponse>() {
  /**
   * selectName returns the index into this list (0 id, 1 name, 2 images), or -1 for any other
   * name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "images")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val listOfImageDataResponseAdapter: JsonAdapter<List<ImageDataResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ImageDataResponse::class.java),
      emptySet(), "images")

  /**
   * The constructor is looked up lazily and cached. Two threads racing here only repeat the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<BadgeDataResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("BadgeDataResponse").append(')') }

  override fun fromJson(reader: JsonReader): BadgeDataResponse {
    // When id is absent, this 0 is passed but ignored, because its mask bit stays set.
    var id: Int? = 0
    var name: String? = null
    var images: List<ImageDataResponse>? = null
    // All bits start set, and each field read clears its own bit (1, 2, 4). A bit still set tells
    // the defaults constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws instead of falling back to the default.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          images = listOfImageDataResponseAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("images", "images", reader)
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three fields were present: call the primary constructor directly.
    if (mask0 == 0xfffffff8.toInt()) {
      return BadgeDataResponse(
        id = id as Int,
        name = name as String,
        images = images as List<ImageDataResponse>
      )
    } else {
      // The parameters are the three fields, then the Int mask, then the marker type; null is
      // passed for the marker.
      val constructor = constructorRef ?:
          BadgeDataResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      return constructor.newInstance(id, name, images, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: BadgeDataResponse?) {
    if (value == null) {
      // Nullable values must go through nullSafe(), which handles null before this adapter runs.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("images")
    listOfImageDataResponseAdapter.toJson(writer, value.images)
    writer.endObject()
  }
}
