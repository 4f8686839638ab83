/*
 * Runs each submitted task asynchronously on the Android main thread by posting it to a handler.
 */
package ru.talsalor.other

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class MainThreadExecutor : Executor {
    private val mHandler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        mHandler.post(command)
    }
}
