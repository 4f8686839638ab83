/*
 * Converts NoteModel objects to and from JSON objects with Moshi, using one key per constructor
 * parameter. Reading matches each key against the options table and parses it with the shared
 * adapter for its type, then clears that key's bit in an Int mask. The mask decides whether the
 * plain constructor or Kotlin's default-arguments constructor builds the result; the latter is
 * found once by reflection and cached in constructorRef. Writing emits all nineteen keys in a
 * fixed order. The key order in options, the when branches, the bit positions and the reflected
 * parameter list must all stay aligned.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NoteModelJsonAdapter(moshi: Moshi) : JsonAdapter<NoteModel>() {
  /**
   * A key's index in this list is the selectName result, so the n-th key owns branch n and bit n
   * of the mask; inserting a key in the middle shifts every later branch and bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("itemId", "chapterName", "id",
      "location", "createdTime", "date", "chapterNumber", "chapterPercent", "topElementXPath",
      "cfi", "serverId", "text", "name", "startContainerXPath", "endContainerXPath", "startOffset",
      "endOffset", "highlightColor", "isDelayedForEvernote")

  /**
   * One adapter per value type is shared by all fields of that type; the key name passed here is
   * just the first field that uses it.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "itemId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "chapterName")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "location")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "createdTime")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isDelayedForEvernote")

  @Volatile
  private var constructorRef: Constructor<NoteModel>? = null

  override fun toString(): String {
    // Capacity 31 is exactly the length of the returned label, so the builder never grows.
    val localStringBuilder = StringBuilder(31)
    localStringBuilder.append("GeneratedJsonAdapter(").append("NoteModel").append(')')
    val str = localStringBuilder.toString()
    return str
  }

  override fun fromJson(reader: JsonReader): NoteModel {
    // Primitive fields start at their defaults so the default-args constructor can take them
    var itemId: Int? = 0
    var location: Double? = 0.0
    var createdTime: Long? = 0L
    var isDelayedForEvernote: Boolean? = false
    reader.beginObject()
    // The remaining Int and Double fields are seeded from itemId and location while those still
    // hold 0 and 0.0, so every primitive slot holds zero until its key is read.
    var highlightColor: Int? = itemId
    var endOffset: Int? = itemId
    var startOffset: Int? = itemId
    var chapterPercent: Double? = location
    // String fields start as null, so an unread key passes null into a slot whose mask bit stays
    // set.
    var date: String? = null
    var chapterName: String? = null
    var name: String? = null
    var text: String? = null
    var cfi: String? = null
    var topElementXPath: String? = null
    // Bit mask of keys not yet read: -1 has all bits set, and each parsed key clears its own bit,
    // so a set bit means the key was absent.
    var i = -1
    var startContainerXPath: String? = null
    var endContainerXPath: String? = null
    var id: Int? = itemId
    var chapterNumber: Int? = itemId
    var serverId: Int? = itemId
    while (true) {
      if (!reader.hasNext()) {
        reader.endObject()
        // -524288 is -1 with bits 0 through 18 cleared, meaning all nineteen keys were present.
        // For example, JSON holding only itemId and text leaves -1 & ~1 & ~0x800 = -2050 and takes
        // the else branch.
        if (i == -524288) {
          // Every key was read, so each local holds a non-null parsed value and none of the casts
          // can fail.
          return NoteModel(itemId as Int, chapterName as String, id as Int, location as Double,
              createdTime as Long, date as String, chapterNumber as Int, chapterPercent as Double,
              topElementXPath as String, cfi as String, serverId as Int, text as String,
              name as String, startContainerXPath as String, endContainerXPath as String,
              startOffset as Int, endOffset as Int, highlightColor as Int,
              isDelayedForEvernote as Boolean)
        } else {
          // Partial objects reuse the cached constructor; each set mask bit makes NoteModel use
          // its declared default in place of the placeholder passed for that slot.
          val localConstructor = constructorRef
          if (localConstructor != null) return localConstructor.newInstance(itemId, chapterName, id, location, createdTime,
              date, chapterNumber, chapterPercent, topElementXPath, cfi, serverId, text, name,
              startContainerXPath, endContainerXPath, startOffset, endOffset, highlightColor,
              isDelayedForEvernote, i, null)
          // Parameter types of the default-arguments constructor: the nineteen field types in
          // declaration order, then the Int mask, then the marker type. Any mismatch with
          // NoteModel's constructor makes getDeclaredConstructor throw NoSuchMethodException.
          val localObject = arrayOfNulls<Class<*>>(21)
          localObject[0] = Int::class.javaPrimitiveType
          localObject[1] = String::class.java
          localObject[2] = Int::class.javaPrimitiveType
          localObject[3] = Double::class.javaPrimitiveType
          localObject[4] = Long::class.javaPrimitiveType
          localObject[5] = String::class.java
          localObject[6] = Int::class.javaPrimitiveType
          localObject[7] = Double::class.javaPrimitiveType
          localObject[8] = String::class.java
          localObject[9] = String::class.java
          localObject[10] = Int::class.javaPrimitiveType
          localObject[11] = String::class.java
          localObject[12] = String::class.java
          localObject[13] = String::class.java
          localObject[14] = String::class.java
          localObject[15] = Int::class.javaPrimitiveType
          localObject[16] = Int::class.javaPrimitiveType
          localObject[17] = Int::class.javaPrimitiveType
          localObject[18] = Boolean::class.javaPrimitiveType
          localObject[19] = Int::class.javaPrimitiveType
          localObject[20] = Util.DEFAULT_CONSTRUCTOR_MARKER
          val constructor = NoteModel::class.java.getDeclaredConstructor(*localObject
          ).also { constructorRef = it }
          // The mask i goes in the second-to-last slot, and the trailing null fills the marker
          // slot.
          return constructor.newInstance(itemId, chapterName, id, location, createdTime, date,
              chapterNumber, chapterPercent, topElementXPath, cfi, serverId, text, name,
              startContainerXPath, endContainerXPath, startOffset, endOffset, highlightColor,
              isDelayedForEvernote, i, null)
        }
      }
      // Returns the key's index in options, or -1 for an unlisted key. A repeated key is parsed
      // again and overwrites the value, and its bit is already clear.
      val selectName = reader.selectName(options)
      when (selectName) {
        // A JSON null for any key throws through Util.unexpectedNull; it does not fall back to a
        // default.
        0 -> { itemId = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("itemId", "itemId", reader)
            i = i and 0x1.inv() // 00000000000000000000000000000001.inv() -> 11111111111111111111111111111110 -> -2
        }
        1 -> { chapterName = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("chapterName", "chapterName", reader)
            i = i and 0x2.inv() // -3
        }
        2 -> { id = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("id", "id", reader)
            i = i and 0x4.inv() // -5
        }
        3 -> { location = doubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("location", "location", reader)
            i = i and 0x8.inv() // -9
        }
        4 -> { createdTime = longAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("createdTime", "createdTime", reader)
            i = i and 0x10.inv() // -17
        }
        5 -> { date = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("date", "date", reader)
            i = i and 0x20.inv() // -33
        }
        6 -> { chapterNumber = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("chapterNumber", "chapterNumber", reader)
            i = i and 0x40.inv() // -65
        }
        7 -> { chapterPercent = doubleAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("chapterPercent", "chapterPercent", reader)
            i = i and 0x80.inv() // -129
        }
        8 -> { topElementXPath = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("topElementXPath", "topElementXPath", reader)
            i = i and 0x100.inv() // -257
        }
        9 -> { cfi = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("cfi", "cfi", reader)
            i = i and 0x200.inv() // -513
        }
        10 -> { serverId = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("serverId", "serverId", reader)
            i = i and 0x400.inv() // -1025
        }
        11 -> { text = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("text", "text", reader)
            i = i and 0x800.inv() // -2049
        }
        12 -> { name = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("name", "name", reader)
            i = i and 0x1000.inv() // -4097
        }
        13 -> { startContainerXPath = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("startContainerXPath", "startContainerXPath", reader)
            i = i and 0x2000.inv() // -8193
        }
        14 -> {
          endContainerXPath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endContainerXPath", "endContainerXPath", reader)
          i = i and 0x4000.inv() // -16385
        }
        15 -> { startOffset = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("startOffset", "startOffset", reader)
            // -32769 is 0x8000.inv(), which clears bit 15; the next three branches clear bits 16,
            // 17 and 18 the same way.
            i = i and -32769
        }
        16 -> { endOffset = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("endOffset", "endOffset", reader)
            i = i and -65537
        }
        17 -> { highlightColor = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("highlightColor", "highlightColor", reader)
            i = i and -131073
        }
        18 -> { isDelayedForEvernote = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isDelayedForEvernote", "isDelayedForEvernote", reader)
            i = i and -262145
        }
        -1 -> {
          // Unknown keys are dropped together with their whole value, nested objects included.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
  }

  /**
   * Writes every field each time, without omitting zero or default values, so reading this output
   * takes the all-keys constructor path.
   */
  override fun toJson(writer: JsonWriter, value_: NoteModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("itemId")
    intAdapter.toJson(writer, value_.itemId)
    writer.name("chapterName")
    stringAdapter.toJson(writer, value_.chapterName)
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("location")
    doubleAdapter.toJson(writer, value_.location)
    writer.name("createdTime")
    longAdapter.toJson(writer, value_.createdTime)
    writer.name("date")
    stringAdapter.toJson(writer, value_.date)
    writer.name("chapterNumber")
    intAdapter.toJson(writer, value_.chapterNumber)
    writer.name("chapterPercent")
    doubleAdapter.toJson(writer, value_.chapterPercent)
    writer.name("topElementXPath")
    stringAdapter.toJson(writer, value_.topElementXPath)
    writer.name("cfi")
    stringAdapter.toJson(writer, value_.cfi)
    writer.name("serverId")
    intAdapter.toJson(writer, value_.serverId)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("startContainerXPath")
    stringAdapter.toJson(writer, value_.startContainerXPath)
    writer.name("endContainerXPath")
    stringAdapter.toJson(writer, value_.endContainerXPath)
    writer.name("startOffset")
    intAdapter.toJson(writer, value_.startOffset)
    writer.name("endOffset")
    intAdapter.toJson(writer, value_.endOffset)
    writer.name("highlightColor")
    intAdapter.toJson(writer, value_.highlightColor)
    writer.name("isDelayedForEvernote")
    booleanAdapter.toJson(writer, value_.isDelayedForEvernote)
    writer.endObject()
  }
}
