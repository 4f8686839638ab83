/*
 * Holds fixed values shared across the reader: a hardware-acceleration flag, the maximum quote
 * length, request codes, extra keys, an interface name and font-change step settings.
 */
package ru.talsalor.component.reader.engine.other

object ConstsUtil {
    const val SUPPORT_HARDWARE_ACCELERATION = true
    const val MAX_QUOTE_LENGTH = 1500

    /**
     * The request codes are all distinct, so results returning to one caller can be told apart.
     */
    const val REQUEST_CODE_READ_BOOK = 100
    const val REQUEST_CODE_READ_DOCUMENT = 1100
    const val REQUEST_CODE_SELECT_CHAPTER = 300
    const val REQUEST_CODE_SELECT_BOOKMARK = 400
    const val REQUEST_CODE_SELECT_NOTE = 500

    const val EXTRA_BOOK = "book"
    const val EXTRA_ACTIVITY_STATE = "activity_state"
    const val EXTRA_HISTORY = "history"
    const val EXTRA_CHAPTER = "chapter"
    const val EXTRA_BOOKMARK = "bookmark"
    const val EXTRA_REMOVED_BOOKMARKS = "removed_bookmarks"
    const val EXTRA_NOTE = "note"

    const val JS_INTERFACE_NAME = "Android"

    const val CHANGE_FONT_STEP = 0.15f
    const val CHANGE_FONT_THRESHOLD = 3
}
