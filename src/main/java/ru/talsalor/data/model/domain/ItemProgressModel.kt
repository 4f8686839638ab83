/*
 * Holds the progress state for one item: percent, location, chapter, cfi, per-content progress and
 * update time. It can be passed between Android components as a Parcelable.
 */
package ru.talsalor.data.model.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ItemProgressModel(
    val itemId: Int = -1,
    val itemType: String = "",
    var percent: Double = 0.0,
    val location: Double = 0.0,
    var chapter: Int = 0,
    var cfi: String? = "",
    var contentProgress: List<ContentProgressModel> = listOf(),
    var updatedAt: Long = 0
) : Parcelable
