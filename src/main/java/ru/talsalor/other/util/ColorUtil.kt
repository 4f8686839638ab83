/*
 * Small helpers for converting color ints to and from hex strings and for reading a color from the
 * current theme.
 */
package ru.talsalor.other.util

import android.content.Context
import android.graphics.Color
import android.util.TypedValue

object ColorUtil {

    /**
     * Masking drops the alpha byte, e.g. 0x80FF0000 becomes "#FF0000".
     */
    fun intToHex(color: Int) = String.format("#%06X", 0xFFFFFF and color)

    fun hexToInt(hex: String): Int {
        return try {
            Color.parseColor(hex)
        } catch (t: Throwable) {
            DebugUtil.printStackTrace(t)
            // An unparsable string falls back to opaque black.
            Color.parseColor("#000000")
        }
    }

    fun getAttrColor(context: Context, attrRes: Int): Int {
        val value = TypedValue()
        context.theme?.resolveAttribute(attrRes, value, true)
        // If the attribute does not resolve, data keeps its default 0.
        return value.data
    }
}
