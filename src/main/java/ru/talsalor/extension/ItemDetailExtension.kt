package ru.talsalor.extension

import android.content.Context
import android.text.format.Formatter
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A byte count as a short readable size in the device's units, e.g. 1_572_864 gives "1.6 MB".
 * Without a context the size is written in plain bytes/KB/MB/GB steps of 1024.
 */
fun Long.bytesToHumanReadableString(context: Context?): String =
    bytesToHumanReadableString(this, context)

@JvmName("bytesToHumanReadableStringOf")
fun bytesToHumanReadableString(size: Long, context: Context?): String {
    if (context != null) return Formatter.formatShortFileSize(context, size)
    val units = listOf("B", "KB", "MB", "GB", "TB")
    var value = size.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return if (unit == 0) "$size ${units[0]}" else "${value.round(1)} ${units[unit]}"
}

/** Rounds half up to [decimals] places, e.g. 3.45.round(1) gives 3.5. */
fun Double.round(decimals: Int): Double =
    if (isNaN() || isInfinite()) this
    else BigDecimal(this.toString()).setScale(decimals, RoundingMode.HALF_UP).toDouble()
