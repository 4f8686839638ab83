/*
 * Converts ModuleModel to and from a JSON object with six keys. fromJson reads the object key by
 * key and matches each name to an index in options. Each value is parsed with one of three shared
 * child adapters, and a JSON null throws. Each key that is seen clears one bit of mask. If all six
 * keys are present, the primary constructor is called directly. Otherwise a synthetic defaults
 * constructor is looked up once, cached in constructorRef and called with mask, so that absent
 * keys take their declared defaults. toJson always writes all six keys in a fixed order.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ModuleModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ModuleModel>() {
    /**
     * The position of each name here is the index that selectName returns, so the when branches
     * depend on this order (0 is id through 5 is content).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "itemId", "sort", "title",
            "description", "content")

    /**
     * This one adapter serves id, itemId and sort alike.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "title")

    private val listOfContentModelAdapter: JsonAdapter<List<ContentModel>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ContentModel::class.java),
            emptySet(), "content")

    /**
     * Volatile makes a cached constructor visible across threads; concurrent first calls may each
     * look it up, which only repeats equal work.
     */
    @Volatile
    private var constructorRef: Constructor<ModuleModel>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("ModuleModel").append(')')
    }

    override fun fromJson(reader: JsonReader): ModuleModel {
        // These zero and null starting values are placeholders that are only used in the defaults
        // path, where the mask marks them as absent.
        var id: Int? = 0
        var itemId: Int? = 0
        var sort: Int? = 0
        var title: String? = null
        var description: String? = null
        var content: List<ContentModel>? = null
        // mask starts with every bit set, and each key that is read clears its own bit (id is bit
        // 0, content is bit 5); for example, with only id and title present, mask becomes -1 and
        // ~1 and ~8, which is 0xFFFFFFF6.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter
                            .fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask = mask and (1.inv())
                }
                1 -> {
                    itemId = intAdapter
                            .fromJson(reader)
                    if (itemId == null) {
                        throw Util.unexpectedNull("itemId", "itemId", reader)
                    }
                    mask = mask and (2.inv())
                }
                2 -> {
                    sort = intAdapter
                            .fromJson(reader)
                    if (sort == null) {
                        throw Util.unexpectedNull("sort", "sort", reader)
                    }
                    mask = mask and (4.inv())
                }
                3 -> {
                    title = stringAdapter
                            .fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    }
                    mask = mask and (8.inv())
                }
                4 -> {
                    description = stringAdapter
                            .fromJson(reader)
                    if (description == null) {
                        throw Util.unexpectedNull("description", "description",
                                reader)
                    }
                    mask = mask and (16.inv())
                }
                5 -> {
                    content = listOfContentModelAdapter
                            .fromJson(reader)
                    if (content == null) {
                        throw Util.unexpectedNull("content", "content",
                                reader)
                    }
                    mask = mask and (32.inv())
                }
            }
        }
        reader.endObject()
        // This value is -1 with the low six bits cleared, which happens only when all six keys
        // were read; then every !! below is non-null.
        if (mask == 0xffffffc0.toInt()) {
            // All parameters of the primary constructor are provided.
            return ModuleModel(
                    id = id!!,
                    itemId = itemId!!,
                    sort = sort!!,
                    title = title!!,
                    description = description!!,
                    content = content!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            var constructor = this.constructorRef
            if (constructor == null) {
                // The parameter list is the six properties, then the Int bit mask, then the marker
                // type; any change to ModuleModel's constructor must be mirrored here or the
                // lookup throws.
                constructor = ModuleModel::class.java.getDeclaredConstructor(Int::class.java,
                        Int::class.java, Int::class.java, String::class.java, String::class.java,
                        List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = constructor
            }
            // Bits still set in mask tell the constructor to use the default for that position, so
            // the placeholder arguments are discarded; the trailing null fills the marker
            // parameter.
            return constructor.newInstance(
                    id,
                    itemId,
                    sort,
                    title,
                    description,
                    content,
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ModuleModel?) {
        // The adapter accepts only non-null values, so a nullable value has to be written through
        // a nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every property is written even if it equals its default, so the output always holds all
        // six keys.
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("itemId")
        intAdapter.toJson(writer, value_.itemId)
        writer.name("sort")
        intAdapter.toJson(writer, value_.sort)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("content")
        listOfContentModelAdapter.toJson(writer, value_.content)
        writer.endObject()
    }
}
