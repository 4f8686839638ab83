/*
 * Describes one banner: image URLs, weight, color and the target it opens, given by type, subtype,
 * id or URL.
 */
package ru.talsalor.data.model.presentation

data class BannerModel(
    val id: Int = 0,
    val name: String = "",
    val targetId: Int = 0,
    val targetType: String = "",
    val targetSubType: String = "",
    val targetUrl: String = "",
    val imageUrls: List<String> = mutableListOf(),
    val weight: Int = 0,
    val color: String = "",
) {

    companion object {
        const val TARGET_TYPE_CATEGORY = "category"
        const val TARGET_TYPE_URL = "url"
        const val TARGET_TYPE_OTHER = ""
    }
}
