/*
 * Converts FeatureToggleList to and from a JSON object with the keys offerId and toggleList, and
 * leaves each toggle to the adapter Moshi supplies for FeatureModel. A two-bit mask records which
 * keys were missing, so their Kotlin defaults (offerId -1 and the default toggle list) still
 * apply. Those defaults come through a constructor that is found by reflection and cached after
 * first use.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FeatureToggleListJsonAdapter(moshi: Moshi) : JsonAdapter<FeatureToggleList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("offerId", "toggleList")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "offerId")

  /**
   * Requesting the parameterized type List<FeatureModel> makes Moshi resolve an element adapter
   * that is applied to each entry.
   */
  private val listOfFeatureModelAdapter: JsonAdapter<List<FeatureModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FeatureModel::class.java),
      emptySet(), "toggleList")

  @Volatile
  private var constructorRef: Constructor<FeatureToggleList>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("FeatureToggleList").append(')')
    }

  override fun fromJson(reader: JsonReader): FeatureToggleList {
    // Bit 0 tracks offerId and bit 1 tracks toggleList; a bit left set means that key was not
    // seen.
    var mask0 = -1
    var offerId: Int? = 0
    var toggleList: List<FeatureModel>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          offerId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offerId", "offerId",
              reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          // A null list in the JSON fails here instead of falling back to the default list.
          toggleList = listOfFeatureModelAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("toggleList", "toggleList", reader)
          mask0 = mask0 and 2.inv()
        }
      }
    }
    reader.endObject()
    // For example, {"offerId":5} clears only bit 0, leaving mask0 = ~1 with bit 1 set. The
    // defaults constructor then receives offerId 5 and fills toggleList with
    // DEFAULT_FEATURE_TOGGLE_LIST.
    if (mask0 == 3.inv()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FeatureToggleList(
          offerId = offerId!!,
          toggleList = toggleList!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FeatureToggleList> = this.constructorRef ?:
          FeatureToggleList::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The arguments follow the looked-up signature: offerId, toggleList, the mask, then null for
      // the marker parameter.
      return localConstructor.newInstance(offerId, toggleList, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: FeatureToggleList?) {
    // As in the FeatureModel adapter, null values throw unless the adapter is wrapped with
    // nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("offerId")
    intAdapter.toJson(writer, value_.offerId)
    writer.name("toggleList")
    listOfFeatureModelAdapter.toJson(writer, value_.toggleList)
    writer.endObject()
  }
}
