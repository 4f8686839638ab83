/*
 * Keeps the six most recently used chapter texts in memory by key, shared through one lazily
 * created instance. With default sizing, each entry counts as one however long its text is.
 */
package ru.talsalor.component.reader.engine.other

import androidx.collection.LruCache

class TextDataCacheUtils {

    private val textDataCache: LruCache<String, String> =
        object  : LruCache<String, String>(6) {
        }

    fun getChapterFromCache(key: String) : String? {
        return textDataCache.get(key)
    }

    fun putChapterToCache(key: String, value: String) {
        textDataCache.put(key, value)
    }

    companion object {
        private var cacheUtils: TextDataCacheUtils? = null

        fun getInstance() : TextDataCacheUtils {
            if (cacheUtils == null) {
                cacheUtils = TextDataCacheUtils()
            }
            return cacheUtils as TextDataCacheUtils
        }
    }
}
