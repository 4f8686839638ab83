/*
 * Maps FeatureResponse to and from a JSON object keyed by feature_id, feature_key and enabled.
 * fromJson walks the object once, filling locals and clearing one mask bit for each key it finds.
 * After endObject, the mask decides between the plain constructor and a reflective one that
 * applies the class defaults to absent keys. toJson writes all three keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FeatureResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FeatureResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("feature_id", "feature_key",
      "enabled")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "feature_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "feature_key")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "enabled")

  @Volatile
  private var constructorRef: Constructor<FeatureResponse>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("FeatureResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): FeatureResponse {
    var feature_id: Int? = 0
    var feature_key: String? = null
    var enabled: Boolean? = false
    // Bits 0, 1 and 2 track feature_id, feature_key and enabled; each starts set and is cleared
    // when its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Null is refused for all three fields, so a null value throws instead of taking the
          // default.
          feature_id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("feature_id",
              "feature_id", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          feature_key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("feature_key",
              "feature_key", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled", "enabled",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When all three keys are read, the mask is -1 & ~7 = 0xfffffff8.
    if (mask0 == 0xfffffff8.toInt()) {
      return FeatureResponse(
          feature_id = feature_id!!,
          feature_key = feature_key!!,
          enabled = enabled!!
      )
    } else {
      // If only enabled is present, the mask is -1 & ~4 = 0xfffffffb, so the defaults constructor
      // makes feature_id -1 and feature_key an empty string; the 0 and null placeholders in the
      // locals are ignored for those slots.
      val localConstructor: Constructor<FeatureResponse> = this.constructorRef ?:
          FeatureResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          feature_id,
          feature_key,
          enabled,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: FeatureResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("feature_id")
    intAdapter.toJson(writer, value_.feature_id)
    writer.name("feature_key")
    stringAdapter.toJson(writer, value_.feature_key)
    writer.name("enabled")
    booleanAdapter.toJson(writer, value_.enabled)
    writer.endObject()
  }
}
