/*
 * Defines the shape of a JSON offer configuration for Moshi. One top-level data class holds nested
 * data classes for analytics, branding strings, external services, feature flags, interface
 * titles, content toggles, main identifiers and social entries. Moshi's generated adapters read
 * each nested object through its own class, so one parse builds the whole response. Every
 * constructor parameter has a default, so a JSON object with missing keys still gives a complete
 * object graph of empty strings, false, zero and empty lists.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi codegen uses the Kotlin defaults for absent keys. An explicit JSON null in any
 * non-nullable property makes parsing fail instead of falling back to the default. Each nested
 * block defaults to a fresh instance built from its own defaults, and the lists default to empty.
 * The JSON key "interface" is bound to interfaceX through the Json annotation.
 */
@JsonClass(generateAdapter = true)
data class OfferResponse(
    val analytics: List<OfferAnalyticResponse> = listOf(),
    val branding: OfferBrandingResponse = OfferBrandingResponse(),
    val externals: List<OfferExternalResponse> = listOf(),
    val features: OfferFeaturesResponse = OfferFeaturesResponse(),
    @Json(name = "interface") val interfaceX: OfferInterfaceResponse = OfferInterfaceResponse(),
    val content: OfferContentResponse = OfferContentResponse(),
    val main: OfferMainResponse = OfferMainResponse(),
    val socials: List<OfferSocialResponse> = listOf()
) {
    /**
     * An analytics entry with no enabled key reads as false.
     */
    @JsonClass(generateAdapter = true)
    data class OfferAnalyticResponse(
        val enabled: Boolean = false,
        val key: String = "",
        val type: String = ""
    )

    /**
     * Each branding value is kept as the raw string that was sent, with no colour or URL parsing
     * here. An absent key leaves an empty string, which consumers must handle.
     */
    @JsonClass(generateAdapter = true)
    data class OfferBrandingResponse(
        @Json(name = "accent_color") val accentColor: String = "",
        @Json(name = "accent_dark_color") val accentDarkColor: String = "",
        @Json(name = "app_icon_url") val appIconUrl: String = "",
        @Json(name = "background_light_color") val backgroundLightColor: String = "",
        @Json(name = "background_splash_color") val backgroundSplashColor: String = "",
        @Json(name = "bar_color") val barColor: String = "",
        @Json(name = "bottom_splash_logo_url") val bottomSplashLogoUrl: String = "",
        @Json(name = "divider_color") val dividerColor: String = "",
        @Json(name = "icons_color") val iconsColor: String = "",
        @Json(name = "primary_color") val primaryColor: String = "",
        @Json(name = "primary_dark_color") val primaryDarkColor: String = "",
        @Json(name = "primary_light_color") val primaryLightColor: String = "",
        @Json(name = "secondary_text_color") val secondaryTextColor: String = "",
        @Json(name = "selected_button_color") val selectedButtonColor: String = "",
        @Json(name = "splash_subtitle") val splashSubtitle: String = "",
        @Json(name = "splash_subtitle_color") val splashSubtitleColor: String = "",
        @Json(name = "splash_text_color") val splashTextColor: String = "",
        @Json(name = "splash_title") val splashTitle: String = "",
        @Json(name = "text_primary_color") val textPrimaryColor: String = "",
        val title: String = "",
        @Json(name = "top_splash_logo_url") val topSplashLogoUrl: String = "",
        @Json(name = "unselected_button_color") val unselectedButtonColor: String = ""
    )

    /**
     * Unlike eventsEnabled, gamesEnabled and testsEnabled are nullable, so a JSON null is accepted
     * and stored as null. An absent key still gives false, so readers must treat null and false as
     * separate cases.
     */
    @JsonClass(generateAdapter = true)
    data class OfferContentResponse(
        @Json(name = "events_calendar_enabled") val eventsEnabled: Boolean = false,
        @Json(name = "games_enabled") val gamesEnabled: Boolean? = false,
        @Json(name = "tests_enabled") val testsEnabled: Boolean? = false
    )

    /**
     * External service entry whose key and secret are copied unchanged from the payload, or left
     * as empty strings when absent.
     */
    @JsonClass(generateAdapter = true)
    data class OfferExternalResponse(
        val domain: String = "",
        val enabled: Boolean = false,
        val key: String = "",
        val secret: String = "",
        val type: String = ""
    )

    /**
     * Each snake_case key maps to one flag. Any flag that is not sent reads as false, so a feature
     * stays off unless the payload turns it on.
     */
    @JsonClass(generateAdapter = true)
    data class OfferFeaturesResponse(
        val analytic: Boolean = false,
        @Json(name = "app_rate") val appRate: Boolean = false,
        val badges: Boolean = false,
        val banners: Boolean = false,
        val books: Boolean = false,
        val comments: Boolean = false,
        @Json(name = "content_table") val contentTable: Boolean = false,
        val corporate: Boolean = false,
        val documents: Boolean = false,
        @Json(name = "in_app_purchase") val inAppPurchase: Boolean = false,
        @Json(name = "local_notification") val localNotification: Boolean = false,
        @Json(name = "parantal_gate") val parantalGate: Boolean = false,
        val pins: Boolean = false,
        @Json(name = "push_notification") val pushNotification: Boolean = false,
        @Json(name = "required_login") val requiredLogin: Boolean = false,
        val socials: Boolean = false,
        val support: Boolean = false,
        @Json(name = "user_groups") val userGroups: Boolean = false,
        val wishlist: Boolean = false
    )

    /**
     * Interface titles default to empty strings when the payload leaves them out.
     */
    @JsonClass(generateAdapter = true)
    data class OfferInterfaceResponse(
        @Json(name = "title_documents") val titleDocuments: String = "",
        @Json(name = "title_my_collection") val titleMyCollection: String = "",
        @Json(name = "title_my_documents") val titleMyDocuments: String = "",
        @Json(name = "title_showcase") val titleShowcase: String = ""
    )

    /**
     * When the main block or its keys are missing, id is 0 and prefix is empty.
     */
    @JsonClass(generateAdapter = true)
    data class OfferMainResponse(
        val id: Int = 0,
        val prefix: String = ""
    )

    /**
     * Has the same fields and defaults as the analytics entries but is a separate type used only
     * by the socials list.
     */
    @JsonClass(generateAdapter = true)
    data class OfferSocialResponse(
        val enabled: Boolean = false,
        val key: String = "",
        val type: String = ""
    )
}
