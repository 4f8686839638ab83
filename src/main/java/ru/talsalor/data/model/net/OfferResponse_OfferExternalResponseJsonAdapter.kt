/*
 * Converts one JSON object with domain, enabled, key, secret and type into an
 * OfferResponse.OfferExternalResponse, and back. fromJson records each key it reads by clearing a
 * bit in a mask. When all five keys are present, it calls the constructor directly. Otherwise it
 * uses the cached reflective defaults constructor, so missing keys take their declared defaults.
 * All five values are non-null, so an explicit JSON null for any of them throws, while an absent
 * key does not.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class OfferResponse_OfferExternalResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OfferResponse.OfferExternalResponse>() {
  /**
   * The positions in this list are the indices that selectName returns, matching branches 0 to 4
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("domain", "enabled", "key",
      "secret", "type")

  /**
   * This single String adapter serves domain, key, secret and type.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "domain")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "enabled")

  /**
   * The constructor is looked up on the first incomplete object, stored here and reused; the
   * volatile field makes the stored reference visible across threads.
   */
  @Volatile
  private var constructorRef: Constructor<OfferResponse.OfferExternalResponse>? = null

  /**
   * 57 is the exact length: 21 characters for the prefix, 35 for the class name and 1 for ')'.
   */
  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("OfferResponse.OfferExternalResponse").append(')') }

  override fun fromJson(reader: JsonReader): OfferResponse.OfferExternalResponse {
    var domain: String? = null
    var enabled: Boolean? = false
    var key: String? = null
    var secret: String? = null
    var type: String? = null
    // Bits 0 to 4 stand for domain, enabled, key, secret and type in that order; every bit starts
    // set and is cleared when its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // domain
          domain = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("domain", "domain",
              reader)
          // A repeated key is read again and replaces the earlier value; the bit is simply cleared
          // again.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // enabled
          enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
              "enabled", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // key
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // secret
          secret = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("secret",
              "secret", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // type
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 has only the low five bits cleared, so the direct constructor runs only when all
    // five keys appeared.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return OfferResponse.OfferExternalResponse(
        domain = domain as String,
        enabled = enabled as Boolean,
        key = key as String,
        secret = secret as String,
        type = type as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OfferResponse.OfferExternalResponse> = this.constructorRef ?:
          OfferResponse.OfferExternalResponse::class.java.getDeclaredConstructor(String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The parameter types must follow the constructor's own order, with the Int mask and the
          // marker appended, or the lookup fails.
          this.constructorRef = it }
      // Example: {"domain": "a", "enabled": true} gives mask0 0xfffffffc, so key, secret and type
      // are passed as null with bits 2, 3 and 4 set, and the constructor substitutes their
      // defaults.
      return localConstructor.newInstance(
        domain,
        enabled,
        key,
        secret,
        type,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: OfferResponse.OfferExternalResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are always written in this fixed order, whatever order they had when read.
    writer.beginObject()
    writer.name("domain")
    stringAdapter.toJson(writer, value_.domain)
    writer.name("enabled")
    booleanAdapter.toJson(writer, value_.enabled)
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("secret")
    stringAdapter.toJson(writer, value_.secret)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
