/*
 * Integer view-type codes for showcase list items, one per kind of row or card, covering regular
 * content, recently consumed items, my-collection layouts and search results inside the
 * collection.
 */
package ru.talsalor.component.showcase.common

object ShowcaseViewType {
    const val AUDIO             = 0
    const val VIDEO             = 1
    const val BANNER            = 2
    const val LAST_CONSUMED_ITEMS = 3
    const val LAST_READED_BOOK  = 4
    const val LAST_LISTENED_AUDIO = 5
    const val LAST_WATCHED_VIDEO = 6
    const val LAST_CONSUMED_COURSE = 7
    const val BOOKS_AND_OTHERS  = 8
    const val AUDIO_MY_COLLECTION = 9
    const val VIDEO_MY_COLLECTION = 10
    const val BOOKS_AND_OTHERS_MY_COLLECTION = 11
    const val SEARCHED_BOOKS_IN_MY_COLLECTION = 12
    const val SEARCHED_AUDIOS_IN_MY_COLLECTION = 13
    const val SEARCHED_VIDEOS_IN_MY_COLLECTION = 14
    const val SEARCHED_COURSES_IN_MY_COLLECTION = 15
    const val COURSE            = 16
    const val COURSE_MY_COLLECTION_SMALL = 17
    const val COURSE_MY_COLLECTION_LARGE = 18
    const val GAME              = 19
    const val TEST              = 20
    const val EVENT             = 21
    /**
     * EMPTY lies outside the 0 to 21 range used by the other codes, so it cannot clash with a real
     * item type.
     */
    const val EMPTY             = -1
}
