/*
 * Forwards analytics events and user identity to Firebase Analytics. Event parameters are copied
 * into a Bundle according to their runtime type. identify writes a user ID and user properties
 * whose offer values depend on the build type and on the account stored in Settings. For retail
 * builds, the constructor identifies the device at once, passing the device ID where an email
 * would go.
 */
package ru.talsalor.environment.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.environment.Settings
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

class FirebaseUtils(
    context: Context,
    private val settings: Settings,
    private val singleCorporateOfferDetails: SingleCorporateOfferDetails
) : AnalyticsInteractor.AnalyticEventListener {

    /**
     * This must stay declared above the init block. Properties and init run top to bottom, and
     * identify uses this field.
     */
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    override fun onLogEvent(eventName: String, params: java.util.HashMap<String, Any>) {
        // Firebase takes whole numbers as Long, fractions as Double and everything else as text.
        firebaseAnalytics.logEvent(eventName, Bundle().apply {
            // A Boolean falls through to else and is sent as the text true or false.
            params.forEach { (key, value) ->
                when (value) {
                    is Int, is Long -> putLong(key, (value as Number).toLong())
                    is Float, is Double -> putDouble(key, (value as Number).toDouble())
                    else -> putString(key, value.toString())
                }
            }
        })
    }

    override fun identify(email: String) {
        val offerId = when(BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.RETAIL -> "1"
            TalsalorBuildType.SINGLE_CORPORATE -> singleCorporateOfferDetails.offerId.toString()
            // SAC builds use the signed-in account's offer, or the temporary one if there is none.
            // Builds outside the three listed get an empty ID.
            TalsalorBuildType.SAC -> settings.getAccountUser()?.offerId?.toString() ?: settings.getTemporaryOfferId()
            else -> ""
        }
        val deviceId = settings.getDeviceId()
        val offerName = if(BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) {
            settings.getCurrentOfferModel()?.applicationTitle ?: ""
        } else {
            singleCorporateOfferDetails.offerName
        }
        val userName = settings.getAccountUser()?.name ?: ""
        // Without an account user, the device ID becomes the Firebase user ID, and auth_type
        // reports -1.
        val userId = settings.getAccountUser()?.userId?.toString() ?: deviceId
        val auth_type = settings.getAccountUser()?.authType ?: -1
        val is_single_app = if(BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) "true" else "false"

        firebaseAnalytics.setUserId(userId)
        firebaseAnalytics.setUserProperty("email", email)
        firebaseAnalytics.setUserProperty("name", userName)
        firebaseAnalytics.setUserProperty("device_id", deviceId)
        firebaseAnalytics.setUserProperty("offer_id", offerId)
        firebaseAnalytics.setUserProperty("offer_name", offerName)
        // The same literal is sent for every build type.
        firebaseAnalytics.setUserProperty("package_name", "ru.talsalor.sberbankvip")
        firebaseAnalytics.setUserProperty("auth_type", auth_type.toString())
        firebaseAnalytics.setUserProperty("is_single_app", is_single_app)
    }

    init {
        if(BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
            identify(settings.getDeviceId())
        }
    }
}
