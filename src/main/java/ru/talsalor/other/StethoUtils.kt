/*
 * Gives startup and HTTP client setup stable entry points for debug tooling.
 */
package ru.talsalor.other

import android.app.Application
import okhttp3.OkHttpClient

/**
 * No-op hooks for debug tooling setup.
 */
object StethoUtils {

    fun install(application: Application) {
    }

    /**
     * Returns the same builder, so call chains that use it continue unchanged.
     */
    fun provideInterceptorForClientBuilder(client: OkHttpClient.Builder): OkHttpClient.Builder {
        return client
    }
}
