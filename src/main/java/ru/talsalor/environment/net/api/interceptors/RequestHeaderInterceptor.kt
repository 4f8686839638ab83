/*
 * Rewrites every outgoing request with fixed client headers, the stored auth token and a signed
 * device token. The offer id is chosen by build type first, then JWT claims and request headers
 * are gathered on builders that are finished only at the end, so every claim has to be added
 * before compact() signs the token.
 */
package ru.talsalor.environment.net.api.interceptors

import android.os.Build
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

class RequestHeaderInterceptor(
    private val singleCorporateOfferDetails: SingleCorporateOfferDetails,
    private val packageName: String,
    private val settings: Settings,
    private val resourcesRepository: ResourcesRepository
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // SAC builds prefer the logged-in user's offer and fall back to the temporary one; only
        // this branch can leave offerId null.
        val offerId = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.RETAIL -> "1"
            TalsalorBuildType.SINGLE_CORPORATE -> singleCorporateOfferDetails.offerId.toString()
            TalsalorBuildType.SAC -> {
                settings.accountUser?.offerId?.toString()
                    ?: settings.temporaryOfferId
            }
            else -> ""
        }
        // Signed with HS256 using the bytes of a key string read from resources.
        val jsonWebTokenBuilder = Jwts.builder()
            .claim("iss", packageName)
            .claim("aud", "Android")
            .claim("jti", settings.deviceId)
            .claim("system", "${Build.MANUFACTURER} ${Build.MODEL}")
            .signWith(
                SignatureAlgorithm.HS256,
                resourcesRepository.getString(R.string.jwt_key).toByteArray()
            )


        val requestBuilder = request.newBuilder()
            .header("accept", "application/json")
            .header("x-ad-os", "Android")
            .header("x-ad-build", "8.1.6")
            .header("x-ad-device", settings.deviceId)
            .header("x-ad-bundle", packageName)
            .header("x-ad-locale", Locale.getDefault().language)
        // The user_id claim is added whenever a token exists, even a blank one, while the
        // x-auth-token header also needs it non-blank.
        val requestToken = settings.accountUser?.token
        if (requestToken != null) {
            jsonWebTokenBuilder.claim("user_id", settings.accountUser?.userId)
            val url = request.url.toUrl()
            // The refresh call carries its tokens itself
            if (!url.toString().endsWith("refresh-token")) {
                if (requestToken.isNotBlank()) requestBuilder.header(
                    "x-auth-token",
                    requestToken
                )
            }
        }
        // A null offer leaves out both the offer_id claim and the x-ad-offer header.
        if (offerId != null) {
            jsonWebTokenBuilder.claim("offer_id", offerId)
            requestBuilder.header("x-ad-offer", offerId)
        }
        // Compacted only after the optional user and offer claims, so the signed token covers
        // them.
        val generatedToken = jsonWebTokenBuilder.compact()
        requestBuilder.header("X-Device-token", generatedToken)
        val newRequest = requestBuilder.build()
        return chain.proceed(newRequest)
    }
}
