/*
 * Maps an offer from JSON, where @Json renames several keys. Any missing key falls back to the
 * property's listed default.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TemporaryOfferResponse(
    val id: Int = 0,
    @Json(name = "sac_name") val name: String = "",
    val images: List<ImageDataResponse> = emptyList(),
    @Json(name = "need_registration_confirmation") val needRegistrationConfirmation: Boolean = true,
    @Json(name = "android_app_prefix") val offerPrefix: String? = ""
)
