/*
 * Declares the offer configuration the app reads: the offer's id and name, switches for documents,
 * retail mode, banners, social and analytics integrations, and two analytics keys.
 */
package ru.talsalor.environment.offer.interfaces

interface SingleCorporateOfferDetails {
    val offerId: Int

    val offerName: String

    val documentsAvailable: Boolean

    val isRetail: Boolean

    val isBannersEnabled: Boolean

    val socialFacebookEnabled: Boolean

    val socialVkEnabled: Boolean

    val socialGoogleEnabled: Boolean

    val analyticFirebaseEnabled: Boolean

    val analyticAppsflyerEnabled: Boolean

    val analyticFlurryEnabled: Boolean

    val analyticFacebookEnabled: Boolean

    val analyticAppsflyerKey: String

    val analyticFlurryKey: String
}
