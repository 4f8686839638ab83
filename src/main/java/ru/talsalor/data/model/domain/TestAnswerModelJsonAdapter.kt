/*
 * Converts TestAnswerModel to and from JSON objects keyed id, sort and text. fromJson records in a
 * bit mask which keys appeared. When all three are present, it calls the constructor directly.
 * Otherwise it calls the Kotlin defaults constructor reflectively, so missing keys take their
 * declared defaults. toJson writes all three keys every time.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class TestAnswerModelJsonAdapter(
        moshi: Moshi
) : JsonAdapter<TestAnswerModel>() {

  private val options: JsonReader.Options = JsonReader.Options.of("id", "sort", "text")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  /**
   * Caches the defaults constructor once it has been looked up; concurrent first calls may each
   * look it up, and each stores an equivalent object.
   */
  @Volatile
  private var constructorRef: Constructor<TestAnswerModel>? = null

  /**
   * Capacity 37 is the exact length of the resulting text.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("TestAnswerModel").append(')')
    }

  override fun fromJson(reader: JsonReader): TestAnswerModel {
    var id: Int? = 0
    var sort: Int? = 0
    var text: String? = null
    // Starts with every bit set; reading a key clears its bit (id 0x1, sort 0x2, text 0x4), and a
    // repeated key overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Keys other than the three names are dropped together with their values.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = intAdapter.fromJson(reader)
          // An explicit JSON null is rejected rather than replaced by the default.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          sort = intAdapter.fromJson(reader)
          if (sort == null) {
            throw Util.unexpectedNull("sort", "sort", reader)
          }
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          text = stringAdapter.fromJson(reader)
          if (text == null) {
            throw Util.unexpectedNull("text", "text", reader)
          }
          mask0 = mask0 and 0x4.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 is -1 with the low three bits cleared, so this matches only when all three keys
    // were read.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TestAnswerModel(
          id = id!!,
          sort = sort!!,
          text = text!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor = this.constructorRef ?:
          TestAnswerModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Set bits in mask0 tell the defaults constructor which arguments to replace; with only id
      // present, mask0 is 0xfffffffe, so sort becomes 0 and text the empty string, and the
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(
          id,
          sort,
          text,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TestAnswerModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("sort")
    intAdapter.toJson(writer, value_.sort)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }
}
