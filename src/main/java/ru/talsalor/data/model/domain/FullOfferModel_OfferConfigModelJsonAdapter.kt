/*
 * Converts the nested offer configuration object to and from JSON with Moshi, mapping 39 fixed
 * keys onto the 39 constructor parameters of FullOfferModel.OfferConfigModel. Reading walks the
 * object once, matches each name against the options table by index, and decodes values with two
 * shared delegate adapters, one for booleans and one for strings. Each key that arrives clears one
 * bit across two int masks. After the object closes, a full set of keys calls the constructor
 * directly; any missing key goes through a reflectively found constructor that takes the masks and
 * applies the class's own defaults. Writing emits every property in the same key order.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

/**
 * The Moshi instance is used only during construction, to resolve the two delegate adapters; it is
 * not kept afterwards.
 */
class FullOfferModel_OfferConfigModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FullOfferModel.OfferConfigModel>() {
  /**
   * A key's position in this list is the index selectName returns and also the mask bit it clears
   * in fromJson, so adding, removing or reordering a key means updating the when cases, the mask
   * constants, the fast-path check and the reflective parameter list together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("loginRequired", "pinsEnabled",
      "booksEnabled", "badgesEnabled", "eventsEnabled", "gamesEnabled", "testsEnabled",
      "bannersEnabled", "socialsEnabled", "supportEnabled", "analyticsEnabled", "appRateEnabled",
      "commentsEnabled", "wishlistEnabled", "documentsEnabled", "userGroupsEnabled",
      "contentTableEnabled", "parentalGateEnabled", "inAppPurchasesEnabled",
      "pushNotificationsEnabled", "localNotificationsEnabled", "uservoiceEnabled", "uservoiceKey",
      "uservoiceDomain", "uservoiceSecret", "socialFacebookEnabled", "socialFacebookKey",
      "socialVkEnabled", "socialVkKey", "socialGoogleEnabled", "socialGoogleKey",
      "analyticsFlurryEnabled", "analyticsFlurryKey", "analyticsFacebookEnabled",
      "analyticsFacebookKey", "analyticsAppsflyerEnabled", "analyticsAppsflyerKey",
      "analyticsFirebaseEnabled", "analyticsFirebaseKey")

  /**
   * One adapter serves all 29 boolean keys; the trailing name argument is the first field that
   * uses it, not a restriction on which fields it decodes.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "loginRequired")

  /**
   * Shared by all 10 string keys in the same way as booleanAdapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "uservoiceKey")

  @Volatile
  private var constructorRef: Constructor<FullOfferModel.OfferConfigModel>? = null

  /**
   * The capacity is the exact length of the result: 21 characters for the prefix, 31 for the class
   * name and 1 for the closing parenthesis, 53 in all.
   */
  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("FullOfferModel.OfferConfigModel").append(')')
  }

  /**
   * Accepts keys in any order, rejects explicit JSON nulls, ignores unknown keys, and decides only
   * after the whole object is read which constructor to use, based on the two masks.
   */
  override fun fromJson(reader: JsonReader): FullOfferModel.OfferConfigModel {
    // Booleans start as false rather than null because the reflective path passes them into
    // primitive boolean parameters, which cannot take null; for a key that never arrives, this
    // value is only a placeholder that the default-argument constructor replaces.
    var loginRequired: Boolean? = false
    var pinsEnabled: Boolean? = false
    var booksEnabled: Boolean? = false
    var badgesEnabled: Boolean? = false
    var eventsEnabled: Boolean? = false
    var gamesEnabled: Boolean? = false
    var testsEnabled: Boolean? = false
    var bannersEnabled: Boolean? = false
    var socialsEnabled: Boolean? = false
    var supportEnabled: Boolean? = false
    var analyticsEnabled: Boolean? = false
    var appRateEnabled: Boolean? = false
    var commentsEnabled: Boolean? = false
    var wishlistEnabled: Boolean? = false
    var documentsEnabled: Boolean? = false
    var userGroupsEnabled: Boolean? = false
    var contentTableEnabled: Boolean? = false
    var parentalGateEnabled: Boolean? = false
    var inAppPurchasesEnabled: Boolean? = false
    var pushNotificationsEnabled: Boolean? = false
    var localNotificationsEnabled: Boolean? = false
    var uservoiceEnabled: Boolean? = false
    // Strings may stay null here; the direct path runs only when every key has been assigned, and
    // on the reflective path a null in an absent slot is replaced by the declared default.
    var uservoiceKey: String? = null
    var uservoiceDomain: String? = null
    var uservoiceSecret: String? = null
    var socialFacebookEnabled: Boolean? = false
    var socialFacebookKey: String? = null
    var socialVkEnabled: Boolean? = false
    var socialVkKey: String? = null
    var socialGoogleEnabled: Boolean? = false
    var socialGoogleKey: String? = null
    var analyticsFlurryEnabled: Boolean? = false
    var analyticsFlurryKey: String? = null
    var analyticsFacebookEnabled: Boolean? = false
    var analyticsFacebookKey: String? = null
    var analyticsAppsflyerEnabled: Boolean? = false
    var analyticsAppsflyerKey: String? = null
    var analyticsFirebaseEnabled: Boolean? = false
    var analyticsFirebaseKey: String? = null
    // A set bit means the key was not seen. mask0 bits 0 to 31 track key indices 0 to 31, and
    // mask1 bits 0 to 6 track indices 32 to 38. Both start at -1, all bits set, so an empty object
    // leaves every parameter marked absent.
    var mask0 = -1
    var mask1 = -1

    // Throws if the next token is not an object start, so a JSON null or array in place of the
    // config fails here.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matching position in options, or -1 for a name not in the table.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for any key throws the JsonDataException built by
          // unexpectedNull, which names the property and the reader's path; null never falls back
          // to the default.
          loginRequired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("loginRequired",
              "loginRequired", reader)
          // Case i clears bit i of mask0, here bit 0. If a key repeats, the later value overwrites
          // the earlier one and the same bit is cleared again, so the last occurrence wins.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          pinsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pinsEnabled",
              "pinsEnabled", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          booksEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("booksEnabled",
              "booksEnabled", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          badgesEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("badgesEnabled",
              "badgesEnabled", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          eventsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventsEnabled",
              "eventsEnabled", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          gamesEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gamesEnabled",
              "gamesEnabled", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          testsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("testsEnabled",
              "testsEnabled", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          bannersEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bannersEnabled",
              "bannersEnabled", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          socialsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("socialsEnabled",
              "socialsEnabled", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          supportEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("supportEnabled",
              "supportEnabled", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          analyticsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("analyticsEnabled",
              "analyticsEnabled", reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          appRateEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appRateEnabled",
              "appRateEnabled", reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          commentsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("commentsEnabled",
              "commentsEnabled", reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          wishlistEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wishlistEnabled",
              "wishlistEnabled", reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          documentsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("documentsEnabled",
              "documentsEnabled", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          userGroupsEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userGroupsEnabled",
              "userGroupsEnabled", reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          contentTableEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentTableEnabled",
              "contentTableEnabled", reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          parentalGateEnabled = booleanAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("parentalGateEnabled",
              "parentalGateEnabled", reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          inAppPurchasesEnabled = booleanAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("inAppPurchasesEnabled",
              "inAppPurchasesEnabled", reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          pushNotificationsEnabled = booleanAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("pushNotificationsEnabled", "pushNotificationsEnabled", reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          localNotificationsEnabled = booleanAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("localNotificationsEnabled", "localNotificationsEnabled", reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          uservoiceEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uservoiceEnabled",
              "uservoiceEnabled", reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          // String keys follow the same rule as booleans: the value must be non-null or the read
          // fails.
          uservoiceKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uservoiceKey",
              "uservoiceKey", reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          uservoiceDomain = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uservoiceDomain",
              "uservoiceDomain", reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          uservoiceSecret = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uservoiceSecret",
              "uservoiceSecret", reader)
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        25 -> {
          socialFacebookEnabled = booleanAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("socialFacebookEnabled", "socialFacebookEnabled", reader)
          mask0 = mask0 and 0xfdffffff.toInt()
        }
        26 -> {
          socialFacebookKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("socialFacebookKey",
              "socialFacebookKey", reader)
          mask0 = mask0 and 0xfbffffff.toInt()
        }
        27 -> {
          socialVkEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("socialVkEnabled",
              "socialVkEnabled", reader)
          mask0 = mask0 and 0xf7ffffff.toInt()
        }
        28 -> {
          socialVkKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("socialVkKey",
              "socialVkKey", reader)
          mask0 = mask0 and 0xefffffff.toInt()
        }
        29 -> {
          socialGoogleEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("socialGoogleEnabled",
              "socialGoogleEnabled", reader)
          mask0 = mask0 and 0xdfffffff.toInt()
        }
        30 -> {
          socialGoogleKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("socialGoogleKey",
              "socialGoogleKey", reader)
          mask0 = mask0 and 0xbfffffff.toInt()
        }
        31 -> {
          analyticsFlurryEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("analyticsFlurryEnabled",
              "analyticsFlurryEnabled", reader)
          // This constant clears bit 31, the sign bit, so mask0 can only reach 0 once all of the
          // first 32 keys have arrived.
          mask0 = mask0 and 0x7fffffff.toInt()
        }
        32 -> {
          analyticsFlurryKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("analyticsFlurryKey",
              "analyticsFlurryKey", reader)
          // Index 32 no longer fits in a 32-bit mask, so counting restarts at bit 0 of mask1;
          // index 32+k clears bit k.
          mask1 = mask1 and 0xfffffffe.toInt()
        }
        33 -> {
          analyticsFacebookEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("analyticsFacebookEnabled",
              "analyticsFacebookEnabled", reader)
          mask1 = mask1 and 0xfffffffd.toInt()
        }
        34 -> {
          analyticsFacebookKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("analyticsFacebookKey",
              "analyticsFacebookKey", reader)
          mask1 = mask1 and 0xfffffffb.toInt()
        }
        35 -> {
          analyticsAppsflyerEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("analyticsAppsflyerEnabled",
              "analyticsAppsflyerEnabled", reader)
          mask1 = mask1 and 0xfffffff7.toInt()
        }
        36 -> {
          analyticsAppsflyerKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("analyticsAppsflyerKey",
              "analyticsAppsflyerKey", reader)
          mask1 = mask1 and 0xffffffef.toInt()
        }
        37 -> {
          analyticsFirebaseEnabled = booleanAdapter.fromJson(reader)
                  ?: throw Util.unexpectedNull("analyticsFirebaseEnabled", "analyticsFirebaseEnabled", reader)
          mask1 = mask1 and 0xffffffdf.toInt()
        }
        38 -> {
          analyticsFirebaseKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("analyticsFirebaseKey",
              "analyticsFirebaseKey", reader)
          // The last key clears bit 6 of mask1, so bits 7 to 31 stay set whatever the input, which
          // is why the complete-input check compares against 0xffffff80 rather than 0.
          mask1 = mask1 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, nested objects included, and no mask bit changes,
          // so extra keys never affect which constructor path runs.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace so the caller's reader is left just past this object.
    reader.endObject()
    // True only when every one of the 39 keys arrived. Example: with all keys present, mask0 is 0
    // and mask1 is 0xffffff80 (-128), so this path runs. If only gamesEnabled (index 5) is
    // missing, mask0 stays 0x20 and the reflective path runs.
    if (mask0 == 0 && mask1 == 0xffffff80.toInt()) {
        // Each !! holds because reaching here means every variable was assigned a decoded non-null
        // value; the argument order must match the constructor's parameter order exactly.
        return FullOfferModel.OfferConfigModel(
            loginRequired!!, pinsEnabled!!, booksEnabled!!,
            badgesEnabled!!, eventsEnabled!!, gamesEnabled!!,
            testsEnabled!!, bannersEnabled!!, socialsEnabled!!,
            supportEnabled!!, analyticsEnabled!!, appRateEnabled!!,
            commentsEnabled!!, wishlistEnabled!!, documentsEnabled!!,
            userGroupsEnabled!!, contentTableEnabled!!, parentalGateEnabled!!,
            inAppPurchasesEnabled!!, pushNotificationsEnabled!!, localNotificationsEnabled!!,
            uservoiceEnabled!!, uservoiceKey!!, uservoiceDomain!!,
            uservoiceSecret!!, socialFacebookEnabled!!, socialFacebookKey!!,
            socialVkEnabled!!, socialVkKey!!, socialGoogleEnabled!!,
            socialGoogleKey!!, analyticsFlurryEnabled!!, analyticsFlurryKey!!,
            analyticsFacebookEnabled!!, analyticsFacebookKey!!, analyticsAppsflyerEnabled!!,
            analyticsAppsflyerKey!!, analyticsFirebaseEnabled!!, analyticsFirebaseKey!!
        )
    } else {
      // Kotlin's constructor for default arguments takes the 39 values in declaration order, then
      // one Int mask per 32 parameters, then a marker type, which is the signature requested here.
      // If the class has no such constructor, getDeclaredConstructor throws NoSuchMethodException.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FullOfferModel.OfferConfigModel> = this.constructorRef ?:
          FullOfferModel.OfferConfigModel::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // A parameter whose mask bit is still set takes its declared default, and the passed value
      // is ignored. For example, {} leaves both masks at -1, so every parameter is defaulted. The
      // trailing null fills the marker slot. Failures inside the constructor arrive wrapped in
      // InvocationTargetException.
      return localConstructor.newInstance(
          loginRequired, pinsEnabled, booksEnabled,
          badgesEnabled, eventsEnabled, gamesEnabled,
          testsEnabled, bannersEnabled, socialsEnabled,
          supportEnabled, analyticsEnabled, appRateEnabled,
          commentsEnabled, wishlistEnabled, documentsEnabled,
          userGroupsEnabled, contentTableEnabled, parentalGateEnabled,
          inAppPurchasesEnabled, pushNotificationsEnabled, localNotificationsEnabled,
          uservoiceEnabled, uservoiceKey, uservoiceDomain,
          uservoiceSecret, socialFacebookEnabled, socialFacebookKey,
          socialVkEnabled, socialVkKey, socialGoogleEnabled,
          socialGoogleKey, analyticsFlurryEnabled, analyticsFlurryKey,
          analyticsFacebookEnabled, analyticsFacebookKey, analyticsAppsflyerEnabled, analyticsAppsflyerKey,
          analyticsFirebaseEnabled, analyticsFirebaseKey, mask0, mask1, null
      )
    }
  }

  /**
   * Writes every property with no skipping of defaults, in the same order as the options table;
   * the reader matches names, not positions, so the order matters only for output layout.
   */
  override fun toJson(writer: JsonWriter, value_: FullOfferModel.OfferConfigModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key written below sits between this beginObject and the endObject at the end; an
    // exception partway through leaves the writer with an unclosed object.
    writer.beginObject()
    writer.name("loginRequired")
    booleanAdapter.toJson(writer, value_.loginRequired)
    writer.name("pinsEnabled")
    booleanAdapter.toJson(writer, value_.pinsEnabled)
    writer.name("booksEnabled")
    booleanAdapter.toJson(writer, value_.booksEnabled)
    writer.name("badgesEnabled")
    booleanAdapter.toJson(writer, value_.badgesEnabled)
    writer.name("eventsEnabled")
    booleanAdapter.toJson(writer, value_.eventsEnabled)
    writer.name("gamesEnabled")
    booleanAdapter.toJson(writer, value_.gamesEnabled)
    writer.name("testsEnabled")
    booleanAdapter.toJson(writer, value_.testsEnabled)
    writer.name("bannersEnabled")
    booleanAdapter.toJson(writer, value_.bannersEnabled)
    writer.name("socialsEnabled")
    booleanAdapter.toJson(writer, value_.socialsEnabled)
    writer.name("supportEnabled")
    booleanAdapter.toJson(writer, value_.supportEnabled)
    writer.name("analyticsEnabled")
    booleanAdapter.toJson(writer, value_.analyticsEnabled)
    writer.name("appRateEnabled")
    booleanAdapter.toJson(writer, value_.appRateEnabled)
    writer.name("commentsEnabled")
    booleanAdapter.toJson(writer, value_.commentsEnabled)
    writer.name("wishlistEnabled")
    booleanAdapter.toJson(writer, value_.wishlistEnabled)
    writer.name("documentsEnabled")
    booleanAdapter.toJson(writer, value_.documentsEnabled)
    writer.name("userGroupsEnabled")
    booleanAdapter.toJson(writer, value_.userGroupsEnabled)
    writer.name("contentTableEnabled")
    booleanAdapter.toJson(writer, value_.contentTableEnabled)
    writer.name("parentalGateEnabled")
    booleanAdapter.toJson(writer, value_.parentalGateEnabled)
    writer.name("inAppPurchasesEnabled")
    booleanAdapter.toJson(writer, value_.inAppPurchasesEnabled)
    writer.name("pushNotificationsEnabled")
    booleanAdapter.toJson(writer, value_.pushNotificationsEnabled)
    writer.name("localNotificationsEnabled")
    booleanAdapter.toJson(writer, value_.localNotificationsEnabled)
    writer.name("uservoiceEnabled")
    booleanAdapter.toJson(writer, value_.uservoiceEnabled)
    writer.name("uservoiceKey")
    // String properties are handed to stringAdapter as they are, just as booleans go to
    // booleanAdapter.
    stringAdapter.toJson(writer, value_.uservoiceKey)
    writer.name("uservoiceDomain")
    stringAdapter.toJson(writer, value_.uservoiceDomain)
    writer.name("uservoiceSecret")
    stringAdapter.toJson(writer, value_.uservoiceSecret)
    writer.name("socialFacebookEnabled")
    booleanAdapter.toJson(writer, value_.socialFacebookEnabled)
    writer.name("socialFacebookKey")
    stringAdapter.toJson(writer, value_.socialFacebookKey)
    writer.name("socialVkEnabled")
    booleanAdapter.toJson(writer, value_.socialVkEnabled)
    writer.name("socialVkKey")
    stringAdapter.toJson(writer, value_.socialVkKey)
    writer.name("socialGoogleEnabled")
    booleanAdapter.toJson(writer, value_.socialGoogleEnabled)
    writer.name("socialGoogleKey")
    stringAdapter.toJson(writer, value_.socialGoogleKey)
    writer.name("analyticsFlurryEnabled")
    booleanAdapter.toJson(writer, value_.analyticsFlurryEnabled)
    writer.name("analyticsFlurryKey")
    stringAdapter.toJson(writer, value_.analyticsFlurryKey)
    writer.name("analyticsFacebookEnabled")
    booleanAdapter.toJson(writer, value_.analyticsFacebookEnabled)
    writer.name("analyticsFacebookKey")
    stringAdapter.toJson(writer, value_.analyticsFacebookKey)
    writer.name("analyticsAppsflyerEnabled")
    booleanAdapter.toJson(writer, value_.analyticsAppsflyerEnabled)
    writer.name("analyticsAppsflyerKey")
    stringAdapter.toJson(writer, value_.analyticsAppsflyerKey)
    writer.name("analyticsFirebaseEnabled")
    booleanAdapter.toJson(writer, value_.analyticsFirebaseEnabled)
    writer.name("analyticsFirebaseKey")
    stringAdapter.toJson(writer, value_.analyticsFirebaseKey)
    // Closes the object opened by beginObject so the writer can accept the caller's next value.
    writer.endObject()
  }
}
