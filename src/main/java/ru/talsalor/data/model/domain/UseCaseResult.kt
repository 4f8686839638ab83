/*
 * Wraps the outcome of a use case as a list of data, an error (a code, a message or both), or both
 * at once, plus optional extra values for the caller. Results are built through the companion
 * factories: fromData for successes and fromError for messages, other results or thrown
 * exceptions. The Throwable overload turns a Retrofit HTTP error into a code and message by
 * reading a JSON error list with Moshi. It also sets the extra string to a STATUS constant so
 * callers can react to email confirmation, bad input or a needed logout. getUserFriendlyMessage
 * later turns the error into display text through a ResourcesRepository.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import retrofit2.HttpException

import ru.talsalor.R
import ru.talsalor.data.model.net.ErrorDataResponse
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository

class UseCaseResult<T>(val data: List<T>? = null,
                       val serverErrorCode: Int? = null,
                       val serverErrorMessage: String? = null,
                       var additionalString: String? = null,
                       var additionalHashMap: HashMap<String, String> = HashMap(),
                       var additionalAction: (() -> Unit)? = null) {

    fun isError(): Boolean {
        // Checks only the message, so a result holding just a code, such as the one the
        // IOException path of fromError builds, gives false here. When data is passed to
        // fromError, this and isSuccess can both be true.
        return serverErrorMessage != null
    }

    fun isSuccess(): Boolean {
        return data != null
    }

    fun getUserFriendlyMessage(resourcesRepository: ResourcesRepository): String? {
        // A server message wins over any code; otherwise the code picks a string resource, and a
        // null or unlisted code such as 500 falls to error_unknown.
        when {
            this.serverErrorMessage != null -> {
                return this.serverErrorMessage
            }
            this.serverErrorCode == ERROR_CODE_INCORRECT_DATA -> return resourcesRepository.getString(
                R.string.error_incorrect_data)
            this.serverErrorCode == ERROR_CODE_UNAUTHORIZED || this.serverErrorCode == ERROR_CODE_FORBIDDEN -> return resourcesRepository.getString(
                R.string.error_unauthorized)
            this.serverErrorCode == ERROR_CODE_NOT_FOUND -> return resourcesRepository.getString(
                R.string.error_not_found)
            this.serverErrorCode == ERROR_CODE_CONFLICT -> return resourcesRepository.getString(
                R.string.error_conflict)
            this.serverErrorCode == ERROR_CODE_NO_INTERNET -> return resourcesRepository.getString(
                R.string.error_no_internet)
            this.serverErrorCode == ERROR_CODE_UNKNOWN -> return resourcesRepository.getString(
                R.string.error_unknown)
            else -> return resourcesRepository.getString(R.string.error_unknown)
        }
    }

    companion object {
        fun <T> fromData(data: List<T>): UseCaseResult<T> {
            return UseCaseResult(data = data)
        }

        /**
         * Keeps the data and extra values but drops the error code and message. The same HashMap
         * instance is passed on, so changes made through either result show in both.
         */
        fun <T> fromData(useCaseResult: UseCaseResult<T>): UseCaseResult<T> {
            return UseCaseResult(data = useCaseResult.data,
                                 additionalString = useCaseResult.additionalString,
                                 additionalHashMap = useCaseResult.additionalHashMap,
                                 additionalAction = useCaseResult.additionalAction)
        }

        fun <T> fromError(message: String): UseCaseResult<T> {
            return UseCaseResult(serverErrorMessage = message)
        }

        fun <T> fromError(message: String, data: List<T>? = null): UseCaseResult<T> {
            return UseCaseResult(data = data, serverErrorMessage = message)
        }

        /**
         * Copies the error fields but not the data or the action, which lets the type parameter
         * change between the two results.
         */
        fun <T> fromError(useCaseResult: UseCaseResult<*>): UseCaseResult<T> {
            return UseCaseResult(serverErrorCode = useCaseResult.serverErrorCode,
                                 serverErrorMessage = useCaseResult.serverErrorMessage,
                                 additionalString = useCaseResult.additionalString,
                                 additionalHashMap = useCaseResult.additionalHashMap)
        }

        fun <T> fromError(error: Throwable, data: List<T>? = null): UseCaseResult<T> {
            var errorMessage: String? = null
            var serverErrorCode: Int? = null
            var additionalString: String? = null
            val additionalHashMap = HashMap<String, String>()
            when (error) {
                is HttpException -> {
                    val response = error.response()
                    // The error body can be read only once, so it is kept as a string for the
                    // parses below; with no response or body, the empty string is used.
                    val rawBody = response?.errorBody()?.string() ?: ""
                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    // A body that is not an error list is treated as an empty list.
                    val body = try {
                        // Malformed JSON, including the empty string, surfaces as an IOException
                        // subtype, and a shape mismatch surfaces as JsonDataException. Either one
                        // swaps in "[]", so the later parses get an empty list and a null report.
                        moshi.adapter<List<ErrorDataResponse>>(Types.newParameterizedType(
                            List::class.java,
                            ErrorDataResponse::class.java)).fromJson(rawBody)
                        rawBody
                    } catch (e: IOException) {
                        "[]"
                    } catch (e: JsonDataException) {
                        "[]"
                    }
                    val report = moshi.adapter<List<ErrorDataResponse>>(Types.newParameterizedType(
                        List::class.java,
                        ErrorDataResponse::class.java)).fromJson(body)?.getOrNull(0)

                    // Only the first entry counts; blank or missing text leaves the message null,
                    // so getUserFriendlyMessage falls back to the code.
                    errorMessage = report?.error?.takeIf { it.isNotBlank() }

                    // A missing or zero code in the body falls back to the HTTP status code
                    serverErrorCode = if (moshi.adapter<List<ErrorDataResponse>>(
                        Types.newParameterizedType(List::class.java,
                                                   ErrorDataResponse::class.java)).fromJson(
                        body)?.getOrNull(0)?.code != null) {
                        // For example, a first entry with code 0 under HTTP 403 gives 403, while
                        // code 301 under HTTP 400 gives 301.
                        when (moshi.adapter<List<ErrorDataResponse>>(
                            Types.newParameterizedType(List::class.java,
                                                       ErrorDataResponse::class.java)).fromJson(
                            body)?.getOrNull(0)?.code == 0) {
                            true -> error.code()
                            else -> moshi.adapter<List<ErrorDataResponse>>(Types.newParameterizedType(
                                List::class.java,
                                ErrorDataResponse::class.java)).fromJson(body)?.getOrNull(0)?.code
                        }
                    } else {
                        error.code()
                    }

                    // Codes from the body and from the HTTP status go through the same checks; for
                    // example, 301 sets STATUS_NEED_TO_CONFIRM_EMAIL, and unlisted codes leave the
                    // extra string null.
                    when (serverErrorCode) {
                        ERROR_CODE_EMAIL_NOT_CONFIRMED -> additionalString = STATUS_NEED_TO_CONFIRM_EMAIL
                        ERROR_CODE_INCORRECT_DATA -> additionalString = STATUS_INCORRECT_DATA
                        ERROR_CODE_UNAUTHORIZED, ERROR_CODE_FORBIDDEN -> additionalString = STATUS_NEED_TO_LOGOUT
                    }
                }
                is IOException -> {
                    // No message is set, so the no-internet resource supplies the text.
                    serverErrorCode = ERROR_CODE_NO_INTERNET
                }
                else -> {
                    serverErrorCode = ERROR_CODE_UNKNOWN
                    // The exception's own text is kept when it is not blank, and it is then shown
                    // instead of the generic unknown-error string.
                    errorMessage = error.localizedMessage?.takeIf { it.isNotBlank() }
                }
            }
            return UseCaseResult(data = data,
                                 serverErrorCode = serverErrorCode,
                                 serverErrorMessage = errorMessage,
                                 additionalString = additionalString,
                                 additionalHashMap = additionalHashMap)
        }

        const val ERROR_CODE_INCORRECT_DATA = 400
        const val ERROR_CODE_UNAUTHORIZED = 401
        const val ERROR_CODE_FORBIDDEN = 403
        const val ERROR_CODE_NOT_FOUND = 404
        const val ERROR_CODE_CONFLICT = 409
        /**
         * 10001 and 10002 lie outside the HTTP status range, so they cannot clash with codes taken
         * from a response.
         */
        const val ERROR_CODE_NO_INTERNET = 10001
        const val ERROR_CODE_UNKNOWN = 10002
        const val ERROR_CODE_EMAIL_NOT_CONFIRMED = 301

        const val STATUS_NEED_TO_CONFIRM_EMAIL = "need_to_confirm_email"
        const val STATUS_INCORRECT_DATA = "incorrect_data"
        const val STATUS_NEED_TO_LOGOUT = "need_to_logout"
    }
}
