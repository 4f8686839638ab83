/*
 * Converts JSON objects to and from OfferTitlesModel, whose eight fields are all strings. fromJson
 * matches names against the options table and reads every value with the one string adapter. It
 * records which fields arrived in a bitmask, and the mask decides between the plain constructor
 * and a reflectively found constructor that takes the mask. toJson writes the same eight names in
 * a fixed order. The cached constructor is the only field that changes after the adapter is built.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import ru.talsalor.data.model.domain.FullOfferModel.OfferTitlesModel

class FullOfferModel_OfferTitlesModelJsonAdapter(moshi: Moshi) : JsonAdapter<OfferTitlesModel>() {
  /**
   * Each name's position here is the index selectName returns, so this order must match the when
   * branches 0 to 7 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("showcaseTitle",
      "allDocumentsTitle", "myDocumentsTitle", "myCollectionTitle", "splashTitle",
      "splashSubtitle", "splashTopLogoUrl", "splashBottomLogoUrl")

  /**
   * A single String adapter serves all eight fields, since every field has the same type.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "showcaseTitle")

  /**
   * Volatile, so a constructor stored by one thread is seen by others; two first calls may both
   * look it up, and the later store stays.
   */
  @Volatile
  private var constructorRef: Constructor<OfferTitlesModel>? = null

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("FullOfferModel.OfferTitlesModel").append(')') }

  override fun fromJson(reader: JsonReader): OfferTitlesModel {
    var showcaseTitle: String? = null
    var allDocumentsTitle: String? = null
    var myDocumentsTitle: String? = null
    var myCollectionTitle: String? = null
    var splashTitle: String? = null
    var splashSubtitle: String? = null
    var splashTopLogoUrl: String? = null
    var splashBottomLogoUrl: String? = null
    // Starts with all 32 bits set. Reading field n clears bit n (showcaseTitle is bit 0,
    // splashBottomLogoUrl is bit 7), so the low eight bits still set mark the fields that were
    // absent.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null for any field throws instead of being stored. A repeated name overwrites
            // the earlier value and clears the same bit again.
            showcaseTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showcaseTitle",
                "showcaseTitle", reader)
            mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
            allDocumentsTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("allDocumentsTitle",
                "allDocumentsTitle", reader)
            mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
            myDocumentsTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("myDocumentsTitle",
                "myDocumentsTitle", reader)
            mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
            myCollectionTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("myCollectionTitle",
                "myCollectionTitle", reader)
            mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
            splashTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("splashTitle",
                "splashTitle", reader)
            mask = mask and 0xffffffef.toInt()
        }
        5 -> {
            splashSubtitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("splashSubtitle",
                "splashSubtitle", reader)
            mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
            splashTopLogoUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("splashTopLogoUrl",
                "splashTopLogoUrl", reader)
            mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
            splashBottomLogoUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("splashBottomLogoUrl",
                "splashBottomLogoUrl", reader)
            mask = mask and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equals 0xffffff00 only when all eight low bits were cleared, meaning every field appeared.
    // For example, an object with only showcaseTitle and splashTitle leaves 0xffffffee and falls
    // through to the reflective path.
    if (mask == 0xffffff00.toInt()) {
      // The casts hold because reaching here means each variable was assigned a non-null string.
      return OfferTitlesModel(showcaseTitle as String, allDocumentsTitle as String,
          myDocumentsTitle as String, myCollectionTitle as String, splashTitle as String,
          splashSubtitle as String, splashTopLogoUrl as String, splashBottomLogoUrl as String)
    }
    // The constructor taking eight strings, an int mask and a marker is looked up once and cached.
    // Bits still set in mask make it use the Kotlin default for those parameters, so the nulls
    // passed for absent fields are not kept.
    val localConstructor: Constructor<OfferTitlesModel> = this.constructorRef ?:
        OfferTitlesModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(showcaseTitle, allDocumentsTitle, myDocumentsTitle,
        myCollectionTitle, splashTitle, splashSubtitle, splashTopLogoUrl, splashBottomLogoUrl,
        mask, null)
  }

  override fun toJson(writer: JsonWriter, value_: OfferTitlesModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all eight names every time, so output read back by fromJson clears every bit and
    // takes the direct-constructor path.
    writer.beginObject()
    writer.name("showcaseTitle")
    stringAdapter.toJson(writer, value_.showcaseTitle)
    writer.name("allDocumentsTitle")
    stringAdapter.toJson(writer, value_.allDocumentsTitle)
    writer.name("myDocumentsTitle")
    stringAdapter.toJson(writer, value_.myDocumentsTitle)
    writer.name("myCollectionTitle")
    stringAdapter.toJson(writer, value_.myCollectionTitle)
    writer.name("splashTitle")
    stringAdapter.toJson(writer, value_.splashTitle)
    writer.name("splashSubtitle")
    stringAdapter.toJson(writer, value_.splashSubtitle)
    writer.name("splashTopLogoUrl")
    stringAdapter.toJson(writer, value_.splashTopLogoUrl)
    writer.name("splashBottomLogoUrl")
    stringAdapter.toJson(writer, value_.splashBottomLogoUrl)
    writer.endObject()
  }
}
