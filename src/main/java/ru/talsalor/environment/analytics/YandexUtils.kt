/*
 * Forwards analytics events and company profile data to Yandex Metrica through its static calls.
 * Before each event, it sets the profile ID to the account email, or to the device ID when no
 * account is stored. The event is then reported with or without its parameter map. identify builds
 * a profile holding the offer ID and offer name, chosen by build type in the same way as the
 * Firebase listener. It runs from the constructor for retail builds.
 */
package ru.talsalor.environment.analytics

import android.content.Context
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.profile.Attribute
import com.yandex.metrica.profile.UserProfile
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.environment.Settings
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

class YandexUtils(
    val context: Context,
    val settings: Settings,
    private val singleCorporateOfferDetails: SingleCorporateOfferDetails
) : AnalyticsInteractor.AnalyticEventListener {
    override fun onLogEvent(eventName: String, params: HashMap<String, Any>) {
        YandexMetrica.setUserProfileID(settings.getAccountUser()?.email ?: settings.getDeviceId())

        // An empty map takes the overload without parameters.
        if (params.isNotEmpty()) {
            YandexMetrica.reportEvent(eventName, params)
        } else {
            YandexMetrica.reportEvent(eventName)
        }
    }

    override fun identify(email: String) {
        val offerId = when(BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.RETAIL -> "1"
            TalsalorBuildType.SINGLE_CORPORATE -> singleCorporateOfferDetails.offerId.toString()
            TalsalorBuildType.SAC -> settings.getAccountUser()?.offerId?.toString() ?: settings.getTemporaryOfferId()
            else -> ""
        }
        val offerName = if(BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) {
            settings.getCurrentOfferModel()?.applicationTitle ?: ""
        } else {
            singleCorporateOfferDetails.offerName
        }

        // A null offer ID is sent as empty text.
        val profile = UserProfile.newBuilder()
            .apply(Attribute.customString("company_id").withValue(offerId ?: ""))
            .apply(Attribute.customString("company_name").withValue(offerName))
            .build()

        // The profile ID is set before the profile is reported, so the attributes are attached to
        // that ID.
        YandexMetrica.setUserProfileID(settings.getAccountUser()?.email ?: settings.getDeviceId())
        YandexMetrica.reportUserProfile(profile)
    }

    init {
        if(BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
            identify(settings.getDeviceId())
        }
    }
}
