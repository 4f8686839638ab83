/*
 * Describes one feature flag: its id, its key and its on/off state, with the defaults -1, an empty
 * string and false.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeatureResponse(
    val feature_id: Int = -1,
    val feature_key: String = "",
    val enabled: Boolean = false
) {
}
