/*
 * Holds one creator as decoded from JSON. Every parameter has a default, so absent keys become 0,
 * "" or an empty list. The five name and description fields are nullable and stay null when the
 * JSON sends an explicit null. The companion constants name known values of type.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class CreatorDataResponse(
    val id: Int = 0,
    val short_name: String? = "",
    val full_name: String? = "",
    val first_name: String? = "",
    val last_name: String? = "",
    val description: String? = "",
    val images: List<ImageDataResponse> = emptyList(),
    val type: String = "",
) : Serializable {
    companion object {
        const val CREATOR_TYPE_AUTHOR = "author"
        const val CREATOR_TYPE_LECTURER = "lecturer"
        const val CREATOR_TYPE_NARRATOR = "narrator"
        const val CREATOR_TYPE_TUTOR = "tutor"
        const val CREATOR_TYPE_PUBLISHER = "publisher"
        const val CREATOR_TYPE_PROVIDER = "provider"
        const val CREATOR_TYPE_TRANSLATOR = "translator"
    }
}
