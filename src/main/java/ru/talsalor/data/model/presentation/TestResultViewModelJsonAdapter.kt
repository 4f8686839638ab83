/*
 * Converts TestResultViewModel to and from JSON with Moshi. fromJson reads keys in any order and
 * matches them through the options table. It decodes each value with a delegate adapter created
 * once in the constructor and clears one mask bit for each field it finds. The mask then chooses
 * between the primary constructor and Kotlin's defaults constructor, which is looked up by
 * reflection once and cached. toJson writes all seven fields in a fixed order through the same
 * delegates.
 */
package ru.talsalor.data.model.presentation

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import ru.talsalor.data.model.domain.ImageModel
import java.lang.reflect.Constructor

/**
 * Generated JSON adapter for TestResultViewModel.
 *
 * Fields missing from the JSON are tracked in a bit mask; when any are missing,
 * the synthetic constructor-with-defaults is called so the model's defaults apply.
 */
class TestResultViewModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TestResultViewModel>() {

    /**
     * The order of these names sets the indexes that selectName returns, so branches 0 to 6 in
     * fromJson, and the mask bit each one clears (bit 0 for score up to bit 6 for items), must
     * follow it.
     */
    private val options = JsonReader.Options.of(
        "score", "maxScore", "scoreTitle", "advice", "description", "images", "items"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "score")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "scoreTitle")
    /**
     * Types.newParameterizedType keeps the element type, so Moshi can pick an ImageModel element
     * adapter instead of treating the list as raw.
     */
    private val listOfImageModelAdapter = moshi.adapter<List<ImageModel>>(
        Types.newParameterizedType(List::class.java, ImageModel::class.java),
        emptySet(), "images"
    )
    private val listOfItemViewModelAdapter = moshi.adapter<List<ItemViewModel>>(
        Types.newParameterizedType(List::class.java, ItemViewModel::class.java),
        emptySet(), "items"
    )

    /**
     * Holds the defaults constructor after its first lookup; volatile makes the stored reference
     * visible across threads, and two threads racing on the first call both look up an equivalent
     * constructor and store it.
     */
    @Volatile
    private var constructorRef: Constructor<TestResultViewModel>? = null

    override fun fromJson(reader: JsonReader): TestResultViewModel {
        // When the key is missing, the mask bit for this field stays set, so the defaults
        // constructor ignores this initial 0.
        var score: Int? = 0
        var maxScore: Int? = 0
        var scoreTitle: String? = null
        var advice: String? = null
        var description: String? = null
        var images: List<ImageModel>? = null
        var items: List<ItemViewModel>? = null
        // Starts with every bit set, which means "use the default"; reading a field clears its own
        // bit.
        var mask = 0xffffffff.toInt()

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats in the JSON it is read again and its later value wins; its bit is
            // already clear, so the mask does not change.
            when (reader.selectName(options)) {
                0 -> {
                    // A key that is present with a JSON null throws instead of falling back to the
                    // default.
                    score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "score", "score", reader
                    )
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    maxScore = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "maxScore", "maxScore", reader
                    )
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    scoreTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "scoreTitle", "scoreTitle", reader
                    )
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    advice = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "advice", "advice", reader
                    )
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "description", "description", reader
                    )
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    images = listOfImageModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "images", "images", reader
                    )
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    items = listOfItemViewModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "items", "items", reader
                    )
                    mask = mask and 0xffffffbf.toInt()
                }
                -1 -> {
                    // Both the name and the value of an unknown key are consumed, so the loop
                    // stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All fields were present; call the primary constructor directly.
        if (mask == 0xffffff80.toInt()) {
            // The mask equals 0xffffff80 only when bits 0 to 6 are all cleared, so every local was
            // assigned a non-null value and none of the !! checks can fail.
            return TestResultViewModel(
                score = score!!,
                maxScore = maxScore!!,
                scoreTitle = scoreTitle!!,
                advice = advice!!,
                description = description!!,
                images = images!!,
                items = items!!,
            )
        }

        // Fallback: use the synthetic constructor-with-defaults path.
        val localConstructor = constructorRef ?: TestResultViewModel::class.java.getDeclaredConstructor(
            Int::class.java,
            Int::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            List::class.java,
            List::class.java,
            Int::class.java,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // The parameters are the seven field types, then the Int mask, then Kotlin's
        // DefaultConstructorMarker, which is filled by the trailing null. For example, JSON that
        // holds only score and items clears bits 0 and 6, which gives mask 0xffffffbe, so the
        // other five fields take their declared defaults.
        return localConstructor.newInstance(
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

    override fun toJson(writer: JsonWriter, value_: TestResultViewModel?) {
        // A null reaches this method only when the adapter is not wrapped in nullSafe(), and the
        // adapter refuses to write it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, including ones equal to their defaults.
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
        listOfItemViewModelAdapter.toJson(writer, value_.items)
        writer.endObject()
    }

    override fun toString(): String {
        // 41 is the exact length of the result (21 prefix characters, 19 for the type name and 1
        // for the parenthesis), so the builder never grows.
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("TestResultViewModel").append(')')
        }
    }
}
