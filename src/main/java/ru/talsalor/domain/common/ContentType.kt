/*
 * Defines the content sections, each pairing a unique numeric code with the item types it can hold
 * and a weight. getEnumFromInt turns a stored code back into a constant and falls back to UNKNOWN,
 * while isMyCollectionContentType picks out seven entries: the five MY_ entries plus WISHLIST and
 * ARCHIVE.
 */
package ru.talsalor.domain.common

/**
 * weight is a var on an enum constant, so a change made at run time is seen everywhere that
 * constant is used for the rest of the process; BANNERS (10000) and EVENT (9000) start above the
 * 1000-range entries, which start above all the others.
 */
enum class ContentType private constructor(
    val code: Int,
    val itemTypes: List<ItemType>,
    var weight: Int,
) {

    /**
     * Code -1 with no item types; this is the fallback result of getEnumFromInt.
     */
    UNKNOWN(-1, emptyList(), 0),
    BESTSELLERS_BOOKS(1, listOf(ItemType.BOOK, ItemType.HYBRID), 91),
    MOST_READABLE_BOOKS(2, listOf(ItemType.BOOK, ItemType.HYBRID), 90),
    NEW_BOOKS(3, listOf(ItemType.BOOK, ItemType.HYBRID), 70),
    MY_BOOKS_AND_HYBRIDS(4, listOf(ItemType.BOOK, ItemType.HYBRID), 1090),
    ALL_DOCUMENTS(5, listOf(ItemType.DOCUMENT), 40),
    MY_DOCUMENTS(6, listOf(ItemType.DOCUMENT), 1050),
    ALL_AUDIOS(7, listOf(ItemType.AUDIO), 60),
    MY_AUDIOS(8, listOf(ItemType.AUDIO), 1080),
    ALL_VIDEOS(9, listOf(ItemType.VIDEO), 50),
    MY_VIDEOS(10, listOf(ItemType.VIDEO), 1060),
    ALL_COURSES(11, listOf(ItemType.COURSE), 55),
    MY_COURSES(12, listOf(ItemType.COURSE), 1070),
    ITEMS_BY_CATEGORY(13, ItemType.ALL_TYPES_WITHOUT_COLLECTION, 100),
    ITEMS_BY_COLLECTION(14, ItemType.ALL_TYPES_WITHOUT_COLLECTION, 100),
    COLLECTIONS(15, listOf(ItemType.COLLECTION), 0),
    SEARCH(16, ItemType.ALL_TYPES_WITHOUT_COLLECTION, 0),
    WISHLIST(17, ItemType.ALL_TYPES_WITHOUT_COLLECTION, 1040),
    RECOMMENDATIONS(18, listOf(ItemType.BOOK, ItemType.HYBRID), 69),
    BANNERS(19, emptyList(), 10000),
    GAMES(20, emptyList(), 45),
    TESTS(21, emptyList(), 46),
    ARCHIVE(22, ItemType.ALL_TYPES_WITHOUT_COLLECTION, 1030),
    LAST_CONSUMED_ITEMS(23, ItemType.ALL_TYPES_WITHOUT_COLLECTION, 1100),
    SEARCHED_ITEMS_IN_DB(24, ItemType.ALL_TYPES_WITHOUT_COLLECTION, 100),
    SEARCHED_ITEMS_IN_DB_WITHOUT_ARCHIVE(25, ItemType.ALL_TYPES_WITHOUT_COLLECTION, 100),
    SEARCHED_BOOKS_IN_NET(26, listOf(ItemType.BOOK, ItemType.HYBRID), 99),
    SEARCHED_AUDIOS_IN_NET(27, listOf(ItemType.AUDIO), 98),
    SEARCHED_COURSES_IN_NET(28, listOf(ItemType.COURSE), 97),
    SEARCHED_VIDEOS_IN_NET(29, listOf(ItemType.VIDEO), 96),
    SEARCHED_DOCUMENTS_IN_NET(30, listOf(ItemType.DOCUMENT), 95),
    SEARCHED_BY_FILTER(31, emptyList(), 95),
    ITEMS_IN_TEST_RESULT(32, emptyList(), 0),
    EVENT(33, emptyList(), 9000);

    companion object {

        const val CATEGORY = "category"
        const val URL = "url"

        fun getEnumFromInt(code: Int): ContentType {
            // Scans values() in order on each call, and codes are unique, so at most one constant
            // matches; for example 7 gives ALL_AUDIOS, while 0 or 99 give UNKNOWN.
            return ContentType.values().firstOrNull { it.code == code } ?: UNKNOWN
        }

        fun isMyCollectionContentType(contentType: ContentType): Boolean {
            return contentType == MY_BOOKS_AND_HYBRIDS
                || contentType == MY_DOCUMENTS
                || contentType == MY_AUDIOS
                || contentType == MY_COURSES
                || contentType == WISHLIST
                || contentType == MY_VIDEOS
                || contentType == ARCHIVE
        }
    }
}
