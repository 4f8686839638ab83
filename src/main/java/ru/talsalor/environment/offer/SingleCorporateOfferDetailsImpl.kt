/*
 * Reads the app's offer settings from Android resources once, in the constructor, and exposes them
 * as read-only properties of SingleCorporateOfferDetails. Nothing is read again afterwards, so a
 * configuration change that alters the resources does not reach an existing instance.
 */
package ru.talsalor.environment.offer

import android.content.Context

import ru.talsalor.R
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

/**
 * The Context's resources must define every referenced id, because a missing entry makes
 * construction throw Resources.NotFoundException instead of failing later when a property is read.
 */
class SingleCorporateOfferDetailsImpl(context: Context) : SingleCorporateOfferDetails {
    override val offerId: Int = context.resources.getInteger(R.integer.offer_id)

    override val offerName: String = context.resources.getString(R.string.app_name)

    override val documentsAvailable: Boolean = context.resources.getBoolean(R.bool.documents_available)

    override val isRetail: Boolean = context.resources.getBoolean(R.bool.is_retail)

    override val isBannersEnabled: Boolean = context.resources.getBoolean(R.bool.banners_enabled)

    override val socialFacebookEnabled: Boolean = context.resources.getBoolean(R.bool.social_facebook_enabled)

    override val socialVkEnabled: Boolean = context.resources.getBoolean(R.bool.social_vk_enabled)

    override val socialGoogleEnabled: Boolean = context.resources.getBoolean(R.bool.social_google_enabled)

    override val analyticFirebaseEnabled: Boolean = context.resources.getBoolean(R.bool.analytic_firebase_enabled)

    override val analyticAppsflyerEnabled: Boolean = context.resources.getBoolean(R.bool.analytic_appsflyer_enabled)

    override val analyticFlurryEnabled: Boolean = context.resources.getBoolean(R.bool.analytic_flurry_enabled)

    override val analyticFacebookEnabled: Boolean = context.resources.getBoolean(R.bool.analytic_facebook_enabled)

    /**
     * Keys are passed through exactly as stored in resources, with no trimming or validation.
     */
    override val analyticAppsflyerKey: String = context.resources.getString(R.string.analytic_appsflyer_key)

    override val analyticFlurryKey: String = context.resources.getString(R.string.analytic_flurry_key)
}
