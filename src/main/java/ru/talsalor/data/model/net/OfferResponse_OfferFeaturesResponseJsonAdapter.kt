/*
 * Converts an OfferFeaturesResponse to and from a JSON object with nineteen boolean keys, using
 * Moshi's streaming reader and writer. On reading, fromJson matches each key by its index in
 * options, decodes it with the shared booleanAdapter, and clears that key's bit in a mask. After
 * the object ends, the mask decides between two paths: calling the primary constructor directly,
 * or calling the synthetic defaults constructor found by reflection and cached in constructorRef.
 * On writing, toJson emits every property under the same snake_case keys, in the same order as
 * options.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet
import ru.talsalor.data.model.net.OfferResponse.OfferFeaturesResponse

/**
 * One instance can be registered with a Moshi builder and reused for many reads and writes,
 * because the only state kept between calls is the cached constructor.
 */
class OfferResponse_OfferFeaturesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OfferFeaturesResponse>() {
    /**
     * The position of each name in this list is the index that selectName returns. It must match
     * the when branches in fromJson and the bit each branch clears, so reordering or inserting a
     * name means renumbering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("analytic",
            "app_rate", "badges", "banners", "books", "comments", "content_table", "corporate",
            "documents", "in_app_purchase", "local_notification", "parantal_gate", "pins",
            "push_notification", "required_login", "socials", "support", "user_groups", "wishlist")

    /**
     * A single Boolean adapter decodes and encodes all nineteen fields. The "analytic" argument is
     * only a label passed to Moshi; it does not limit the adapter to that key.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "analytic")

    @Volatile
    private var constructorRef: Constructor<OfferFeaturesResponse>? = null

    /**
     * Produces the fixed text "GeneratedJsonAdapter(OfferResponse.OfferFeaturesResponse)". The 57
     * passed to buildString is only the initial capacity of the builder.
     */
    override fun toString(): String = buildString(57) {
            append("GeneratedJsonAdapter(").append("OfferResponse.OfferFeaturesResponse")
            append(')')
        }

    /**
     * Each local starts as false. A local read from JSON then carries its value, and a local that
     * stays unread is only a placeholder, because the defaults constructor ignores arguments whose
     * mask bit is still set.
     */
    override fun fromJson(reader: JsonReader): OfferFeaturesResponse {
        var analytic: Boolean? = false
        var appRate: Boolean? = false
        var badges: Boolean? = false
        var banners: Boolean? = false
        var books: Boolean? = false
        var comments: Boolean? = false
        var contentTable: Boolean? = false
        var corporate: Boolean? = false
        var documents: Boolean? = false
        var inAppPurchase: Boolean? = false
        var localNotification: Boolean? = false
        var parantalGate: Boolean? = false
        var pins: Boolean? = false
        var pushNotification: Boolean? = false
        var requiredLogin: Boolean? = false
        var socials: Boolean? = false
        var support: Boolean? = false
        var userGroups: Boolean? = false
        var wishlist: Boolean? = false
        // -1 has all 32 bits set. Bit n stands for the option at index n and is cleared once that
        // key has been read. Bits 19 to 31 are never touched.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching index, or -1 when the name is not in options.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys and their values, including nested objects or arrays, are
                    // consumed and dropped, so extra fields from the server do not cause an error.
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here throws a JsonDataException that names both the property and
                    // the JSON key. If a key appears twice, the later value wins and the bit is
                    // just cleared again.
                    analytic = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("analytic",
                            "analytic", reader)
                    // inv() turns 0x00000001 into a mask with every bit except bit 0 set, so the
                    // and clears only the bit for "analytic".
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    appRate = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appRate",
                            "app_rate", reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    badges = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("badges",
                            "badges", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    banners = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("banners",
                            "banners", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    books = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("books",
                            "books", reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    comments = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comments",
                            "comments", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    contentTable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentTable",
                            "content_table", reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    corporate = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("corporate",
                            "corporate", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    documents = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("documents",
                            "documents", reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    inAppPurchase = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inAppPurchase",
                            "in_app_purchase", reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    localNotification = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localNotification",
                            "local_notification", reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    parantalGate = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("parantalGate",
                            "parantal_gate", reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    pins = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pins", "pins",
                            reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    pushNotification = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pushNotification",
                            "push_notification", reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                14 -> {
                    requiredLogin = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requiredLogin",
                            "required_login", reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                15 -> {
                    socials = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("socials",
                            "socials", reader)
                    mask0 = mask0 and 0x00008000.inv()
                }
                16 -> {
                    support = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("support",
                            "support", reader)
                    mask0 = mask0 and 0x00010000.inv()
                }
                17 -> {
                    userGroups = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userGroups",
                            "user_groups", reader)
                    mask0 = mask0 and 0x00020000.inv()
                }
                18 -> {
                    wishlist = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wishlist",
                            "wishlist", reader)
                    // Bit 18 is the highest bit in use. Nineteen options fill bits 0 to 18, and
                    // this is why 0xfff80000 is the target value below.
                    mask0 = mask0 and 0x00040000.inv()
                }
            }
        }
        // endObject requires the reader to be at the closing brace, which holds once the hasNext
        // loop has exited.
        reader.endObject()
        // 0xfff80000 is the mask with bits 0 to 18 cleared, meaning every key was present.
        // Example: if only "wishlist" is missing, bit 18 (0x00040000) stays set, mask0 becomes
        // 0xfffc0000, and the else branch runs.
        if (mask0 == 0xfff80000.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return OfferFeaturesResponse(
                analytic = analytic!!,
                appRate = appRate!!,
                badges = badges!!,
                banners = banners!!,
                books = books!!,
                comments = comments!!,
                contentTable = contentTable!!,
                corporate = corporate!!,
                documents = documents!!,
                inAppPurchase = inAppPurchase!!,
                localNotification = localNotification!!,
                parantalGate = parantalGate!!,
                pins = pins!!,
                pushNotification = pushNotification!!,
                requiredLogin = requiredLogin!!,
                socials = socials!!,
                support = support!!,
                userGroups = userGroups!!,
                wishlist = wishlist!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (using the values that were set)
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            // The reflective lookup runs only once per adapter instance. Later reads reuse the
            // cached reference.
            if (localConstructor == null) {
                // The parameter list is nineteen primitive booleans, then an Int for the mask,
                // then the marker type. It must mirror the Kotlin defaults constructor exactly, or
                // getDeclaredConstructor throws NoSuchMethodException.
                localConstructor = OfferFeaturesResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                // The constructor is stored only after a successful lookup, so a failed lookup
                // leaves the cache empty.
                this.constructorRef = localConstructor
            }
            // The trailing mask tells the constructor which arguments to replace with the class's
            // declared defaults, and null fills the marker slot. The Boolean? locals are unboxed
            // into the primitive parameters.
            return localConstructor.newInstance(
                analytic,
                appRate,
                badges,
                banners,
                books,
                comments,
                contentTable,
                corporate,
                documents,
                inAppPurchase,
                localNotification,
                parantalGate,
                pins,
                pushNotification,
                requiredLogin,
                socials,
                support,
                userGroups,
                wishlist,
                mask0,
                null
            )
        }
    }

    /**
     * The output always contains all nineteen keys, so reading it back always takes the direct
     * constructor path.
     */
    override fun toJson(writer: JsonWriter, value_: OfferFeaturesResponse?) {
        if (value_ == null) {
            // Passing null throws immediately. The message points callers to nullSafe(), which
            // wraps this adapter so that null is written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options list, with the same snake_case
        // spellings, so fromJson can read back what this method writes.
        writer.beginObject()
        writer.name("analytic")
        booleanAdapter.toJson(writer, value_.analytic)
        writer.name("app_rate")
        booleanAdapter.toJson(writer, value_.appRate)
        writer.name("badges")
        booleanAdapter.toJson(writer, value_.badges)
        writer.name("banners")
        booleanAdapter.toJson(writer, value_.banners)
        writer.name("books")
        booleanAdapter.toJson(writer, value_.books)
        writer.name("comments")
        booleanAdapter.toJson(writer, value_.comments)
        writer.name("content_table")
        booleanAdapter.toJson(writer, value_.contentTable)
        writer.name("corporate")
        booleanAdapter.toJson(writer, value_.corporate)
        writer.name("documents")
        booleanAdapter.toJson(writer, value_.documents)
        writer.name("in_app_purchase")
        booleanAdapter.toJson(writer, value_.inAppPurchase)
        writer.name("local_notification")
        booleanAdapter.toJson(writer, value_.localNotification)
        writer.name("parantal_gate")
        booleanAdapter.toJson(writer, value_.parantalGate)
        writer.name("pins")
        booleanAdapter.toJson(writer, value_.pins)
        writer.name("push_notification")
        booleanAdapter.toJson(writer, value_.pushNotification)
        writer.name("required_login")
        booleanAdapter.toJson(writer, value_.requiredLogin)
        writer.name("socials")
        booleanAdapter.toJson(writer, value_.socials)
        writer.name("support")
        booleanAdapter.toJson(writer, value_.support)
        writer.name("user_groups")
        booleanAdapter.toJson(writer, value_.userGroups)
        writer.name("wishlist")
        booleanAdapter.toJson(writer, value_.wishlist)
        // This closes the object opened above. After it returns, the writer is positioned after
        // the object, ready for whatever value follows.
        writer.endObject()
    }
}
