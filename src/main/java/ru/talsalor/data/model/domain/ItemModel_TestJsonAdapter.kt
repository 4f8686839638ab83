/*
 * Converts ItemModel.Test to and from a JSON object holding testId, the two info strings and a
 * list of TestQuestionModel. The list goes through an adapter that Moshi builds for the
 * parameterized List type. fromJson tracks which of the four fields appeared in a bitmask. When
 * any field is absent, it hands that mask to Kotlin's defaults constructor, which is located by
 * reflection on first need and cached. toJson emits all four fields in declaration order and
 * rejects a null value.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

internal class ItemModel_TestJsonAdapter(moshi: Moshi) : JsonAdapter<ItemModel.Test>() {
  private val options: JsonReader.Options = JsonReader.Options.of("testId", "topInfo", "bottomInfo",
      "questions")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "testId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "topInfo")

  /**
   * The element type is built with Types so that Moshi resolves a List<TestQuestionModel> adapter
   * once per instance and delegates each element to its TestQuestionModel adapter.
   */
  private val listOfTestQuestionModelAdapter: JsonAdapter<List<TestQuestionModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TestQuestionModel::class.java),
      emptySet(), "questions")

  @Volatile
  private var constructorRef: Constructor<ItemModel.Test>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "ItemModel.Test" + ")"

  override fun fromJson(reader: JsonReader): ItemModel.Test {
    var testId: Int? = 0
    var topInfo: String? = null
    var bottomInfo: String? = null
    var questions: List<TestQuestionModel>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          testId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("testId", "testId",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          topInfo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topInfo", "topInfo",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          bottomInfo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottomInfo",
              "bottomInfo", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // A JSON null for questions is an error rather than an empty list, while an empty array
          // yields an empty list.
          questions = listOfTestQuestionModelAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("questions", "questions", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 clears bits 0 to 3, so all four fields were present. A missing testId alone
    // leaves 0xfffffff1, and bit 0 makes the defaults constructor ignore the 0 passed for testId.
    if (mask0 == 0xfffffff0.toInt()) {
      return ItemModel.Test(testId!!, topInfo as String, bottomInfo as String,
          questions as List<TestQuestionModel>)
    } else {
      var localConstructorRef = constructorRef
      if (localConstructorRef == null) {
        // The parameters mirror the primary constructor followed by the int mask and the marker.
        // List is given as the raw class because reflection matches on erased types.
        localConstructorRef = ItemModel.Test::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructorRef
      }
      return localConstructorRef.newInstance(testId, topInfo, bottomInfo, questions, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ItemModel.Test?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("testId")
    intAdapter.toJson(writer, value_.testId)
    writer.name("topInfo")
    stringAdapter.toJson(writer, value_.topInfo)
    writer.name("bottomInfo")
    stringAdapter.toJson(writer, value_.bottomInfo)
    writer.name("questions")
    listOfTestQuestionModelAdapter.toJson(writer, value_.questions)
    writer.endObject()
  }
}
