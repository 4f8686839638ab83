/*
 * Error payload sent from JavaScript; an absent code or message takes 0 or empty.
 */
package ru.talsalor.component.reader.react.reactEvents

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReactEventError(
    val code: Int = 0,
    val message: String = ""
)
