/*
 * Describes one module of an item, with its sort order, title, description and content list. It is
 * Parcelable and is read from JSON by Moshi, where omitted fields take these defaults.
 */
package ru.talsalor.data.model.domain

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class ModuleModel(
    val id: Int = 0,
    val itemId: Int = 0,
    val sort: Int = 0,
    val title: String = "",
    val description: String = "",
    val content: List<ContentModel> = listOf()
) : Parcelable
