/*
 * Holds a link source string that is empty by default and can be reassigned after creation.
 */
package ru.talsalor.component.reader.react.reactEvents

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TapLinkModel(var src: String = "")
