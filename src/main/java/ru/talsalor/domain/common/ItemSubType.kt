/*
 * Tells a full item from a summary, and converts from a Boolean flag or from a string.
 */
package ru.talsalor.domain.common

enum class ItemSubType constructor(val value: String, val value2: String = "") {

    FULL("full"),
    SUMMARY("summary"),
    UNKNOWN("unknown");

    companion object {

        fun isSummary(subType: ItemSubType): Boolean {
            return subType == SUMMARY
        }

        /**
         * Never gives UNKNOWN: true maps to SUMMARY and false maps to FULL.
         */
        fun getEnumFromBoolean(isSummary: Boolean): ItemSubType {
            return if (isSummary) {
                SUMMARY
            } else {
                FULL
            }
        }

        fun getEnumFromString(text: String?): ItemSubType {
            return ItemSubType.values().firstOrNull {
                // No constant sets value2, so only value can match; the isNotEmpty check stops an
                // empty text from matching the default value2.
                it.value == text || (it.value2.isNotEmpty() && it.value2 == text)
            } ?: UNKNOWN
        }
    }
}
