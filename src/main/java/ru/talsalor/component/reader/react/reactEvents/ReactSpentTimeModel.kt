/*
 * Carries a single Long time value that defaults to zero when it is not supplied.
 */
package ru.talsalor.component.reader.react.reactEvents

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReactSpentTimeModel(val time: Long = 0)
