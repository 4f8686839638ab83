/*
 * Converts JSON objects to and from BannerDataResponse using Moshi, with one delegate adapter per
 * value type shared across fields. fromJson matches each key against a fixed name table, reads its
 * value through the matching delegate, and records in a bitmask which of the eight properties
 * appeared. When every property is present it calls the primary constructor. Otherwise it passes
 * the mask to the synthetic defaults constructor, which is found by reflection and cached. toJson
 * always writes all eight keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class BannerDataResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BannerDataResponse>() {
  /**
   * The order of these names matters: selectName returns the matched name's index here, and the
   * when branches in fromJson rely on these positions (0 is id, 7 is target_subtype).
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "images", "color",
      "weight", "url", "target_type", "target_subtype")

  /**
   * Serves both id and weight, and stringAdapter below serves all five string properties.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val listOfImageDataResponseAdapter: JsonAdapter<List<ImageDataResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ImageDataResponse::class.java),
      emptySet(), "images")

  /**
   * Filled on the first decode that lacks a key and reused after that; Volatile makes a value
   * stored by one thread visible to the others.
   */
  @Volatile
  private var constructorRef: Constructor<BannerDataResponse>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("BannerDataResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): BannerDataResponse {
    var id: Int? = 0
    var name: String? = null
    var images: List<ImageDataResponse>? = null
    var color: String? = null
    var weight: Int? = 0
    var url: String? = null
    var targetType: String? = null
    var targetSubtype: String? = null
    // Starts with all 32 bits set, and each key read clears its own bit (1 shl index), so a low
    // bit that is still set marks an absent property.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null throws here instead of falling back to a default; only an absent key leads
          // to the default.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
              // If a key appears twice, the later value wins and clearing the bit again changes
              // nothing.
              mask = mask and (0xffffffff - 1).toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
              mask = mask and (0xffffffff - 2).toInt()
        }
        2 -> {
          images = listOfImageDataResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images",
              "images", reader)
              mask = mask and (0xffffffff - 4).toInt()
        }
        3 -> {
          color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("color", "color", reader)
              mask = mask and (0xffffffff - 8).toInt()
        }
        4 -> {
          weight = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("weight", "weight", reader)
              mask = mask and (0xffffffff - 16).toInt()
        }
        5 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
              mask = mask and (0xffffffff - 32).toInt()
        }
        6 -> {
          targetType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("target_type",
              "target_type", reader)
              mask = mask and (0xffffffff - 64).toInt()
        }
        7 -> {
          targetSubtype = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("target_subtype",
              "target_subtype", reader)
              mask = mask and (0xffffffff - 128).toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // True only when all eight low bits are cleared. For example, JSON holding just id and name
    // leaves the mask at 0xfffffffc, so the reflective branch runs.
    if (mask == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return BannerDataResponse(
          id = id!!,
          name = name!!,
          images = images!!,
          color = color!!,
          weight = weight!!,
          url = url!!,
          target_type = targetType!!,
          target_subtype = targetSubtype!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<BannerDataResponse> = this.constructorRef ?:
          BannerDataResponse::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
              List::class.java, String::class.java, Int::class.java, String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the synthetic constructor which arguments to replace with their declared
      // defaults. For an absent id or weight, the placeholder 0 is passed in and replaced.
      return localConstructor.newInstance(
          id,
          name,
          images,
          color,
          weight,
          url,
          targetType,
          targetSubtype,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Null input throws, so callers that need to write null must wrap the adapter with nullSafe().
   * Because every key is written, reading the output back with fromJson takes the direct
   * constructor path.
   */
  override fun toJson(writer: JsonWriter, value_: BannerDataResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("images")
    listOfImageDataResponseAdapter.toJson(writer, value_.images)
    writer.name("color")
    stringAdapter.toJson(writer, value_.color)
    writer.name("weight")
    intAdapter.toJson(writer, value_.weight)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("target_type")
    stringAdapter.toJson(writer, value_.target_type)
    writer.name("target_subtype")
    stringAdapter.toJson(writer, value_.target_subtype)
    writer.endObject()
  }
}
