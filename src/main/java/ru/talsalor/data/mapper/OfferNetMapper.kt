/*
 * Turns one network offer response into the domain FullOfferModel. First it picks integration
 * entries by type out of the externals, socials and analytics lists. Then the constructor call
 * copies the feature flags, interface titles and splash texts, and passes every branding colour
 * string through ColorUtil.hexToInt. Nothing is kept between calls, so map can be called in any
 * order. An integration missing from its list comes out disabled, with an empty key, domain and
 * secret.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.data.model.domain.FullOfferModel.OfferColorsModel
import ru.talsalor.data.model.domain.FullOfferModel.OfferConfigModel
import ru.talsalor.data.model.domain.FullOfferModel.OfferTitlesModel
import ru.talsalor.data.model.net.OfferResponse
import ru.talsalor.other.util.ColorUtil

/**
 * Stateless singleton; callers use OfferNetMapper.map directly without creating an instance.
 */
object OfferNetMapper {

    /**
     * Reads four sections of the response: features and content give the config flags, interfaceX
     * gives the screen titles, and branding gives the app title, icon, splash texts, logos and
     * colours. Events, games and tests come from content, and every other flag comes from
     * features. Two colour fields read differently named sources: primaryTextColor takes
     * textPrimaryColor and splashBackgroundColor takes backgroundSplashColor.
     */
    fun map(input: OfferResponse): FullOfferModel {
        // findLast scans the whole list and keeps the last entry of the type. With two "uservoice"
        // entries, the later one's enabled, key, domain and secret are used; with none it gives
        // null and the defaults below.
        val uservoice = input.externals.findLast { it.type == "uservoice" }
        // "facebook" is looked up separately in socials and in analytics, so a Facebook login
        // entry and a Facebook analytics entry never share an enabled flag or key.
        val facebookSocial = input.socials.findLast { it.type == "facebook" }
        val vkSocial = input.socials.findLast { it.type == "vk" }
        val googleSocial = input.socials.findLast { it.type == "google" }
        // Types are matched by exact string equality, so an entry typed "Flurry" or "appsFlyer"
        // would not match and that service would come out disabled.
        val flurry = input.analytics.findLast { it.type == "flurry" }
        val facebookAnalytic = input.analytics.findLast { it.type == "facebook" }
        val appsFlyer = input.analytics.findLast { it.type == "appsflyer" }
        // Only the enabled flag and key of each social and analytics entry are used; domain and
        // secret are read from the uservoice entry alone.
        val firebase = input.analytics.findLast { it.type == "firebase" }

        // packageName is built from the prefix, so prefix "books" gives "ru.talsalor.books". Games
        // and tests default to false when the content section leaves them null. The other feature
        // flags are copied as they arrive.
        return FullOfferModel(
            id = input.main.id,
            suffix = input.main.prefix,
            packageName = "ru.talsalor.${input.main.prefix}",
            applicationTitle = input.branding.title,
            applicationIconUrl = input.branding.appIconUrl,
            config = OfferConfigModel(
                loginRequired = input.features.requiredLogin,
                pinsEnabled = input.features.pins,
                booksEnabled = input.features.books,
                badgesEnabled = input.features.badges,
                eventsEnabled = input.content.eventsEnabled,
                gamesEnabled = input.content.gamesEnabled ?: false,
                testsEnabled = input.content.testsEnabled ?: false,
                bannersEnabled = input.features.banners,
                socialsEnabled = input.features.socials,
                supportEnabled =  input.features.support,
                analyticsEnabled =  input.features.analytic,
                appRateEnabled = input.features.appRate,
                commentsEnabled = input.features.comments,
                wishlistEnabled =  input.features.wishlist,
                documentsEnabled =  input.features.documents,
                userGroupsEnabled =  input.features.userGroups,
                contentTableEnabled = input.features.contentTable,
                parentalGateEnabled = input.features.parantalGate,
                inAppPurchasesEnabled = input.features.inAppPurchase,
                pushNotificationsEnabled = input.features.pushNotification,
                localNotificationsEnabled = input.features.localNotification,
                uservoiceEnabled = uservoice?.enabled ?: false,
                uservoiceKey = uservoice?.key ?: "",
                uservoiceDomain = uservoice?.domain ?: "",
                uservoiceSecret = uservoice?.secret ?: "",
                socialFacebookEnabled = facebookSocial?.enabled ?: false,
                socialFacebookKey = facebookSocial?.key ?: "",
                socialVkEnabled = vkSocial?.enabled ?: false,
                socialVkKey = vkSocial?.key ?: "",
                socialGoogleEnabled = googleSocial?.enabled ?: false,
                socialGoogleKey = googleSocial?.key ?: "",
                analyticsFlurryEnabled = flurry?.enabled ?: false,
                analyticsFlurryKey = flurry?.key ?: "",
                analyticsFacebookEnabled = facebookAnalytic?.enabled ?: false,
                analyticsFacebookKey = facebookAnalytic?.key ?: "",
                analyticsAppsflyerEnabled = appsFlyer?.enabled ?: false,
                analyticsAppsflyerKey = appsFlyer?.key ?: "",
                analyticsFirebaseEnabled = firebase?.enabled ?: false,
                analyticsFirebaseKey = firebase?.key ?: ""
            ),
            titles = OfferTitlesModel(
                showcaseTitle = input.interfaceX.titleShowcase,
                allDocumentsTitle = input.interfaceX.titleDocuments,
                myDocumentsTitle = input.interfaceX.titleMyDocuments,
                myCollectionTitle = input.interfaceX.titleMyCollection,
                splashTitle = input.branding.splashTitle,
                splashSubtitle = input.branding.splashSubtitle,
                splashTopLogoUrl = input.branding.topSplashLogoUrl,
                splashBottomLogoUrl = input.branding.bottomSplashLogoUrl
            ),
            colors = OfferColorsModel(
                primaryColor = ColorUtil.hexToInt(input.branding.primaryColor),
                primaryLightColor = ColorUtil.hexToInt(input.branding.primaryLightColor),
                primaryDarkColor = ColorUtil.hexToInt(input.branding.primaryDarkColor),
                accentColor = ColorUtil.hexToInt(input.branding.accentColor),
                accentDarkColor = ColorUtil.hexToInt(input.branding.accentDarkColor),
                backgroundLightColor = ColorUtil.hexToInt(input.branding.backgroundLightColor),
                primaryTextColor = ColorUtil.hexToInt(input.branding.textPrimaryColor),
                secondaryTextColor = ColorUtil.hexToInt(input.branding.secondaryTextColor),
                selectedButtonColor = ColorUtil.hexToInt(input.branding.selectedButtonColor),
                unselectedButtonColor = ColorUtil.hexToInt(input.branding.unselectedButtonColor),
                barColor = ColorUtil.hexToInt(input.branding.barColor),
                iconsColor = ColorUtil.hexToInt(input.branding.iconsColor),
                dividerColor = ColorUtil.hexToInt(input.branding.dividerColor),
                splashTextColor = ColorUtil.hexToInt(input.branding.splashTextColor),
                splashSubtitleColor = ColorUtil.hexToInt(input.branding.splashSubtitleColor),
                splashBackgroundColor = ColorUtil.hexToInt(input.branding.backgroundSplashColor)
            )
        )
    }
}
