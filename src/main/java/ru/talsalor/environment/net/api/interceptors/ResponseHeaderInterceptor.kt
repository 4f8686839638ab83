/*
 * Inspects every response once it has come back. A forbidden status on any path other than
 * users/login sends the app to the login screen. Otherwise a new x-auth-token header is copied
 * into the stored account user, together with the refresh token and offer headers.
 */
package ru.talsalor.environment.net.api.interceptors

import com.github.terrakok.cicerone.Router
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import okhttp3.Interceptor
import okhttp3.Response
import ru.talsalor.Screens
import ru.talsalor.data.model.domain.AccountUser
import ru.talsalor.environment.Settings
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.data.model.domain.UseCaseResult

class ResponseHeaderInterceptor(
    private val settings: Settings,
    private val offerDetails: SingleCorporateOfferDetails,
    private val router: Router
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val path = response.request.url.toString()
        // The response is returned unchanged, so the caller still sees the error while navigation
        // happens.
        if (response.code == UseCaseResult.ERROR_CODE_FORBIDDEN && !path.endsWith("users/login")) {
            goToLoginScreen()
            DebugUtil.printStackTrace("Ошибка ${response.code}", HashMap(), 6)
            return response
        }
        val newToken = response.headers["x-auth-token"]
        // A token equal to the stored one means nothing changed, and the account is left alone.
        newToken?.let {
            if (
                settings.accountUser != null &&
                settings.accountUser?.token == it
            ) {
                return@let
            }

            if (!path.endsWith("users")) {
                // With no stored user, a fresh AccountUser is created and filled from the headers.
                val account = settings.accountUser ?: AccountUser()
                account.token = newToken
                val refreshToken = response.headers["X-Auth-RefreshToken"]
                refreshToken?.let { account.refreshToken = it }

                val offerId = response.headers["x-ad-offer"]
                offerId?.let {
                    account.offerId = it.toInt()
                }
                // An offer of -1 is replaced by the single corporate offer id.
                if (account.offerId == -1) {
                    account.offerId = offerDetails.offerId
                }
                settings.accountUser = account
            }
        }
        return response
    }

    private fun goToLoginScreen() {
        // Navigation is posted to the Android main thread rather than run on the thread executing
        // the call.
        AndroidSchedulers.mainThread().scheduleDirect {
            router.newRootChain(Screens.Login(withPreLogout = true))
        }
    }
}
