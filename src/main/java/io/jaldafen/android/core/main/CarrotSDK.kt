package io.jaldafen.android.core.main

class CarrotSDK {
    /**
     * Result of an SDK call that completes later, delivered on the main thread.
     */
    interface Callback<T> {
        fun onFailure(throwable: Throwable)
        fun onResponse(response: T)
    }
}
