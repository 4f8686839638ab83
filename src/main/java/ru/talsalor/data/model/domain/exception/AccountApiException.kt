/*
 * Exception holding an error code and the server's text. toString shows both, while getDescription
 * maps 400, 401, 404 and 409 to localized strings through the given Context and sends any other
 * code, 403 included, to error_unknown.
 */
package ru.talsalor.data.model.domain.exception

import android.content.Context

import ru.talsalor.R

class AccountApiException(private val errorCode: Int, private val serverDescription: String) : Exception() {

    override fun toString(): String {
        return "error code $errorCode: $serverDescription"
    }

    fun getDescription(context: Context): String {

        val res = context.resources

        return when (errorCode) {
            400 -> res.getString(R.string.error_incorrect_data)
            401 -> res.getString(R.string.error_unauthorized)
            404 -> res.getString(R.string.error_not_found)
            409 -> res.getString(R.string.error_conflict)
            else -> res.getString(R.string.error_unknown)
        }
    }
}
