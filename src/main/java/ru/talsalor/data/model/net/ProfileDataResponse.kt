/*
 * Serializable profile record; each field defaults to zero, an empty string or an empty list.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class ProfileDataResponse(val id: Int = 0, val email: String = "", val name: String = "", val gender: String = "", val avatar: String = "", val offer_id: List<Int> = emptyList()): Serializable
