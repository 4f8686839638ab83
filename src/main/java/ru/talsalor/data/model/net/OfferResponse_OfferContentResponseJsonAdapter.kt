/*
 * Converts one JSON object holding the events calendar, games and tests flags into an
 * OfferResponse.OfferContentResponse, and back. fromJson reads the keys in any order and records
 * which of the three parameters it saw in a bit mask. If every key was present, it calls the
 * constructor directly. Otherwise it calls the Kotlin synthetic defaults constructor through
 * reflection and passes the mask, so absent keys take their declared defaults. toJson always
 * writes all three keys.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class OfferResponse_OfferContentResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OfferResponse.OfferContentResponse>() {
  /**
   * The index that selectName returns for a key is its position in this list, so the order here
   * must match the branches 0, 1 and 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("events_calendar_enabled",
      "games_enabled", "tests_enabled")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "eventsEnabled")

  /**
   * Only games_enabled and tests_enabled go through this adapter, so an explicit JSON null for
   * them is accepted, while a null events_calendar_enabled throws.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "gamesEnabled")

  /**
   * The reflective constructor lookup runs only on the first fromJson call that is missing a key
   * and is reused afterwards; being volatile lets other threads see the stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<OfferResponse.OfferContentResponse>? = null

  /**
   * The capacity is the exact length: 21 characters for "GeneratedJsonAdapter(", 34 for the class
   * name and 1 for ')'.
   */
  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("OfferResponse.OfferContentResponse").append(')') }

  override fun fromJson(reader: JsonReader): OfferResponse.OfferContentResponse {
    var eventsEnabled: Boolean? = false
    var gamesEnabled: Boolean? = null
    var testsEnabled: Boolean? = null
    // Starts with every bit set; bit 0 stands for eventsEnabled, bit 1 for gamesEnabled and bit 2
    // for testsEnabled, and each bit is cleared once its key is read. A repeated key overwrites
    // the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // eventsEnabled
          eventsEnabled = booleanAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("eventsEnabled", "events_calendar_enabled", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // gamesEnabled
          gamesEnabled = nullableBooleanAdapter.fromJson(reader)
          // An explicit null still clears the bit, so null is passed as given rather than replaced
          // by the default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // testsEnabled
          testsEnabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with only the low three bits cleared, meaning all three keys were read.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return OfferResponse.OfferContentResponse(
        eventsEnabled = eventsEnabled as Boolean,
        gamesEnabled = gamesEnabled,
        testsEnabled = testsEnabled
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OfferResponse.OfferContentResponse> = this.constructorRef ?:
          OfferResponse.OfferContentResponse::class.java.getDeclaredConstructor(
          Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: {"games_enabled": true} leaves mask0 at 0xfffffffd, so bits 0 and 2 stay set and
      // the placeholder values for eventsEnabled and testsEnabled give way to their defaults; the
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(
        eventsEnabled,
        gamesEnabled,
        testsEnabled,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: OfferResponse.OfferContentResponse?) {
    // A null value cannot be written as an object here; wrapping the adapter with nullSafe handles
    // nulls before this method is reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("events_calendar_enabled")
    booleanAdapter.toJson(writer, value_.eventsEnabled)
    writer.name("games_enabled")
    nullableBooleanAdapter.toJson(writer, value_.gamesEnabled)
    writer.name("tests_enabled")
    nullableBooleanAdapter.toJson(writer, value_.testsEnabled)
    writer.endObject()
  }
}
