/*
 * Serializable price entry whose three fields fall back to empty or zero when missing.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class PriceDataResponse(val in_app_id: String = "", val price_tier: Int = 0, val reference_price: Double = 0.0): Serializable
