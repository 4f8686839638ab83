/*
 * Turns JSON objects into OfferResponse.OfferBrandingResponse values and back, reading and writing
 * all 22 properties as strings under snake_case keys. fromJson walks the object once. It maps each
 * key through options to an index, reads the value with the shared stringAdapter, rejects null and
 * clears that field's bit in mask0. After the object closes, the mask decides between calling the
 * primary constructor directly and calling a reflective constructor that also takes the mask; the
 * reflective one is looked up once and kept in constructorRef. toJson writes every property in the
 * same key order as options and refuses a null value.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Apart from the lazily cached constructor, an instance holds only fixed lookup state, so one
 * adapter can serve repeated fromJson and toJson calls.
 */
class OfferResponse_OfferBrandingResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<OfferResponse.OfferBrandingResponse>() {
  /**
   * Key order fixes the indices selectName returns: "accent_color" is 0 and
   * "unselected_button_color" is 21. Each when branch and each mask bit below is tied to that
   * position, so adding or reordering keys means renumbering branches and bits together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("accent_color", 
      "accent_dark_color", "app_icon_url", "background_light_color", "background_splash_color",
      "bar_color", "bottom_splash_logo_url", "divider_color", "icons_color", "primary_color",
      "primary_dark_color", "primary_light_color", "secondary_text_color", "selected_button_color",
      "splash_subtitle", "splash_subtitle_color", "splash_text_color", "splash_title",
      "text_primary_color", "title", "top_splash_logo_url", "unselected_button_color")

  /**
   * One adapter serves all 22 properties. Each branch in fromJson still checks its result for
   * null, because a JSON null for a known key comes back from it as null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accentColor")

  /**
   * Filled by the first fromJson call that lacks some key. Volatile makes the stored reference
   * visible to other threads, and two threads racing only repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<OfferResponse.OfferBrandingResponse>? = null

  /**
   * 57 is the exact length of the produced text: 21 characters for "GeneratedJsonAdapter(", 35 for
   * the class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("OfferResponse.OfferBrandingResponse").append(')')
  }

  /**
   * Throws the exception built by Util.unexpectedNull if any known key holds null. Keys not in
   * options are skipped, and a key that appears twice keeps its later value.
   */
  override fun fromJson(reader: JsonReader): OfferResponse.OfferBrandingResponse {
    // Inside run, plain this is the reader, so references to the adapter's own field further down
    // need the this@ label.
    return reader.run {
      // Each local stays null until its key is read, so a missing key reaches the fallback
      // constructor as null.
      var accentColor: String? = null
      var accentDarkColor: String? = null
      var appIconUrl: String? = null
      var backgroundLightColor: String? = null
      var backgroundSplashColor: String? = null
      var barColor: String? = null
      var bottomSplashLogoUrl: String? = null
      var dividerColor: String? = null
      var iconsColor: String? = null
      var primaryColor: String? = null
      var primaryDarkColor: String? = null
      var primaryLightColor: String? = null
      var secondaryTextColor: String? = null
      var selectedButtonColor: String? = null
      var splashSubtitle: String? = null
      var splashSubtitleColor: String? = null
      var splashTextColor: String? = null
      var splashTitle: String? = null
      var textPrimaryColor: String? = null
      var title: String? = null
      var topSplashLogoUrl: String? = null
      var unselectedButtonColor: String? = null
      // Starts with all 32 bits set, and reading the field at options index n clears bit n. When
      // all 22 are read, only the upper 10 bits remain, giving 0xffc00000. If only "title" (index
      // 19) is missing, bit 0x00080000 also stays set, so the primary constructor path is skipped.
      var mask0 = -1
      beginObject()
      while (hasNext()) {
        // selectName yields the matching position in options, or -1 for a name not listed there,
        // so these 23 branches cover every result.
        when (selectName(options)) {
          0 -> {
              // accentColor
              accentColor = stringAdapter.fromJson(this)
              // Null is rejected before the bit is cleared, so a cleared bit always means a
              // non-null value was stored; every branch below repeats this pattern.
              if (accentColor == null)
                  throw Util.unexpectedNull("accentColor", "accent_color", this)

              // inv() turns 0x00000001 into a value with every bit except bit 0 set. The and
              // therefore clears only this field's bit, and repeating it for a duplicate key
              // changes nothing.
              mask0 = mask0 and 0x00000001.inv()
          }
          1 -> {
              // accentDarkColor
              accentDarkColor = stringAdapter.fromJson(this)
              if (accentDarkColor == null)
                  throw Util.unexpectedNull("accentDarkColor", "accent_dark_color", this)

              mask0 = mask0 and 0x00000002.inv()
          }
          2 -> {
              // appIconUrl
              appIconUrl = stringAdapter.fromJson(this)
              if (appIconUrl == null)
                  throw Util.unexpectedNull("appIconUrl", "app_icon_url", this)

              mask0 = mask0 and 0x00000004.inv()
          }
          3 -> {
              // backgroundLightColor
              backgroundLightColor = stringAdapter.fromJson(this)
              if (backgroundLightColor == null)
                  throw Util.unexpectedNull("backgroundLightColor", "background_light_color", this)

              mask0 = mask0 and 0x00000008.inv()
          }
          4 -> {
              // backgroundSplashColor
              backgroundSplashColor = stringAdapter.fromJson(this)
              if (backgroundSplashColor == null)
                  throw Util.unexpectedNull("backgroundSplashColor", "background_splash_color",
                      this)

              mask0 = mask0 and 0x00000010.inv()
          }
          5 -> {
              // barColor
              barColor = stringAdapter.fromJson(this)
              if (barColor == null)
                  throw Util.unexpectedNull("barColor", "bar_color", this)

              mask0 = mask0 and 0x00000020.inv()
          }
          6 -> {
              // bottomSplashLogoUrl
              bottomSplashLogoUrl = stringAdapter.fromJson(this)
              if (bottomSplashLogoUrl == null)
                  throw Util.unexpectedNull("bottomSplashLogoUrl", "bottom_splash_logo_url", this)

              mask0 = mask0 and 0x00000040.inv()
          }
          7 -> {
              // dividerColor
              dividerColor = stringAdapter.fromJson(this)
              if (dividerColor == null)
                  throw Util.unexpectedNull("dividerColor", "divider_color", this)

              mask0 = mask0 and 0x00000080.inv()
          }
          8 -> {
              // iconsColor
              iconsColor = stringAdapter.fromJson(this)
              if (iconsColor == null)
                  throw Util.unexpectedNull("iconsColor", "icons_color", this)

              mask0 = mask0 and 0x00000100.inv()
          }
          9 -> {
              // primaryColor
              primaryColor = stringAdapter.fromJson(this)
              if (primaryColor == null)
                  throw Util.unexpectedNull("primaryColor", "primary_color", this)

              mask0 = mask0 and 0x00000200.inv()
          }
          10 -> {
              // primaryDarkColor
              primaryDarkColor = stringAdapter.fromJson(this)
              if (primaryDarkColor == null)
                  throw Util.unexpectedNull("primaryDarkColor", "primary_dark_color", this)

              mask0 = mask0 and 0x00000400.inv()
          }
          11 -> {
              // primaryLightColor
              primaryLightColor = stringAdapter.fromJson(this)
              if (primaryLightColor == null)
                  throw Util.unexpectedNull("primaryLightColor", "primary_light_color", this)

              mask0 = mask0 and 0x00000800.inv()
          }
          12 -> {
              // secondaryTextColor
              secondaryTextColor = stringAdapter.fromJson(this)
              if (secondaryTextColor == null)
                  throw Util.unexpectedNull("secondaryTextColor", "secondary_text_color", this)

              mask0 = mask0 and 0x00001000.inv()
          }
          13 -> {
              // selectedButtonColor
              selectedButtonColor = stringAdapter.fromJson(this)
              if (selectedButtonColor == null)
                  throw Util.unexpectedNull("selectedButtonColor", "selected_button_color", this)

              mask0 = mask0 and 0x00002000.inv()
          }
          14 -> {
              // splashSubtitle
              splashSubtitle = stringAdapter.fromJson(this)
              if (splashSubtitle == null)
                  throw Util.unexpectedNull("splashSubtitle", "splash_subtitle", this)

              mask0 = mask0 and 0x00004000.inv()
          }
          15 -> {
              // splashSubtitleColor
              splashSubtitleColor = stringAdapter.fromJson(this)
              if (splashSubtitleColor == null)
                  throw Util.unexpectedNull("splashSubtitleColor", "splash_subtitle_color", this)

              mask0 = mask0 and 0x00008000.inv()
          }
          16 -> {
              // splashTextColor
              splashTextColor = stringAdapter.fromJson(this)
              if (splashTextColor == null)
                  throw Util.unexpectedNull("splashTextColor", "splash_text_color", this)

              mask0 = mask0 and 0x00010000.inv()
          }
          17 -> {
              // splashTitle
              splashTitle = stringAdapter.fromJson(this)
              if (splashTitle == null)
                  throw Util.unexpectedNull("splashTitle", "splash_title", this)

              mask0 = mask0 and 0x00020000.inv()
          }
          18 -> {
              // textPrimaryColor
              textPrimaryColor = stringAdapter.fromJson(this)
              if (textPrimaryColor == null)
                  throw Util.unexpectedNull("textPrimaryColor", "text_primary_color", this)

              mask0 = mask0 and 0x00040000.inv()
          }
          19 -> {
              // title
              title = stringAdapter.fromJson(this)
              if (title == null)
                  throw Util.unexpectedNull("title", "title", this)

              mask0 = mask0 and 0x00080000.inv()
          }
          20 -> {
              // topSplashLogoUrl
              topSplashLogoUrl = stringAdapter.fromJson(this)
              if (topSplashLogoUrl == null)
                  throw Util.unexpectedNull("topSplashLogoUrl", "top_splash_logo_url", this)

              mask0 = mask0 and 0x00100000.inv()
          }
          21 -> {
              // unselectedButtonColor
              unselectedButtonColor = stringAdapter.fromJson(this)
              if (unselectedButtonColor == null)
                  throw Util.unexpectedNull("unselectedButtonColor", "unselected_button_color", this)

              // 0x00200000 is bit 21, the highest bit cleared here. A further field would take bit
              // 22 (0x00400000), and the all-present constant would have to change with it.
              mask0 = mask0 and 0x00200000.inv()
          }
          -1 -> {
              // Unknown name, skip it.
              skipName()
              // skipName consumes the unmatched key and skipValue discards its value, including
              // any nested object or array, so unrecognized keys do not make parsing fail.
              skipValue()
          }
        }
      }
      // Must follow the loop so that the reader ends up just past this object; it fails if the
      // reader is not at the object's end.
      endObject()
      // All 22 fields present: use the primary constructor
      if (mask0 == 0xffc00000.toInt()) {
        // The casts cannot fail here, because the mask check proved that each local was assigned
        // after its non-null test.
        return@run OfferResponse.OfferBrandingResponse(
          accentColor as String,
          accentDarkColor as String,
          appIconUrl as String,
          backgroundLightColor as String,
          backgroundSplashColor as String,
          barColor as String,
          bottomSplashLogoUrl as String,
          dividerColor as String,
          iconsColor as String,
          primaryColor as String,
          primaryDarkColor as String,
          primaryLightColor as String,
          secondaryTextColor as String,
          selectedButtonColor as String,
          splashSubtitle as String,
          splashSubtitleColor as String,
          splashTextColor as String,
          splashTitle as String,
          textPrimaryColor as String,
          title as String,
          topSplashLogoUrl as String,
          unselectedButtonColor as String
        )
      } else {
        // Looks up the constructor that takes the 22 strings plus an int mask and a marker
        // argument, the form Kotlin generates for constructors with default values. Storing the
        // result means reflection runs once per adapter.
        val localConstructor: Constructor<OfferResponse.OfferBrandingResponse> =
            this@OfferResponse_OfferBrandingResponseJsonAdapter.constructorRef ?:
            OfferResponse.OfferBrandingResponse::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            // Written without locking. Concurrent callers may each look up the constructor, and
            // the last write wins with an equivalent value.
            this@OfferResponse_OfferBrandingResponseJsonAdapter.constructorRef = it }
        // mask0 tells the constructor which parameters were absent: each bit still set selects
        // that parameter's default in place of the null passed for it. The final null fills the
        // marker parameter.
        localConstructor.newInstance(
          accentColor,
          accentDarkColor,
          appIconUrl,
          backgroundLightColor,
          backgroundSplashColor,
          barColor,
          bottomSplashLogoUrl,
          dividerColor,
          iconsColor,
          primaryColor,
          primaryDarkColor,
          primaryLightColor,
          secondaryTextColor,
          selectedButtonColor,
          splashSubtitle,
          splashSubtitleColor,
          splashTextColor,
          splashTitle,
          textPrimaryColor,
          title,
          topSplashLogoUrl,
          unselectedButtonColor,
          mask0,
          null
        )
      }
    }
  }

  /**
   * value_ must be non-null, and the thrown message points callers to nullSafe() for nullable
   * values.
   */
  override fun toJson(writer: JsonWriter, value_: OfferResponse.OfferBrandingResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, always in the same order as options, so the output always
    // contains all 22 keys.
    writer.beginObject()
    writer.name("accent_color")
    stringAdapter.toJson(writer, value_.accentColor)
    writer.name("accent_dark_color")
    stringAdapter.toJson(writer, value_.accentDarkColor)
    writer.name("app_icon_url")
    stringAdapter.toJson(writer, value_.appIconUrl)
    writer.name("background_light_color")
    stringAdapter.toJson(writer, value_.backgroundLightColor)
    writer.name("background_splash_color")
    stringAdapter.toJson(writer, value_.backgroundSplashColor)
    writer.name("bar_color")
    stringAdapter.toJson(writer, value_.barColor)
    writer.name("bottom_splash_logo_url")
    stringAdapter.toJson(writer, value_.bottomSplashLogoUrl)
    writer.name("divider_color")
    stringAdapter.toJson(writer, value_.dividerColor)
    writer.name("icons_color")
    stringAdapter.toJson(writer, value_.iconsColor)
    writer.name("primary_color")
    stringAdapter.toJson(writer, value_.primaryColor)
    writer.name("primary_dark_color")
    stringAdapter.toJson(writer, value_.primaryDarkColor)
    writer.name("primary_light_color")
    stringAdapter.toJson(writer, value_.primaryLightColor)
    writer.name("secondary_text_color")
    stringAdapter.toJson(writer, value_.secondaryTextColor)
    writer.name("selected_button_color")
    stringAdapter.toJson(writer, value_.selectedButtonColor)
    writer.name("splash_subtitle")
    stringAdapter.toJson(writer, value_.splashSubtitle)
    writer.name("splash_subtitle_color")
    stringAdapter.toJson(writer, value_.splashSubtitleColor)
    writer.name("splash_text_color")
    stringAdapter.toJson(writer, value_.splashTextColor)
    writer.name("splash_title")
    stringAdapter.toJson(writer, value_.splashTitle)
    writer.name("text_primary_color")
    stringAdapter.toJson(writer, value_.textPrimaryColor)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("top_splash_logo_url")
    stringAdapter.toJson(writer, value_.topSplashLogoUrl)
    writer.name("unselected_button_color")
    stringAdapter.toJson(writer, value_.unselectedButtonColor)
    writer.endObject()
  }
}
