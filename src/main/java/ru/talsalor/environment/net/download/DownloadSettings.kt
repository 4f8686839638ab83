/*
 * Declares shared string keys for download data and a length prefix, and builds a separate
 * temporary file path for each item id.
 */
package ru.talsalor.environment.net.download

import android.content.Context

const val EXTRA_ITEM_ID = "ru.talsalor.new_version_download_utils.extra.currentItemId"

const val EXTRA_PROGRESS = "ru.talsalor.new_version_download_utils.extra.progress"

const val EXTRA_FILE_PATH = "ru.talsalor.new_version_download_utils.extra.filePath"

const val EXTRA_RESULT = "ru.talsalor.new_version_download_utils.extra.result"

const val PREFIX_FULL_ITEM_LENGTH = "FULL_ITEM_LENGTH"

/**
 * Item 7 maps to <external cache dir>/book_7_temp.
 */
fun getTempFilePath(context: Context, itemId: Int): String =
    (context.applicationContext.externalCacheDir?.toString() + "/" + "book_" + itemId + "_temp")
