/*
 * Handles OkHttp's unauthorized replies by refreshing the session synchronously and retrying the
 * request with the new token. The refresh result updates the stored account user. An empty profile
 * list or a thrown exception sends the app to the login screen. A null return tells OkHttp not to
 * retry.
 */
package ru.talsalor.environment.net.api.interceptors

import com.github.terrakok.cicerone.Router
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import ru.talsalor.Screens
import ru.talsalor.data.model.net.ProfileDataResponse
import ru.talsalor.environment.Settings
import ru.talsalor.environment.net.api.TalsalorApiHolder
import ru.talsalor.data.model.domain.UseCaseResult

class TalsalorAuthenticator(
    private val settings: Settings,
    private val talsalorApiHolder: TalsalorApiHolder,
    private val router: Router
) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        // Prevents retry loops: a first unauthorized reply has no prior response and goes on, but
        // if the retried request is rejected too, its prior response carries that code and null is
        // returned.
        if (response.priorResponse?.code == UseCaseResult.ERROR_CODE_UNAUTHORIZED) return null
        val api = talsalorApiHolder.talsalorApi ?: return null
        val accountUser = settings.accountUser
        val oldToken = accountUser?.token
        val oldRefreshToken = accountUser?.refreshToken
        var newRequest: Request? = null
        try {
            // The old tokens are sent as stored and are null when no user is saved.
            val updateTokenCompletable = api.refreshToken(oldToken, oldRefreshToken)
                ?.doOnEvent { refreshResponse, error ->
                    val profile =
                        (refreshResponse?.body() as? List<*>)?.getOrNull(0) as? ProfileDataResponse
                    // An empty profile list on a successful refresh means the session is gone
                    if (error == null && (refreshResponse?.body() as? List<*>)?.isEmpty() == true) {
                        goToLoginScreen()
                    } else {
                        val newToken = refreshResponse?.headers()?.get("x-auth-token")
                        val newRefreshToken = refreshResponse?.headers()?.get("x-auth-refreshtoken")
                        if (
                            newToken != null &&
                            newRefreshToken != null
                        ) {
                            // Fields are updated in place and the user is assigned back to
                            // settings; with no stored user this block is skipped, but the retry
                            // request is still built.
                            settings.accountUser?.apply {
                                token = newToken
                                refreshToken = newRefreshToken
                                profile?.let {
                                    iconUrl = it.avatar
                                    email = it.email
                                    name = it.name
                                }
                                settings.accountUser = this
                            }
                            newRequest = response.request.newBuilder()
                                .header("x-auth-token", newToken)
                                .build()
                        }
                    }
                }
                ?.ignoreElement()
            // Errors are swallowed, and the call blocks the OkHttp thread until the refresh
            // finishes, so newRequest is already set when it is returned.
            updateTokenCompletable?.onErrorComplete()?.blockingSubscribe()
        } catch (ex: Exception) {
            goToLoginScreen()
        }
        // Stays null when either refresh header was missing, so no retry happens.
        return newRequest
    }

    private fun goToLoginScreen() {
        AndroidSchedulers.mainThread().scheduleDirect {
            router.newRootChain(Screens.Login(withPreLogout = true))
        }
    }
}
