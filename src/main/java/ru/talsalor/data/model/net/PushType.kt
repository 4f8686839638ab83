/*
 * Maps push type strings to constants. getEnumFromString returns UNKNOWN for null or any text that
 * matches no constant.
 */
package ru.talsalor.data.model.net

enum class PushType(val value: String) {
    SHOW_CONTENT("show_content"),
    UNKNOWN("unknown"),
    ;

    companion object {

        fun getEnumFromString(text: String?): PushType {
            for (value in values()) {
                if (value.value == text) return value
            }
            return UNKNOWN
        }
    }
}
