/*
 * Converts OfferResponse.OfferInterfaceResponse to and from a JSON object with four string fields,
 * using Moshi. fromJson accepts the keys in any order and records which ones were present in a bit
 * mask. If every key was present it calls the primary constructor; otherwise it calls a cached
 * reflective constructor that applies the class's default values. toJson always writes all four
 * keys, and both directions share one String adapter taken from the Moshi instance at
 * construction.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class OfferResponse_OfferInterfaceResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OfferResponse.OfferInterfaceResponse>() {
    /**
     * Lazily cached synthetic default-value constructor; volatile so a lookup stored by one thread
     * is seen by others, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<OfferResponse.OfferInterfaceResponse>? = null

    /**
     * selectName returns the index of a matched key in this list, which the when branches below
     * depend on, or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title_documents", "title_my_collection", "title_my_documents", "title_showcase")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "titleDocuments")

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"OfferResponse.OfferInterfaceResponse"})"
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): OfferResponse.OfferInterfaceResponse {
        var result: OfferResponse.OfferInterfaceResponse
        // Each bit starts set and is cleared once its property is read: bit 0 title_documents, bit
        // 1 title_my_collection, bit 2 title_my_documents, bit 3 title_showcase.
        var mask0 = -1
        reader.beginObject()
        var titleDocuments: String? = null
        var titleMyCollection: String? = null
        var titleMyDocuments: String? = null
        var titleShowcase: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys are skipped together with their values, so extra fields do
                    // not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws instead of letting the property fall back to
                    // its default; a repeated key simply overwrites the earlier value.
                    titleDocuments = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleDocuments",
                            "title_documents", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    titleMyCollection = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleMyCollection",
                            "title_my_collection", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    titleMyDocuments = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleMyDocuments",
                            "title_my_documents", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    titleShowcase = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleShowcase",
                            "title_showcase", reader)
                    mask0 = mask0 and 8.inv()
                }
            }
        }
        reader.endObject()
        // -16 is -1 with the low four bits cleared, meaning every key was read and each variable
        // holds a non-null string, so the casts below hold.
        if (mask0 == -16) {
            result = OfferResponse.OfferInterfaceResponse(
                    titleDocuments = titleDocuments as String,
                    titleMyCollection = titleMyCollection as String,
                    titleMyDocuments = titleMyDocuments as String,
                    titleShowcase = titleShowcase as String,
            );
        } else {
            // Some properties were absent: use the synthetic constructor that fills in default values
            val localConstructor: Constructor<OfferResponse.OfferInterfaceResponse> = this.constructorRef
                    ?: OfferResponse.OfferInterfaceResponse::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Set bits in the mask tell the constructor which arguments to replace with defaults,
            // so the nulls passed for absent keys are ignored; with only title_documents and
            // title_showcase present the mask is -10, leaving bits 1 and 2 set.
            result = localConstructor.newInstance(
                    titleDocuments,
                    titleMyCollection,
                    titleMyDocuments,
                    titleShowcase,
                    mask0,
                    null
            )
        }

        return result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: OfferResponse.OfferInterfaceResponse?) {
        if (value_ == null) {
            // Null values are rejected here; callers that need them wrap this adapter with
            // nullSafe.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title_documents")
        stringAdapter.toJson(writer, value_.titleDocuments)
        writer.name("title_my_collection")
        stringAdapter.toJson(writer, value_.titleMyCollection)
        writer.name("title_my_documents")
        stringAdapter.toJson(writer, value_.titleMyDocuments)
        writer.name("title_showcase")
        stringAdapter.toJson(writer, value_.titleShowcase)
        writer.endObject()
    }
}
