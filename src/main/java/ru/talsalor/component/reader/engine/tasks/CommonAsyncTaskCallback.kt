package ru.talsalor.component.reader.engine.tasks

import android.os.Bundle

/**
 * Gets the result bundle of a CommonAsyncTask on the main thread.
 */
open class CommonAsyncTaskCallback {

    open fun onPostExecute(resultData: Bundle?) {
    }
}
