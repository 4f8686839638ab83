/*
 * Reads and writes ReactSpentTimeModel as a JSON object with one "time" field, and Moshi's Long
 * adapter handles the number itself. While reading, fromJson records in a bitmask whether "time"
 * appeared. If it did, the class constructor is called directly; if not, the Kotlin defaults
 * constructor is called by reflection so the class's own default applies. That constructor is
 * looked up once and kept in a volatile field for later calls.
 */
package ru.talsalor.component.reader.react.reactEvents

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReactSpentTimeModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ReactSpentTimeModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("time")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "time")

  @Volatile
  private var constructorRef: Constructor<ReactSpentTimeModel>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ReactSpentTimeModel").append(')') }

  override fun fromJson(reader: JsonReader): ReactSpentTimeModel {
    var time: Long? = 0L
    reader.beginObject()
    // Bit 0 set means "time" has not been read yet, and clearing it tells the defaults constructor
    // to use the value passed in.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for time throws here instead of being stored, because the property cannot
          // be null.
          time = longAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("time", "time", reader)
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, reading {"time":5} clears bit 0 of -1, giving 0xfffffffe, so the direct
    // constructor runs; reading {} leaves -1, and the object falls back to time 0.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ReactSpentTimeModel(
          time = time as Long
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<ReactSpentTimeModel> = this.constructorRef ?:
          ReactSpentTimeModel::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The trailing null fills the marker parameter, which only sets the defaults constructor's
      // signature apart from the others.
      localConstructor.newInstance(
          time,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ReactSpentTimeModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("time")
    longAdapter.toJson(writer, value_.time)
    writer.endObject()
  }
}
