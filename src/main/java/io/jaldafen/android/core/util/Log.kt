package io.jaldafen.android.core.util

/**
 * The SDK's log. Debug lines are written only after Carrot.setDebug(true); errors always.
 */
object Log {
    @JvmStatic
    var isDebug = false

    @JvmStatic
    fun d(tag: String, message: String) {
        if (isDebug) android.util.Log.d(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        android.util.Log.e(tag, message)
    }

    @JvmStatic
    fun e(tag: String, throwable: Throwable) {
        android.util.Log.e(tag, throwable.toString(), throwable)
    }
}
