/*
 * Converts FeatureModel to and from a JSON object with the keys featureId, featureKey and enabled,
 * using one Moshi adapter per field type. Reading records which keys appeared in a bit mask, then
 * builds the model either through the plain constructor or through the Kotlin defaults
 * constructor, which is looked up by reflection once and cached. Writing emits all three keys in a
 * fixed order.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FeatureModelJsonAdapter(moshi: Moshi) : JsonAdapter<FeatureModel>() {
  /**
   * selectName returns the position of a matched name in this list, so indexes 0, 1 and 2 must
   * line up with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("featureId", "featureKey", "enabled")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "featureId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "featureKey")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "enabled")

  @Volatile
  private var constructorRef: Constructor<FeatureModel>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("FeatureModel").append(')')
    }

  override fun fromJson(reader: JsonReader): FeatureModel {
    // Every bit starts set. Reading a key clears its bit: bit 0 for featureId, bit 1 for
    // featureKey and bit 2 for enabled. A bit still set tells the defaults constructor to use that
    // parameter's default.
    var mask0 = -1
    var featureId: Int? = 0
    var featureKey: String? = null
    var enabled: Boolean? = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null fails here with an exception naming the field, so null never reaches the
          // constructor.
          featureId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("featureId",
              "featureId", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          featureKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("featureKey",
              "featureKey", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
              "enabled", reader)
          mask0 = mask0 and 4.inv()
        }
      }
    }
    reader.endObject()
    // This is true only when all three keys were read. For example, JSON with only featureKey
    // leaves mask0 = ~2, so bits 0 and 2 stay set and featureId and enabled take FeatureModel's
    // defaults.
    if (mask0 == 7.inv()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FeatureModel(featureId!!, featureKey!!, enabled!!)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FeatureModel> = this.constructorRef ?:
          FeatureModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments follow the signature above: the three values, then the mask, then null for
      // the marker parameter.
      return localConstructor.newInstance(featureId, featureKey, enabled, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: FeatureModel?) {
    if (value_ == null) {
      // Null input is rejected, so callers that need to write null must wrap this adapter with
      // nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("featureId")
    intAdapter.toJson(writer, value_.featureId)
    writer.name("featureKey")
    stringAdapter.toJson(writer, value_.featureKey)
    writer.name("enabled")
    booleanAdapter.toJson(writer, value_.enabled)
    writer.endObject()
  }
}
