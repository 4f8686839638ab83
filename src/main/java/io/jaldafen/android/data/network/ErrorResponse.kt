/*
 * Error body: `error` text, null by default, and `status`, 0 by default.
 */
package io.jaldafen.android.data.network

class ErrorResponse {
    var error: String? = null
    var status: Int = 0
}
