/*
 * Moshi adapter that turns a FeatureListDbModel into a JSON object with offerId and
 * featureToggleList, and reads that object back. Each field is passed to an inner adapter taken
 * from the Moshi instance.
 */
package ru.talsalor.data.model.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import ru.talsalor.data.model.domain.FeatureModel

public class FeatureListDbModelJsonAdapter(moshi: Moshi) : JsonAdapter<FeatureListDbModel>() {
    /**
     * selectName returns the position of the key in this list (0 for offerId, 1 for
     * featureToggleList) or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("offerId", "featureToggleList")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "offerId")

    private val listOfFeatureModelAdapter: JsonAdapter<List<FeatureModel>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, FeatureModel::class.java),
            emptySet(), "featureToggleList")

    public override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("FeatureListDbModel").append(')') }

    public override fun fromJson(reader: JsonReader): FeatureListDbModel {
        var offerId: Int? = null
        var featureToggleList: List<FeatureModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for either field throws right away; it is not treated as a
                // missing key.
                0 -> offerId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offerId", "offerId", reader)
                1 -> featureToggleList = listOfFeatureModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("featureToggleList", "featureToggleList", reader)
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input do no harm.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field is still null here only if its key never appeared, and missingProperty then
        // throws; {"offerId":3} fails here because the list is missing.
        return FeatureListDbModel(
                offerId = offerId ?: throw Util.missingProperty("offerId", "offerId", reader),
                featureToggleList = featureToggleList ?: throw Util.missingProperty("featureToggleList", "featureToggleList", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: FeatureListDbModel?) {
        // Writing a null model throws; a nullable value must be written through nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("offerId")
        intAdapter.toJson(writer, value_.offerId)
        writer.name("featureToggleList")
        listOfFeatureModelAdapter.toJson(writer, value_.featureToggleList)
        writer.endObject()
    }
}
