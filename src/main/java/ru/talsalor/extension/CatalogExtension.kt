package ru.talsalor.extension

import android.content.Context
import ru.talsalor.R

/** Width of the display in pixels. */
fun Context.getScreenWidthInPixels(): Int = resources.displayMetrics.widthPixels

/** True on tablet layouts (R.bool.is_tablet). */
fun Context.isTablet(): Boolean = resources.getBoolean(R.bool.is_tablet)

/** Same size and equal elements in the same order. */
infix fun <T> List<T>.deepEqualTo(other: List<T>): Boolean =
    size == other.size && indices.all { this[it] == other[it] }
