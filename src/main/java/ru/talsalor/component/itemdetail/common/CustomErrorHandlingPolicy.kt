/*
 * Makes ExoPlayer keep retrying HTTP load failures on a fixed delay while failing at once on any
 * other load error.
 */
package ru.talsalor.component.itemdetail.common

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy

class CustomErrorHandlingPolicy: DefaultLoadErrorHandlingPolicy() {
    // HTTP errors are retried every 5 seconds, other errors are not retried
    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        return if (loadErrorInfo.exception is HttpDataSource.HttpDataSourceException) {
            5000
        } else C.TIME_UNSET
    }

    /**
     * With no realistic retry limit, an HTTP failure is retried every 5 seconds indefinitely;
     * non-HTTP errors return TIME_UNSET and are fatal regardless of this count.
     */
    override fun getMinimumLoadableRetryCount(dataType: Int): Int = Int.MAX_VALUE
}
