/*
 * Converts OfferResponse objects to and from a JSON object with eight keys, each handled by a
 * nested Moshi adapter created once in the constructor. fromJson walks the object's keys in any
 * order, stores each value in a local variable and clears one bit of mask0 per key read. When all
 * eight keys were seen it calls the primary constructor directly; otherwise it calls Kotlin's
 * synthetic default-arguments constructor, found by reflection once and cached. toJson writes the
 * same eight keys back in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OfferResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OfferResponse>() {

    /**
     * Option indexes 0 to 7 match the when branches in fromJson and the bit each branch clears.
     * The JSON key "interface" fills the property interfaceX, because interface is a Kotlin
     * keyword.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("analytics", "branding",
            "externals", "features", "interface", "content", "main", "socials")

    private val listOfOfferAnalyticResponseAdapter:
            JsonAdapter<List<OfferResponse.OfferAnalyticResponse>> =
            moshi.adapter(Types.newParameterizedType(
                    List::class.java,
                    OfferResponse.OfferAnalyticResponse::class.java
            ), emptySet(), "analytics")

    private val offerBrandingResponseAdapter:
            JsonAdapter<OfferResponse.OfferBrandingResponse> =
            moshi.adapter(OfferResponse.OfferBrandingResponse::class.java, emptySet(),
                    "branding")

    private val listOfOfferExternalResponseAdapter:
            JsonAdapter<List<OfferResponse.OfferExternalResponse>> =
            moshi.adapter(Types.newParameterizedType(
                    List::class.java,
                    OfferResponse.OfferExternalResponse::class.java
            ), emptySet(), "externals")

    private val offerFeaturesResponseAdapter:
            JsonAdapter<OfferResponse.OfferFeaturesResponse> =
            moshi.adapter(OfferResponse.OfferFeaturesResponse::class.java, emptySet(),
                    "features")

    /**
     * Registered under the property name interfaceX, while the options table and toJson use the
     * JSON key "interface".
     */
    private val offerInterfaceResponseAdapter:
            JsonAdapter<OfferResponse.OfferInterfaceResponse> =
            moshi.adapter(OfferResponse.OfferInterfaceResponse::class.java, emptySet(),
                    "interfaceX")

    private val offerContentResponseAdapter:
            JsonAdapter<OfferResponse.OfferContentResponse> =
            moshi.adapter(OfferResponse.OfferContentResponse::class.java, emptySet(), "content")

    private val offerMainResponseAdapter: JsonAdapter<OfferResponse.OfferMainResponse> =
            moshi.adapter(OfferResponse.OfferMainResponse::class.java, emptySet(), "main")

    private val listOfOfferSocialResponseAdapter:
            JsonAdapter<List<OfferResponse.OfferSocialResponse>> =
            moshi.adapter(Types.newParameterizedType(
                    List::class.java,
                    OfferResponse.OfferSocialResponse::class.java
            ), emptySet(), "socials")

    @Volatile
    private var constructorRef: Constructor<OfferResponse>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("OfferResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): OfferResponse {
        var analytics: List<OfferResponse.OfferAnalyticResponse>? = null
        var branding: OfferResponse.OfferBrandingResponse? = null
        var externals: List<OfferResponse.OfferExternalResponse>? = null
        var features: OfferResponse.OfferFeaturesResponse? = null
        var interfaceX: OfferResponse.OfferInterfaceResponse? = null
        var content: OfferResponse.OfferContentResponse? = null
        var main: OfferResponse.OfferMainResponse? = null
        var socials: List<OfferResponse.OfferSocialResponse>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of a known key or -1. Key order in the input does not
            // matter, and a key that repeats overwrites the earlier value while its bit stays
            // cleared.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for any of the eight keys throws through
                    // Util.unexpectedNull, which takes the property name and then the JSON name.
                    analytics = listOfOfferAnalyticResponseAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("analytics", "analytics", reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    branding = offerBrandingResponseAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("branding", "branding", reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    externals = listOfOfferExternalResponseAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("externals", "externals", reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    features = offerFeaturesResponseAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("features", "features", reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    interfaceX = offerInterfaceResponseAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("interfaceX", "interface", reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    content = offerContentResponseAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("content", "content", reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    main = offerMainResponseAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("main", "main", reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    socials = listOfOfferSocialResponseAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("socials", "socials", reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys and their values, including nested objects, are consumed whole
                    // so the loop stays aligned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When all eight keys are read, bits 0 to 7 are cleared and 0xffffff00 remains, so the
        // direct constructor runs; the casts hold because every key present was checked for null.
        // Example: input with only analytics and main clears bits 0 and 6, which gives 0xffffffbe,
        // so the reflective branch runs.
        if (mask0 == 0xffffff00.toInt()) {
            return OfferResponse(
                    analytics as List<OfferResponse.OfferAnalyticResponse>,
                    branding as OfferResponse.OfferBrandingResponse,
                    externals as List<OfferResponse.OfferExternalResponse>,
                    features as OfferResponse.OfferFeaturesResponse,
                    interfaceX as OfferResponse.OfferInterfaceResponse,
                    content as OfferResponse.OfferContentResponse,
                    main as OfferResponse.OfferMainResponse,
                    socials as List<OfferResponse.OfferSocialResponse>
            )
        } else {
            // The synthetic constructor takes the eight values, then the int mask, then a marker
            // slot. Set bits in the mask tell Kotlin which parameters to replace with their
            // defaults, so the nulls passed for absent keys are not used as values.
            val localConstructor: Constructor<OfferResponse> = this.constructorRef ?:
            OfferResponse::class.java.getDeclaredConstructor(List::class.java,
                    OfferResponse.OfferBrandingResponse::class.java, List::class.java,
                    OfferResponse.OfferFeaturesResponse::class.java,
                    OfferResponse.OfferInterfaceResponse::class.java,
                    OfferResponse.OfferContentResponse::class.java,
                    OfferResponse.OfferMainResponse::class.java, List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // mask0 is passed as it stands, including its high set bits, and null fills the marker
            // slot.
            return localConstructor.newInstance(
                    analytics,
                    branding,
                    externals,
                    features,
                    interfaceX,
                    content,
                    main,
                    socials,
                    mask0,
                    null
            )
        }
    }

    /**
     * A null top-level value throws instead of producing JSON null; callers that need nulls wrap
     * the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: OfferResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, in the same order as the options table, whatever values the object
        // holds.
        writer.beginObject()
        writer.name("analytics")
        listOfOfferAnalyticResponseAdapter.toJson(writer, value_.analytics)
        writer.name("branding")
        offerBrandingResponseAdapter.toJson(writer, value_.branding)
        writer.name("externals")
        listOfOfferExternalResponseAdapter.toJson(writer, value_.externals)
        writer.name("features")
        offerFeaturesResponseAdapter.toJson(writer, value_.features)
        // interfaceX is written back under "interface", so the output reads back through fromJson
        // into the same property.
        writer.name("interface")
        offerInterfaceResponseAdapter.toJson(writer, value_.interfaceX)
        writer.name("content")
        offerContentResponseAdapter.toJson(writer, value_.content)
        writer.name("main")
        offerMainResponseAdapter.toJson(writer, value_.main)
        writer.name("socials")
        listOfOfferSocialResponseAdapter.toJson(writer, value_.socials)
        writer.endObject()
    }
}
