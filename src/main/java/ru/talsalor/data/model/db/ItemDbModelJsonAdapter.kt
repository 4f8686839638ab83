/*
 * Converts ItemDbModel to and from a JSON object with Moshi, using one key per property. The
 * constructor resolves one delegate adapter per value type, and fromJson and toJson send each key
 * through them. fromJson gathers values into local variables and requires the twelve core keys (id
 * through relatedItems) to be present and non-null. It then builds the model and applies the nine
 * optional sections (audio through video) only when their keys were seen. toJson emits all
 * twenty-one properties in a fixed order.
 */
package ru.talsalor.data.model.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import ru.talsalor.data.model.domain.ImageModel
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.domain.RelatedItemModel

class ItemDbModelJsonAdapter(moshi: Moshi) : JsonAdapter<ItemDbModel>() {
    /**
     * The position of each key here fixes the index that selectName returns, so the when branches
     * in fromJson (0 for id through 20 for video) must stay in step with this list. Inserting a
     * key in the middle shifts every later branch.
     */
    private val options = JsonReader.Options.of(
        "id", "type", "subType", "name", "description",
        "tags", "badges", "isActive", "children", "external", "images", "relatedItems",
        "audio", "book", "collection", "course", "document", "game", "hybrid", "test", "video"
    )

    /**
     * Each adapter is shared by every property of its type. For example, stringAdapter serves
     * type, subType, name, description and external, and listOfIntAdapter serves both badges and
     * children.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "tags"
    )

    /**
     * Int::class.javaObjectType gives java.lang.Integer as the element type, because list elements
     * are boxed and the primitive int class cannot be a type argument.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(), "badges"
    )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isActive")

    private val listOfImageModelAdapter: JsonAdapter<List<ImageModel>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, ImageModel::class.java),
        emptySet(), "images"
    )

    private val listOfRelatedItemModelAdapter: JsonAdapter<List<RelatedItemModel>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, RelatedItemModel::class.java),
        emptySet(), "relatedItems"
    )

    /**
     * The section adapters are declared nullable because these keys may be missing or null, unlike
     * the core properties above.
     */
    private val nullableAudioAdapter: JsonAdapter<ItemModel.Audio?> =
        moshi.adapter(ItemModel.Audio::class.java, emptySet(), "audio")

    private val nullableBookAdapter: JsonAdapter<ItemModel.Book?> =
        moshi.adapter(ItemModel.Book::class.java, emptySet(), "book")

    private val nullableCollectionAdapter: JsonAdapter<ItemModel.Collection?> =
        moshi.adapter(ItemModel.Collection::class.java, emptySet(), "collection")

    private val nullableCourseAdapter: JsonAdapter<ItemModel.Course?> =
        moshi.adapter(ItemModel.Course::class.java, emptySet(), "course")

    private val nullableDocumentAdapter: JsonAdapter<ItemModel.Document?> =
        moshi.adapter(ItemModel.Document::class.java, emptySet(), "document")

    private val nullableGameAdapter: JsonAdapter<ItemModel.Game?> =
        moshi.adapter(ItemModel.Game::class.java, emptySet(), "game")

    private val nullableHybridAdapter: JsonAdapter<ItemModel.Hybrid?> =
        moshi.adapter(ItemModel.Hybrid::class.java, emptySet(), "hybrid")

    private val nullableTestAdapter: JsonAdapter<ItemModel.Test?> =
        moshi.adapter(ItemModel.Test::class.java, emptySet(), "test")

    private val nullableVideoAdapter: JsonAdapter<ItemModel.Video?> =
        moshi.adapter(ItemModel.Video::class.java, emptySet(), "video")

    /**
     * Returns a fixed label for debugging, and 33 only presizes the builder's capacity.
     */
    override fun toString(): String {
        return buildString(33) { append("GeneratedJsonAdapter(").append("ItemDbModel").append(')') }
    }

    /**
     * Each property is held in a nullable local so that a missing key can be detected after the
     * loop. Keys may come in any order, and a repeated key keeps the last value read.
     */
    override fun fromJson(reader: JsonReader): ItemDbModel {
        var id: Int? = null
        var type: String? = null
        var subType: String? = null
        var name: String? = null
        var description: String? = null
        var tags: List<String>? = null
        var badges: List<Int>? = null
        var isActive: Boolean? = null
        var children: List<Int>? = null
        var external: String? = null
        var images: List<ImageModel>? = null
        var relatedItems: List<RelatedItemModel>? = null
        var audio: ItemModel.Audio? = null
        var book: ItemModel.Book? = null
        var collection: ItemModel.Collection? = null
        var course: ItemModel.Course? = null
        var document: ItemModel.Document? = null
        var game: ItemModel.Game? = null
        var hybrid: ItemModel.Hybrid? = null
        var test: ItemModel.Test? = null
        var video: ItemModel.Video? = null
        // These flags tell a missing key apart from a key that is present with a null value, which
        // the nullable section locals alone cannot do.
        var audioSet = false
        var bookSet = false
        var collectionSet = false
        var courseSet = false
        var documentSet = false
        var gameSet = false
        var hybridSet = false
        var testSet = false
        var videoSet = false
        // beginObject fails if the next token does not start an object, so arrays or scalars are
        // rejected before any key is read.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A literal null for a required key fails at once through unexpectedNull, instead
                // of waiting for the missing-key check after the loop.
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)

                2 -> subType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("subType", "subType", reader)

                3 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)

                4 -> description = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("description", "description", reader)

                5 -> tags = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("tags", "tags", reader)

                6 -> badges = listOfIntAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("badges", "badges", reader)

                7 -> isActive = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isActive", "isActive", reader)

                8 -> children = listOfIntAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("children", "children", reader)

                9 -> external = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("external_", "external", reader)

                10 -> images = listOfImageModelAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("images", "images", reader)

                11 -> relatedItems = listOfRelatedItemModelAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("relatedItems", "relatedItems", reader)

                // An explicit null here still sets audioSet, so the apply below replaces the
                // model's default with null. Only a key that never appears leaves the default in
                // place.
                12 -> {
                    audio = nullableAudioAdapter.fromJson(reader)
                    audioSet = true
                }

                13 -> {
                    book = nullableBookAdapter.fromJson(reader)
                    bookSet = true
                }

                14 -> {
                    collection = nullableCollectionAdapter.fromJson(reader)
                    collectionSet = true
                }

                15 -> {
                    course = nullableCourseAdapter.fromJson(reader)
                    courseSet = true
                }

                16 -> {
                    document = nullableDocumentAdapter.fromJson(reader)
                    documentSet = true
                }

                17 -> {
                    game = nullableGameAdapter.fromJson(reader)
                    gameSet = true
                }

                18 -> {
                    hybrid = nullableHybridAdapter.fromJson(reader)
                    hybridSet = true
                }

                19 -> {
                    test = nullableTestAdapter.fromJson(reader)
                    testSet = true
                }

                20 -> {
                    video = nullableVideoAdapter.fromJson(reader)
                    videoSet = true
                }
            }
        }
        reader.endObject()
        // A required local that is still null at this point means its key never appeared, because
        // a null value would already have thrown inside the loop. The arguments are evaluated in
        // the listed order, so the first missing key is the one reported. For example, an object
        // lacking both tags and images reports tags.
        return ItemDbModel(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            subType = subType ?: throw Util.missingProperty("subType", "subType", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            description = description ?: throw Util.missingProperty(
                "description",
                "description",
                reader
            ),
            tags = tags ?: throw Util.missingProperty("tags", "tags", reader),
            badges = badges ?: throw Util.missingProperty("badges", "badges", reader),
            isActive = isActive ?: throw Util.missingProperty("isActive", "isActive", reader),
            children = children ?: throw Util.missingProperty("children", "children", reader),
            external = external ?: throw Util.missingProperty("external_", "external", reader),
            images = images ?: throw Util.missingProperty("images", "images", reader),
            relatedItems = relatedItems ?: throw Util.missingProperty(
                "relatedItems",
                "relatedItems",
                reader
            )
        ).apply {
            // Optional fields keep the model's defaults unless they appeared in the JSON
            this.audio = if (audioSet) audio else this.audio
            this.book = if (bookSet) book else this.book
            this.collection = if (collectionSet) collection else this.collection
            this.course = if (courseSet) course else this.course
            this.document = if (documentSet) document else this.document
            this.game = if (gameSet) game else this.game
            this.hybrid = if (hybridSet) hybrid else this.hybrid
            this.test = if (testSet) test else this.test
            this.video = if (videoSet) video else this.video
        }
    }

    /**
     * Writes the keys in the same order as options. fromJson matches keys by name, so it does not
     * depend on that order when reading the output back.
     */
    override fun toJson(writer: JsonWriter, value_: ItemDbModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("subType")
        stringAdapter.toJson(writer, value_.subType)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, value_.tags)
        writer.name("badges")
        listOfIntAdapter.toJson(writer, value_.badges)
        writer.name("isActive")
        booleanAdapter.toJson(writer, value_.isActive)
        writer.name("children")
        listOfIntAdapter.toJson(writer, value_.children)
        writer.name("external")
        stringAdapter.toJson(writer, value_.external)
        writer.name("images")
        listOfImageModelAdapter.toJson(writer, value_.images)
        writer.name("relatedItems")
        listOfRelatedItemModelAdapter.toJson(writer, value_.relatedItems)
        // The nine sections are passed to their adapters even when they are null. How a null is
        // emitted depends on those adapters and on the writer's serializeNulls setting.
        writer.name("audio")
        nullableAudioAdapter.toJson(writer, value_.audio)
        writer.name("book")
        nullableBookAdapter.toJson(writer, value_.book)
        writer.name("collection")
        nullableCollectionAdapter.toJson(writer, value_.collection)
        writer.name("course")
        nullableCourseAdapter.toJson(writer, value_.course)
        writer.name("document")
        nullableDocumentAdapter.toJson(writer, value_.document)
        writer.name("game")
        nullableGameAdapter.toJson(writer, value_.game)
        writer.name("hybrid")
        nullableHybridAdapter.toJson(writer, value_.hybrid)
        writer.name("test")
        nullableTestAdapter.toJson(writer, value_.test)
        writer.name("video")
        nullableVideoAdapter.toJson(writer, value_.video)
        // endObject closes the object opened by beginObject above, so every writer.name call must
        // be followed by exactly one value before this point.
        writer.endObject()
    }
}
