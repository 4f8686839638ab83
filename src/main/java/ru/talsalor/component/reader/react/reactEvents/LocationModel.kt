/*
 * Reading position sent from JavaScript; any absent field defaults to zero or an empty cfi.
 */
package ru.talsalor.component.reader.react.reactEvents

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LocationModel(
    var location: Double = 0.0,
    var cfi: String = "",
    var chapterNumber: Int = 0
)
