/*
 * Holds one item as decoded from network JSON with Moshi, with nested creators, images, prices,
 * files, content, info, test and related items held as other response models. Implementing
 * Serializable allows Java serialization, which succeeds only if every nested object it holds is
 * serializable too.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Moshi's generated adapter uses the property names as JSON keys. A missing key keeps the default
 * shown here, but an explicit JSON null still sets that property to null, so readers must handle
 * null.
 */
@JsonClass(generateAdapter = true)
data class JointItemResponse(
    val id: Int = 0,
    val type: String? = "",
    val name: String? = "",
    val description: String? = "",
    val is_active: Boolean? = true,
    val language: Int? = 0,
    val language_orig: Int? = 0,
    val categories: List<Int>? = emptyList(),
    val creators: List<CreatorDataResponse>? = emptyList(),
    val images: List<ImageDataResponse>? = emptyList(),
    val badges: List<Int>? = emptyList(),
    val children: List<Int>? = emptyList(),
    val prices: List<PriceDataResponse>? = emptyList(),
    val files: List<FileDataResponse>? = emptyList(),
    val tags: String? = "",
    val updated_at: String? = "",
    val created_at: String? = "",
    val is_archived: Boolean? = false,
    val is_owned: Boolean? = false,
    val is_available: Boolean? = false,
    val time_spent: Long? = 0L,
    val progress: Double? = 0.0,
    val download_cnt: Int? = 0,
    val message: String? = "",
    val year: Int? = 0,
    val time: String?  = "",
    val bisac: String? = "",
    val nodrm: Boolean? = false,
    val key: String? = "",
    val content: List<ContentDataResponse>? = emptyList(),
    val info: InfoDataResponse? = null,
    val url: String? = "",
    val test: TestDetailDataResponse? = null,
    val related_items: List<RelatedItemResponse>? = emptyList()
) : Serializable
