package ru.talsalor.data.model.db

import java.io.Serializable

/**
 * datetimeInMillis defaults to the clock reading when each instance is built, unless passed
 * explicitly.
 */
data class StatBundleDbModel(
    var id: Int = 0,
    var itemId: Int = 0,
    var itemType: String = "",
    var itemPercent: Double = 0.0,
    var consumedPercent: Double = 0.0,
    var duration: Int = 0,
    var cfi: String = "",
    var datetimeInMillis: Long = System.currentTimeMillis(),
    var contentId: Int = 0,
    var contentIndex: Int = 0,
    var contentPercent: Double = 0.0
) : Serializable
