/*
 * Converts JSON objects to and from JointItemResponse with Moshi. Reading pulls each known key
 * into a local variable through a per-type delegate adapter. Two bit masks record which of the 34
 * keys were absent. If every key arrived, the class's normal constructor is called directly.
 * Otherwise the Kotlin defaults constructor is looked up once by reflection, cached, and given the
 * masks so that absent properties take their declared defaults. Writing emits all 34 keys in a
 * fixed order through the same delegate adapters.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Holds delegate adapters obtained from the given Moshi instance once, at construction, and reuses
 * them for every read and write.
 */
public class JointItemResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<JointItemResponse>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson. That index
   * also fixes the mask bit for the property, so reordering or inserting a name would shift every
   * branch and bit after it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "name",
      "description", "is_active", "language", "language_orig", "categories", "creators", "images",
      "badges", "children", "prices", "files", "tags", "updated_at", "created_at", "is_archived",
      "is_owned", "is_available", "time_spent", "progress", "download_cnt", "message", "year",
      "time", "bisac", "nodrm", "key", "content", "info", "url", "test", "related_items")

  /**
   * Non-null Int adapter used only for id. The last argument only labels the property in Moshi's
   * error messages, which is why the shared adapters below carry the name of just one of their
   * users.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  /**
   * Shared by every String? property: type, name, description, tags, updated_at, created_at,
   * message, time, bisac, key and url.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "type")

  /**
   * Shared by is_active, is_archived, is_owned, is_available and nodrm.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_active")

  /**
   * Shared by language, language_orig, download_cnt and year.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "language")

  /**
   * Shared by the three List<Int>? properties: categories, badges and children.
   */
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "categories")

  private val nullableListOfCreatorDataResponseAdapter:
      JsonAdapter<List<CreatorDataResponse>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CreatorDataResponse::class.java),
      emptySet(), "creators")

  private val nullableListOfImageDataResponseAdapter:
      JsonAdapter<List<ImageDataResponse>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ImageDataResponse::class.java),
      emptySet(), "images")

  private val nullableListOfPriceDataResponseAdapter:
      JsonAdapter<List<PriceDataResponse>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PriceDataResponse::class.java)
      , emptySet(), "prices")

  private val nullableListOfFileDataResponseAdapter:
      JsonAdapter<List<FileDataResponse>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FileDataResponse::class.java)
      , emptySet(), "files")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "time_spent")

  private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "progress")

  private val nullableListOfContentDataResponseAdapter:
      JsonAdapter<List<ContentDataResponse>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ContentDataResponse::class.java)
      , emptySet(), "content")

  private val nullableInfoDataResponseAdapter: JsonAdapter<InfoDataResponse?> =
      moshi.adapter(InfoDataResponse::class.java, emptySet(), "info")

  private val nullableTestDetailDataResponseAdapter:
      JsonAdapter<TestDetailDataResponse?> =
      moshi.adapter(TestDetailDataResponse::class.java, emptySet(), "test")

  private val nullableListOfRelatedItemResponseAdapter:
      JsonAdapter<List<RelatedItemResponse>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RelatedItemResponse::class.java)
      , emptySet(), "related_items")

  @Volatile
  private var constructorRef: Constructor<JointItemResponse>? = null

  /**
   * Capacity 39 is the exact result length: "GeneratedJsonAdapter(" is 21 characters,
   * "JointItemResponse" is 17 and ")" is 1.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("JointItemResponse").append(')') }

  /**
   * Each property lives in a local variable until the object ends. A key that appears twice keeps
   * its last value, because its bit is only cleared again.
   */
  override fun fromJson(reader: JsonReader): JointItemResponse {
    // Starts at 0 rather than null because, when "id" is absent, this value is passed to the
    // primitive int parameter of the defaults constructor. The set bit then tells the constructor
    // to ignore it.
    var id: Int? = 0
    var type: String? = null
    var name: String? = null
    var description: String? = null
    var is_active: Boolean? = null
    var language: Int? = null
    var language_orig: Int? = null
    var categories: List<Int>? = null
    var creators: List<CreatorDataResponse>? = null
    var images: List<ImageDataResponse>? = null
    var badges: List<Int>? = null
    var children: List<Int>? = null
    var prices: List<PriceDataResponse>? = null
    var files: List<FileDataResponse>? = null
    var tags: String? = null
    var updated_at: String? = null
    var created_at: String? = null
    var is_archived: Boolean? = null
    var is_owned: Boolean? = null
    var is_available: Boolean? = null
    var time_spent: Long? = null
    var progress: Double? = null
    var download_cnt: Int? = null
    var message: String? = null
    var year: Int? = null
    var time: String? = null
    var bisac: String? = null
    var nodrm: Boolean? = null
    var key: String? = null
    var content: List<ContentDataResponse>? = null
    var info: InfoDataResponse? = null
    var url: String? = null
    var test: TestDetailDataResponse? = null
    var related_items: List<RelatedItemResponse>? = null
    // A set bit means "key not seen, use the default". Bits 0 to 31 of mask0 cover option indexes
    // 0 to 31, and bits 0 and 1 of mask1 cover indexes 32 ("test") and 33 ("related_items").
    var mask0 = -1
    var mask1 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Returns the index of the matching name in options, or -1 for a name not in the list.
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader)
          // Only an explicit JSON null for id is rejected here. A missing "id" key never reaches
          // this branch and falls through to the constructor default.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
          // Each branch clears the bit equal to its option index. Here index 0 gives the mask ~1.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          type = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null. An explicit JSON null therefore
          // overrides the property's default, while an absent key keeps it.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          is_active = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          language = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          language_orig = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          categories = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          creators = nullableListOfCreatorDataResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          images = nullableListOfImageDataResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          badges = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          children = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          prices = nullableListOfPriceDataResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          files = nullableListOfFileDataResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          tags = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          updated_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          created_at = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          is_archived = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          is_owned = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          is_available = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          time_spent = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          progress = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          download_cnt = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          year = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          time = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          bisac = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          nodrm = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          key = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        29 -> {
          content = nullableListOfContentDataResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0xdfffffff.toInt()
        }
        30 -> {
          info = nullableInfoDataResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0xbfffffff.toInt()
        }
        31 -> {
          url = nullableStringAdapter.fromJson(reader)
          // Bit 31 is the Int sign bit. 0x7fffffff already fits in Int, so no toInt conversion is
          // needed.
          mask0 = mask0 and 0x7fffffff
        }
        32 -> {
          test = nullableTestDetailDataResponseAdapter.fromJson(reader)
          // Indexes above 31 continue in the second mask, starting again at bit 0.
          mask1 = mask1 and 0xfffffffe.toInt()
        }
        33 -> {
          related_items = nullableListOfRelatedItemResponseAdapter.fromJson(reader)
          mask1 = mask1 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value of an unrecognized key is consumed whole, nested objects or arrays included,
          // so the loop resumes at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Takes the direct path only when all 34 keys were seen. mask0 is then 0, and mask1 is -1 with
    // its two low bits cleared, which is 0xfffffffc (-4). The remaining high bits of mask1 match
    // no property and stay set.
    if (mask0 == 0 && mask1 == 0xfffffffc.toInt()) {
      return JointItemResponse(
        id = id!!,
        type = type,
        name = name,
        description = description,
        is_active = is_active,
        language = language,
        language_orig = language_orig,
        categories = categories,
        creators = creators,
        images = images,
        badges = badges,
        children = children,
        prices = prices,
        files = files,
        tags = tags,
        updated_at = updated_at,
        created_at = created_at,
        is_archived = is_archived,
        is_owned = is_owned,
        is_available = is_available,
        time_spent = time_spent,
        progress = progress,
        download_cnt = download_cnt,
        message = message,
        year = year,
        time = time,
        bisac = bisac,
        nodrm = nodrm,
        key = key,
        content = content,
        info = info,
        url = url,
        test = test,
        related_items = related_items
      )
    } else {
      // Reached when at least one key was missing. The lookup requests Kotlin's synthetic defaults
      // constructor: the 34 property types in declaration order, nullable primitives as boxed
      // types, then one int mask per 32 parameters (two here), then the marker type. Any change to
      // the class's constructor parameters must be matched in this list, or the lookup fails.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<JointItemResponse> = this.constructorRef ?:
          JointItemResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, List::class.java, List::class.java,
          List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
          String::class.java, String::class.java, String::class.java, Boolean::class.javaObjectType,
          Boolean::class.javaObjectType, Boolean::class.javaObjectType, Long::class.javaObjectType,
          Double::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          Int::class.javaObjectType, String::class.java, String::class.java,
          Boolean::class.javaObjectType, String::class.java, List::class.java,
          InfoDataResponse::class.java, String::class.java, TestDetailDataResponse::class.java,
          List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // Stores the constructor so later reads skip the reflective lookup.
              this.constructorRef = it
            }
      // The masks select which parameters take defaults. For example, JSON missing only "url"
      // leaves mask0 = 0x80000000 and mask1 = -4, so only url gets its declared default. The
      // trailing null fills the marker slot.
      return localConstructor.newInstance(id, type, name, description, is_active, language,
          language_orig, categories, creators, images, badges, children, prices, files, tags,
          updated_at, created_at, is_archived, is_owned, is_available, time_spent, progress,
          download_cnt, message, year, time, bisac, nodrm, key, content, info, url, test,
          related_items, mask0, mask1, null)
    }
  }

  /**
   * Always writes every property, never skipping one by its value. Whether a null property appears
   * in the output as a JSON null depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: JointItemResponse?) {
    if (value_ == null) {
      // This adapter does not accept a null root value. Callers that need to write one use the
      // nullSafe() wrapper, as the message states.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the options list, starting with the non-null id.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("is_active")
    nullableBooleanAdapter.toJson(writer, value_.is_active)
    writer.name("language")
    nullableIntAdapter.toJson(writer, value_.language)
    writer.name("language_orig")
    nullableIntAdapter.toJson(writer, value_.language_orig)
    writer.name("categories")
    nullableListOfIntAdapter.toJson(writer, value_.categories)
    writer.name("creators")
    nullableListOfCreatorDataResponseAdapter.toJson(writer, value_.creators)
    writer.name("images")
    nullableListOfImageDataResponseAdapter.toJson(writer, value_.images)
    writer.name("badges")
    nullableListOfIntAdapter.toJson(writer, value_.badges)
    writer.name("children")
    nullableListOfIntAdapter.toJson(writer, value_.children)
    writer.name("prices")
    nullableListOfPriceDataResponseAdapter.toJson(writer, value_.prices)
    writer.name("files")
    nullableListOfFileDataResponseAdapter.toJson(writer, value_.files)
    writer.name("tags")
    nullableStringAdapter.toJson(writer, value_.tags)
    writer.name("updated_at")
    nullableStringAdapter.toJson(writer, value_.updated_at)
    writer.name("created_at")
    nullableStringAdapter.toJson(writer, value_.created_at)
    writer.name("is_archived")
    nullableBooleanAdapter.toJson(writer, value_.is_archived)
    writer.name("is_owned")
    nullableBooleanAdapter.toJson(writer, value_.is_owned)
    writer.name("is_available")
    nullableBooleanAdapter.toJson(writer, value_.is_available)
    writer.name("time_spent")
    nullableLongAdapter.toJson(writer, value_.time_spent)
    writer.name("progress")
    nullableDoubleAdapter.toJson(writer, value_.progress)
    writer.name("download_cnt")
    nullableIntAdapter.toJson(writer, value_.download_cnt)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("year")
    nullableIntAdapter.toJson(writer, value_.year)
    writer.name("time")
    nullableStringAdapter.toJson(writer, value_.time)
    writer.name("bisac")
    nullableStringAdapter.toJson(writer, value_.bisac)
    writer.name("nodrm")
    nullableBooleanAdapter.toJson(writer, value_.nodrm)
    writer.name("key")
    nullableStringAdapter.toJson(writer, value_.key)
    writer.name("content")
    nullableListOfContentDataResponseAdapter.toJson(writer, value_.content)
    writer.name("info")
    nullableInfoDataResponseAdapter.toJson(writer, value_.info)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("test")
    nullableTestDetailDataResponseAdapter.toJson(writer, value_.test)
    writer.name("related_items")
    nullableListOfRelatedItemResponseAdapter.toJson(writer, value_.related_items)
    // Closes the object opened at the start. A failing delegate adapter leaves the writer
    // mid-object, since nothing here catches its exception.
    writer.endObject()
  }
}
