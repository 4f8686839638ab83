/*
 * Names the kinds of item, each with a primary string and an optional alternate, plus preset
 * groups of types; getEnumFromString accepts either string.
 */
package ru.talsalor.domain.common

enum class ItemType(val value: String, val value2: String = "") {

    BOOK("book"),
    HYBRID("hybrid"),
    DOCUMENT("doc", "document"),
    VIDEO("video"),
    AUDIO("audio", "audiobook"),
    COLLECTION("collection"),
    COURSE("course"),
    GAME("game"),
    TEST("test"),
    UNKNOWN("unknown");

    companion object {

        val BOOKS_ONLY = listOf(BOOK)
        val BOOKS_AND_HYBRIDS = listOf(BOOK, HYBRID)
        val ALL_TYPES_WITHOUT_COLLECTION_DOCUMENT_COURSE = listOf(BOOK, HYBRID, AUDIO, VIDEO)
        val ALL_TYPES_WITHOUT_COLLECTION = listOf(BOOK, HYBRID, AUDIO, VIDEO, DOCUMENT, COURSE)
        /**
         * GAME and TEST are in none of these groups.
         */
        val ALL_TYPES = listOf(BOOK, HYBRID, AUDIO, VIDEO, COLLECTION, DOCUMENT, COURSE)

        fun getEnumFromString(text: String?): ItemType {
            return values().firstOrNull {
                // For example, "doc" and "document" both give DOCUMENT and "audiobook" gives
                // AUDIO; the isNotEmpty guard stops an empty text from matching constants that
                // have no alternate.
                it.value == text || (it.value2.isNotEmpty() && it.value2 == text)
            } ?: UNKNOWN
        }
    }
}
