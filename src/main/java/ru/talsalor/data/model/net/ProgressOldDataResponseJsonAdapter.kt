/*
 * Converts ProgressOldDataResponse to and from a JSON object with five keys, and hands each value
 * to an adapter for its type that is fetched once from Moshi. fromJson stores each value in a
 * local and clears one mask bit for each key it reads. If all five keys appeared, it calls the
 * plain constructor. Otherwise it calls a constructor found by reflection that fills in defaults,
 * and caches that constructor for later calls. toJson always writes all five keys in a fixed
 * order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProgressOldDataResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProgressOldDataResponse>() {
  /**
   * The order of these names fixes the index that selectName returns, so it must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("progress", "chapter", "cfi",
      "content_progress", "updated_at")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "progress")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "chapter")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cfi")

  private val listOfContentProgressDataResponseAdapter:
      JsonAdapter<List<ContentProgressDataResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ContentProgressDataResponse::class.java), emptySet(), "content_progress")

  /**
   * The Long type is boxed, so a JSON null for updated_at is read as null instead of failing.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "updated_at")

  /**
   * Set the first time it is needed. Racing calls may each look it up, and the later write
   * replaces the earlier one.
   */
  @Volatile
  private var constructorRef: Constructor<ProgressOldDataResponse>? = null

  /**
   * 45 is the exact length of the text: 21 + 23 + 1.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ProgressOldDataResponse").append(')') }

  override fun fromJson(reader: JsonReader): ProgressOldDataResponse {
    // These are non-null placeholders, because null in a primitive slot of the reflective call
    // would fail. The mask makes that constructor replace them with defaults.
    var progress: Double? = 0.0
    var chapter: Int? = 0
    var cfi: String? = null
    var contentProgress: List<ContentProgressDataResponse>? = null
    var updatedAt: Long? = null
    // Bits 0 to 4 stand for the five keys and all start set. A repeated key just overwrites its
    // local.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          progress = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress",
              "progress", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          chapter = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapter", "chapter",
              reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          cfi = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cfi", "cfi", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          contentProgress = listOfContentProgressDataResponseAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("content_progress", "content_progress", reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          // An explicit null still counts as present, so it overrides any default.
          updatedAt = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with the five low bits cleared. Example: if only progress and cfi are
    // present, the mask is 0xfffffffa, so chapter, content_progress and updated_at get their
    // defaults.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ProgressOldDataResponse(
          progress = progress as Double,
          chapter = chapter as Int,
          cfi = cfi as String,
          content_progress = contentProgress as List<ContentProgressDataResponse>,
          updated_at = updatedAt
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (with DefaultConstructorMarker)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ProgressOldDataResponse> = this.constructorRef ?:
          ProgressOldDataResponse::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, List::class.java,
          Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          progress,
          chapter,
          cfi,
          contentProgress,
          updatedAt,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ProgressOldDataResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("progress")
    doubleAdapter.toJson(writer, value_.progress)
    writer.name("chapter")
    intAdapter.toJson(writer, value_.chapter)
    writer.name("cfi")
    stringAdapter.toJson(writer, value_.cfi)
    writer.name("content_progress")
    listOfContentProgressDataResponseAdapter.toJson(writer, value_.content_progress)
    writer.name("updated_at")
    nullableLongAdapter.toJson(writer, value_.updated_at)
    writer.endObject()
  }
}
