/*
 * Converts between JSON objects and UserGroupsDataResponse through Moshi. The options table maps
 * the six known keys to indexes, and each field is handed to a per-type adapter. While reading,
 * fromJson clears one bit of a mask for each key it finds. The mask then decides between calling
 * the primary constructor directly and calling Kotlin's default-argument constructor, which is
 * looked up by reflection once and kept in constructorRef for later calls. toJson writes the same
 * six keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class UserGroupsDataResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<UserGroupsDataResponse>() {
  /**
   * The order of the names matters: selectName returns these positions, 0 to 5, and fromJson's
   * when branches depend on them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "alias",
      "is_multiple", "is_required", "children")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_multiple")

  private val listOfChildDataResponseAdapter: JsonAdapter<List<ChildDataResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ChildDataResponse::class.java),
      emptySet(), "children")

  /**
   * Concurrent calls may each look up the constructor before one stores it. They all find the same
   * constructor, so only the lookup is repeated.
   */
  @Volatile
  private var constructorRef: Constructor<UserGroupsDataResponse>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("UserGroupsDataResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): UserGroupsDataResponse {
    // The value starts as 0 and not null because it is passed to a primitive int parameter when
    // the key is absent.
    var id: Int? = 0
    reader.beginObject()
    // All bits start set. Bit 0 stands for id and so on up to bit 5 for children, and a set bit
    // later tells the default constructor to use that parameter's default.
    var mask = -1
    var name: String? = null
    var alias: String? = null
    var is_multiple: Boolean? = null
    var is_required: Boolean? = null
    var children: List<ChildDataResponse>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their values, so extra fields in the payload do
          // not fail parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a non-null field fails here. A missing key is handled later
          // by the default constructor instead.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("name", "name", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          alias = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("alias", "alias", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          // is_multiple and is_required may be null, so a JSON null is stored without error, but
          // the bit is still cleared.
          is_multiple = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          is_required = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          children = listOfChildDataResponseAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("children", "children", reader)
          mask = mask and 0xffffffdf.toInt()
        }
      }
    }
    reader.endObject()
    // Once all six bits 0 to 5 are cleared, only the high bits remain, giving 0xffffffc0. If only
    // id and name arrived, the mask is 0xfffffffc, so the reflective path fills alias, the two
    // flags and children from their defaults.
    if (mask == 0xffffffc0.toInt()) {
      // Every field was present, so the primary constructor can be called directly
      return UserGroupsDataResponse(
          id!!,
          name!!,
          alias!!,
          is_multiple,
          is_required,
          children!!
      )
    }
    // The parameter list mirrors the constructor parameters, followed by the int mask and the
    // marker type Kotlin adds to default-argument constructors.
    val localConstructor = constructorRef ?: UserGroupsDataResponse::class.java.getDeclaredConstructor(
      Int::class.javaPrimitiveType,
      String::class.java,
      String::class.java,
      Boolean::class.javaObjectType,
      Boolean::class.javaObjectType,
      List::class.java,
      Int::class.javaPrimitiveType,
      Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
      }
    return localConstructor.newInstance(
        id,
        name,
        alias,
        is_multiple,
        is_required,
        children,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: UserGroupsDataResponse?) {
    // The adapter does not accept null itself; nullability has to be added through nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("alias")
    stringAdapter.toJson(writer, value_.alias)
    writer.name("is_multiple")
    nullableBooleanAdapter.toJson(writer, value_.is_multiple)
    writer.name("is_required")
    nullableBooleanAdapter.toJson(writer, value_.is_required)
    writer.name("children")
    listOfChildDataResponseAdapter.toJson(writer, value_.children)
    writer.endObject()
  }
}
