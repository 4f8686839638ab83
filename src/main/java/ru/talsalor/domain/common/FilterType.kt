/*
 * Lists the string values for filtering items by type, with separate summary variants, and preset
 * groups of those filters; getEnumFromString maps a raw string back to a constant.
 */
package ru.talsalor.domain.common

enum class FilterType(val value: String) {
    BOOK("book"),
    SUMMARY("summary"),
    HYBRID("hybrid"),
    DOCUMENT("document"),
    VIDEO("video"),
    VIDEO_SUMMARY("videosummary"),
    AUDIO("audiobook"),
    AUDIO_SUMMARY("audiosummary"),
    COURSE("course"),
    UNKNOWN("unknown");

    companion object {

        val BOOKS_ONLY = listOf(BOOK, SUMMARY)
        val BOOKS_AND_HYBRIDS = listOf(BOOK, HYBRID, SUMMARY)
        val ALL_AUDIO = listOf(AUDIO, AUDIO_SUMMARY)
        val ALL_VIDEO = listOf(VIDEO, VIDEO_SUMMARY)
        val ALL_TYPES_WITHOUT_DOCUMENT_COURSE =
            listOf(BOOK, SUMMARY, HYBRID, AUDIO, AUDIO_SUMMARY, VIDEO, VIDEO_SUMMARY)
        val ALL_TYPES =
            listOf(BOOK, SUMMARY, HYBRID, AUDIO, AUDIO_SUMMARY, VIDEO, VIDEO_SUMMARY, DOCUMENT, COURSE)
        /**
         * Same as ALL_TYPES except that DOCUMENT is left out.
         */
        val ALL_TYPES_RETAIL =
            listOf(BOOK, SUMMARY, HYBRID, AUDIO, AUDIO_SUMMARY, VIDEO, VIDEO_SUMMARY, COURSE)

        /**
         * Needs an exact, case-sensitive match on value, so null or "audio" gives UNKNOWN, because
         * AUDIO's value is "audiobook".
         */
        fun getEnumFromString(text: String?): FilterType {
            return values().firstOrNull {
                it.value == text
            } ?: UNKNOWN
        }
    }
}
