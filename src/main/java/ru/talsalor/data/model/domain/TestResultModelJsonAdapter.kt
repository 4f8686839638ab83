/*
 * Converts TestResultModel to and from JSON through Moshi, delegating each field to a per-type
 * adapter obtained once. Reading records in a bitmask which of the seven fields appeared, then
 * calls either the plain constructor or a reflective defaults constructor. Writing emits all seven
 * fields in a fixed order. The only mutable state is the cached constructor, filled on the first
 * read that lacks some field.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TestResultModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TestResultModel>() {
  /**
   * selectName returns an index into this table, so the order must match the when branches 0 to 6
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("score",
      "maxScore", "scoreTitle", "advice", "description", "images", "items")

  /**
   * Shared by score and maxScore; stringAdapter likewise serves all three string fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "score")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "scoreTitle")

  private val listOfImageModelAdapter: JsonAdapter<List<ImageModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ImageModel::class.java),
      emptySet(), "images")

  private val listOfItemModelAdapter: JsonAdapter<List<ItemModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ItemModel::class.java),
      emptySet(), "items")

  /**
   * Volatile so a constructor cached by one thread is visible to others; a race only repeats the
   * same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TestResultModel>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("TestResultModel").append(')')
    }

  override fun fromJson(reader: JsonReader): TestResultModel {
    var score: Int? = 0
    var maxScore: Int? = 0
    var scoreTitle: String? = null
    var advice: String? = null
    var description: String? = null
    var images: List<ImageModel>? = null
    var items: List<ItemModel>? = null
    // Starts with all bits set; each field read clears its bit (score bit 0 through items bit 6),
    // so a remaining set bit means absent.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is rejected with the exception from Util.unexpectedNull naming the field
          // and path, not replaced by the default.
          score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("score", "score",
              reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          maxScore = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("maxScore",
              "maxScore", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          scoreTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scoreTitle",
              "scoreTitle", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          advice = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("advice", "advice",
              reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          images = listOfImageModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("images",
              "images", reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          items = listOfItemModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
              "items", reader)
          mask = mask and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped too, or the next selectName would land on it instead of a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 is -1 with the low seven bits cleared, meaning all fields were present and every
    // variable holds a non-null value.
    return if (mask == 0xffffff80.toInt()) {
      TestResultModel(
        score = score as Int,
        maxScore = maxScore as Int,
        scoreTitle = scoreTitle as String,
        advice = advice as String,
        description = description as String,
        images = images as List<ImageModel>,
        items = items as List<ItemModel>
      )
    } else {
      // Kotlin's defaults constructor uses a parameter's default wherever its mask bit is set;
      // e.g. JSON with only score and items gives mask 0xffffffbe, so the five other fields get
      // defaults and the passed 0s and nulls are ignored.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TestResultModel> = this.constructorRef ?: TestResultModel::class.java.getDeclaredConstructor(Int::class.java,
          Int::class.java, String::class.java, String::class.java, String::class.java, List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          score,
          maxScore,
          scoreTitle,
          advice,
          description,
          images,
          items,
          mask,
          null
      )
    }
  }

  /**
   * All seven names are always written, so output read back by fromJson takes the
   * direct-constructor path.
   */
  override fun toJson(writer: JsonWriter, value_: TestResultModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("score")
    intAdapter.toJson(writer, value_.score)
    writer.name("maxScore")
    intAdapter.toJson(writer, value_.maxScore)
    writer.name("scoreTitle")
    stringAdapter.toJson(writer, value_.scoreTitle)
    writer.name("advice")
    stringAdapter.toJson(writer, value_.advice)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("images")
    listOfImageModelAdapter.toJson(writer, value_.images)
    writer.name("items")
    listOfItemModelAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
