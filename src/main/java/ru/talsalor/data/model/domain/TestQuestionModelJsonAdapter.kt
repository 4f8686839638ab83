/*
 * Converts TestQuestionModel to and from JSON objects keyed id, sort, images, text and answers,
 * passing list contents to the adapters Moshi supplies for ImageModel and TestAnswerModel.
 * fromJson tracks the keys it has read in a bit mask. When all five appear, it calls the
 * constructor directly. Otherwise it calls the cached Kotlin defaults constructor reflectively, so
 * missing keys fall back to 0, empty lists or the empty string. toJson always writes all five keys
 * in declaration order.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class TestQuestionModelJsonAdapter(
        moshi: Moshi
) : JsonAdapter<TestQuestionModel>() {

  private val options: JsonReader.Options = JsonReader.Options.of("id", "sort", "images", "text",
      "answers")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  /**
   * Built from a parameterized List<ImageModel> type so that Moshi resolves the element adapter;
   * fromJson rejects a JSON null for the whole list.
   */
  private val listOfImageModelAdapter: JsonAdapter<List<ImageModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ImageModel::class.java),
      emptySet(), "images")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  private val listOfTestAnswerModelAdapter: JsonAdapter<List<TestAnswerModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TestAnswerModel::class.java),
      emptySet(), "answers")

  /**
   * Holds the defaults constructor after the first object with missing keys, so later calls skip
   * the reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TestQuestionModel>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("TestQuestionModel").append(')')
    }

  override fun fromJson(reader: JsonReader): TestQuestionModel {
    var id: Int? = 0
    var sort: Int? = 0
    var images: List<ImageModel>? = null
    var text: String? = null
    var answers: List<TestAnswerModel>? = null
    // Bits 0x1 through 0x10 stand for id, sort, images, text and answers in that order; reading a
    // key clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys and their values are skipped, so extra fields do not make parsing fail.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          id = intAdapter.fromJson(reader)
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
          images = listOfImageModelAdapter.fromJson(reader)
          if (images == null) {
            throw Util.unexpectedNull("images", "images", reader)
          }
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          text = stringAdapter.fromJson(reader)
          if (text == null) {
            throw Util.unexpectedNull("text", "text", reader)
          }
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          answers = listOfTestAnswerModelAdapter.fromJson(reader)
          if (answers == null) {
            throw Util.unexpectedNull("answers", "answers", reader)
          }
          mask0 = mask0 and 0x10.inv()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with the low five bits cleared, which holds only when every key was read.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TestQuestionModel(
          id = id!!,
          sort = sort!!,
          images = images!!,
          text = text!!,
          answers = answers!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor = this.constructorRef ?:
          TestQuestionModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, List::class.java, String::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // For example, JSON holding only id and text leaves mask0 at 0xfffffff6; bits 0x2, 0x4 and
      // 0x10 stay set, so sort becomes 0 and images and answers become empty lists, and the null
      // values passed for them are ignored.
      return localConstructor.newInstance(
          id,
          sort,
          images,
          text,
          answers,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TestQuestionModel?) {
    // A null value throws; callers that want null written must wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("sort")
    intAdapter.toJson(writer, value_.sort)
    writer.name("images")
    listOfImageModelAdapter.toJson(writer, value_.images)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("answers")
    listOfTestAnswerModelAdapter.toJson(writer, value_.answers)
    writer.endObject()
  }
}
