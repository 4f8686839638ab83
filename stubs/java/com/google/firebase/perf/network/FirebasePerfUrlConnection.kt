// Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection (firebase-perf needs
// google-services and minSdk 23): no network tracing, the connection is handed back as it is.
package com.google.firebase.perf.network

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: Any): Any = connection
}
