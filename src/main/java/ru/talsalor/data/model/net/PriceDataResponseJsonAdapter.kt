/*
 * Reads and writes PriceDataResponse as a JSON object with in_app_id, price_tier and
 * reference_price, all non-nullable. fromJson tracks present keys in a bit mask and rejects JSON
 * nulls. It then calls either the plain constructor or the cached reflective defaults constructor.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PriceDataResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PriceDataResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("in_app_id", "price_tier",
      "reference_price")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "in_app_id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "price_tier")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "reference_price")

  @Volatile
  private var constructorRef: Constructor<PriceDataResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PriceDataResponse").append(')') }

  override fun fromJson(reader: JsonReader): PriceDataResponse {
      var in_app_id: String? = null
      // These start as primitive placeholders rather than null because the defaults constructor
      // takes int and double parameters, which cannot receive null through newInstance.
      var price_tier: Int? = 0
      var reference_price: Double? = 0.0
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
          0 -> {
              // A JSON null here throws the JsonDataException from unexpectedNull instead of
              // falling back to the default "".
              in_app_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("in_app_id",
                  "in_app_id", reader)
              mask0 = mask0 and 0xfffffffe.toInt()
          }
          1 -> {
              price_tier = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("price_tier",
                  "price_tier", reader)
              mask0 = mask0 and 0xfffffffd.toInt()
          }
          2 -> {
              reference_price = doubleAdapter.fromJson(reader) ?:
                  throw Util.unexpectedNull("reference_price", "reference_price", reader)
              mask0 = mask0 and 0xfffffffb.toInt()
          }
          -1 -> {
              // Unrecognised keys are skipped along with their values.
              reader.skipName()
              reader.skipValue()
          }
          }
      }
      reader.endObject()
      // When all three keys are read, bits 0 to 2 are cleared, leaving 0xfffffff8. At that point
      // every local is non-null, which the !! below relies on.
      if (mask0 == 0xfffffff8.toInt()) {
          return PriceDataResponse(
              in_app_id = in_app_id!!,
              price_tier = price_tier!!,
              reference_price = reference_price!!
          )
      }
      // This is looked up once and cached. The last two parameters are the mask and Kotlin's
      // default-arguments marker.
      val localConstructor: Constructor<PriceDataResponse> = this.constructorRef ?:
          PriceDataResponse::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For {"price_tier":3} the mask is 0xfffffffd, so in_app_id becomes "" and reference_price
      // becomes 0.0, while price_tier is 3.
      return localConstructor.newInstance(
          in_app_id,
          price_tier,
          reference_price,
          mask0,
          null
      )
  }

  override fun toJson(writer: JsonWriter, value_: PriceDataResponse?) {
      // Writing a null value throws, so wrap the adapter with nullSafe() when nulls are possible.
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("in_app_id")
      stringAdapter.toJson(writer, value_.in_app_id)
      writer.name("price_tier")
      intAdapter.toJson(writer, value_.price_tier)
      writer.name("reference_price")
      doubleAdapter.toJson(writer, value_.reference_price)
      writer.endObject()
  }
}
