/*
 * Reads and writes ProfileDataResponse as a JSON object with Moshi. fromJson matches keys through
 * the options table, reads each value with the int, string or int-list adapter, rejects JSON
 * nulls, and records in a bitmask which of the six parameters arrived. When all six arrived it
 * calls the constructor directly; otherwise it passes the mask to Kotlin's synthetic defaults
 * constructor, found by reflection once and cached, so missing keys take their declared defaults.
 * toJson always writes all six keys in the same order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProfileDataResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProfileDataResponse>() {
    /**
     * Index order must match the when branches in fromJson: selectName returns 0 for "id" through
     * 5 for "offer_id", and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "email", "name", "gender", "avatar",
            "offer_id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email")

    /**
     * The element type is boxed Integer because a generic List cannot hold primitive int.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(),
            "offer_id")

    @Volatile
    private var constructorRef: Constructor<ProfileDataResponse>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ProfileDataResponse").append(')')
    }

    public override fun fromJson(reader: JsonReader): ProfileDataResponse {
        // Starts at 0 rather than null, so the reflective call can pass a non-null value to the
        // primitive int parameter when "id" is absent; the mask still marks it missing.
        var id: Int? = 0
        var email: String? = null
        var name: String? = null
        var gender: String? = null
        var avatar: String? = null
        var offerId: List<Int>? = null
        // Each cleared bit marks a parameter read from JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // id
                    id = intAdapter.fromJson(reader)
                    // An explicit JSON null is rejected with an exception naming the field and
                    // reader path, even though leaving the key out is allowed.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    // Bits 0 to 5 follow constructor parameter order; for example, JSON with only
                    // id and email leaves mask -1 & ~1 & ~2 = -4.
                    mask = mask and 1.inv()
                }

                1 -> {
                    // email
                    email = stringAdapter.fromJson(reader)
                    if (email == null) {
                        throw Util.unexpectedNull("email", "email", reader)
                    }
                    mask = mask and 2.inv()
                }

                2 -> {
                    // name
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask = mask and 4.inv()
                }

                3 -> {
                    // gender
                    gender = stringAdapter.fromJson(reader)
                    if (gender == null) {
                        throw Util.unexpectedNull("gender", "gender", reader)
                    }
                    mask = mask and 8.inv()
                }

                4 -> {
                    // avatar
                    avatar = stringAdapter.fromJson(reader)
                    if (avatar == null) {
                        throw Util.unexpectedNull("avatar", "avatar", reader)
                    }
                    mask = mask and 0x10.inv()
                }

                5 -> {
                    // offer_id
                    offerId = listOfIntAdapter.fromJson(reader)
                    if (offerId == null) {
                        throw Util.unexpectedNull("offer_id", "offer_id", reader)
                    }
                    mask = mask and 0x20.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -64 is -1 with its low six bits cleared, meaning every key was present; each cast below
        // holds because a bit is cleared only after its null check.
        return if (mask == -64) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            ProfileDataResponse(
                id = id as Int,
                email = email as String,
                name = name as String,
                gender = gender as String,
                avatar = avatar as String,
                offer_id = offerId as List<Int>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                ProfileDataResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Arguments mirror the looked-up parameter types: six values, the mask whose set bits
            // select defaults, and null for the DefaultConstructorMarker. With mask -4, name,
            // gender, avatar and offer_id take their defaults.
            localConstructor.newInstance(
                id,
                email,
                name,
                gender,
                avatar,
                offerId,
                mask,
                null
            )
        }
    }

    /**
     * A null value throws instead of writing JSON null; wrapping with nullSafe() handles null
     * before this runs.
     */
    override fun toJson(writer: JsonWriter, value_: ProfileDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("gender")
        stringAdapter.toJson(writer, value_.gender)
        writer.name("avatar")
        stringAdapter.toJson(writer, value_.avatar)
        writer.name("offer_id")
        listOfIntAdapter.toJson(writer, value_.offer_id)
        writer.endObject()
    }
}
