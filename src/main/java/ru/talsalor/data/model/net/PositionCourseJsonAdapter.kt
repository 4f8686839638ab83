/*
 * Reads and writes PositionCourse as a JSON object whose single key, contents, holds a list of
 * ContentProgressDataResponse handled by a delegate list adapter. fromJson rejects a JSON null for
 * contents but allows the key to be absent. In that case the default-arguments constructor, found
 * by reflection and cached, supplies the empty-list default. toJson writes the list under
 * contents.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PositionCourseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PositionCourse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("contents")

  private val listOfContentProgressDataResponseAdapter:
      JsonAdapter<List<ContentProgressDataResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ContentProgressDataResponse::class.java), emptySet(), "contents")

  @Volatile
  private var constructorRef: Constructor<PositionCourse>? = null

  /**
   * The capacity of 36 is the result's exact length: a 21-character prefix, 14 for the class name
   * and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("PositionCourse").append(')') }

  override fun fromJson(reader: JsonReader): PositionCourse {
    var contents: List<ContentProgressDataResponse>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // The list property is non-null, so a JSON null fails here with a JsonDataException
          // naming contents, instead of reaching the constructor.
          contents = listOfContentProgressDataResponseAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("contents", "contents", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bit 0 is cleared only after a non-null list has been stored, which is what makes the cast
    // below hold. If the key never appeared, the mask stays -1 and the constructor uses the
    // default.
    if (mask0 == 0xfffffffe.toInt()) {
      // Every field was present, so no defaults are needed.
      return PositionCourse(
        contents = contents as List<ContentProgressDataResponse>
      )
    }
    val localConstructor = constructorRef
    return if (localConstructor == null) {
      val constructorWithMask = PositionCourse::class.java.getDeclaredConstructor(
        List::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER
      )
      constructorRef = constructorWithMask
      constructorWithMask.newInstance(
        contents,
        mask0,
        null
      )
    } else {
      localConstructor.newInstance(
        contents,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PositionCourse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contents")
    listOfContentProgressDataResponseAdapter.toJson(writer, value_.contents)
    writer.endObject()
  }
}
