/*
 * Makes a single-quoted JavaScript literal out of a string for building script calls; null stays
 * null.
 */
package ru.talsalor.component.reader.engine.other

object StringUtil {

    fun escapeJsParameter(value: String?) : String? {
        return (
                if (value == null) {
                    null

                } else {
                    "'" + escapeJsString(value) + "'"
                }
        )
    }

    private fun escapeJsString(value: String) : String {
        val sb = StringBuilder(value.length + 16)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> if (c < ' ') {
                    sb.append(String.format("\\u%04x", c - '\u0000'))
                } else {
                    sb.append(c)
                }
            }
        }
        return sb.toString()
    }
}
