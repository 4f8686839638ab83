package ru.talsalor.data.mapper

import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.data.model.domain.FullOfferModel.OfferColorsModel
import ru.talsalor.data.model.domain.FullOfferModel.OfferConfigModel
import ru.talsalor.data.model.domain.FullOfferModel.OfferTitlesModel
import ru.talsalor.data.model.net.OfferResponse
import ru.talsalor.other.util.ColorUtil

/**
 * Flattens the nested offer response into one FullOfferModel built from the main, branding,
 * features, content, interfaceX, externals, socials and analytics sections.
 */
object OfferNetMapper {

    fun map(input: OfferResponse): FullOfferModel {
        // When a list holds several entries of one type, findLast picks the one nearest the end. A
        // missing type gives null, and every field built from it below falls back to false or an
        // empty string, so an absent integration reads as disabled.
        val uservoice = input.externals.findLast { it.type == "uservoice" }
        // Socials and analytics are separate lists, so "facebook" is looked up in each and may
        // carry a different enabled flag and key in each.
        val facebookSocial = input.socials.findLast { it.type == "facebook" }
        val vkSocial = input.socials.findLast { it.type == "vk" }
        val googleSocial = input.socials.findLast { it.type == "google" }
        val flurry = input.analytics.findLast { it.type == "flurry" }
        val facebookAnalytic = input.analytics.findLast { it.type == "facebook" }
        val appsFlyer = input.analytics.findLast { it.type == "appsflyer" }
        val firebase = input.analytics.findLast { it.type == "firebase" }

        // packageName is built from the prefix, so prefix "books" gives "ru.talsalor.books". Games
        // and tests default to false when the content section leaves them null. The other feature
        // flags are copied as they arrive.
        return FullOfferModel(
            id = input.main.id,
            prefix = input.main.prefix,
            packageName = "ru.talsalor.${input.main.prefix}",
            mainOfferTitle = input.branding.title,
            imgUrl = input.branding.appIconUrl,
            configuration = OfferConfigModel(
                requiredLogin = input.features.requiredLogin,
                pins = input.features.pins,
                books = input.features.books,
                badges = input.features.badges,
                eventsEnabled = input.content.eventsEnabled,
                gamesEnabled = input.content.gamesEnabled ?: false,
                testsEnabled = input.content.testsEnabled ?: false,
                banners = input.features.banners,
                socials = input.features.socials,
                support =  input.features.support,
                analytics =  input.features.analytic,
                appRate = input.features.appRate,
                comments = input.features.comments,
                wishlist =  input.features.wishlist,
                documents =  input.features.documents,
                userGroups =  input.features.userGroups,
                contentTable = input.features.contentTable,
                parentGate = input.features.parantalGate,
                inAppPurchase = input.features.inAppPurchase,
                push = input.features.pushNotification,
                local = input.features.localNotification,
                userVoiceEnabled = uservoice?.enabled ?: false,
                userVoiceKey = uservoice?.key ?: "",
                userVoiceDomain = uservoice?.domain ?: "",
                userVoiceSecret = uservoice?.secret ?: "",
                facebookKey = facebookSocial?.enabled ?: false,
                facebookId = facebookSocial?.key ?: "",
                vkEnabled = vkSocial?.enabled ?: false,
                vkKey = vkSocial?.key ?: "",
                googleEnabled = googleSocial?.enabled ?: false,
                googleKey = googleSocial?.key ?: "",
                flurryEnabled = flurry?.enabled ?: false,
                flurryKey = flurry?.key ?: "",
                facebookAnalyticEnabled = facebookAnalytic?.enabled ?: false,
                facebookAnalyticKey = facebookAnalytic?.key ?: "",
                appsFlyerEnabled = appsFlyer?.enabled ?: false,
                appsFlyerKey = appsFlyer?.key ?: "",
                firebaseEnabled = firebase?.enabled ?: false,
                firebaseKey = firebase?.key ?: ""
            ),
            titles = OfferTitlesModel(
                titleShowcase = input.interfaceX.titleShowcase,
                titleDocs = input.interfaceX.titleDocuments,
                titleMyDocuments = input.interfaceX.titleMyDocuments,
                titleMyCollection = input.interfaceX.titleMyCollection,
                bottomText = input.branding.splashTitle,
                upperText = input.branding.splashSubtitle,
                brandLogo = input.branding.topSplashLogoUrl,
                companyLogo = input.branding.bottomSplashLogoUrl
            ),
            colors = OfferColorsModel(
                primary = ColorUtil.hexToInt(input.branding.primaryColor),
                primaryLight = ColorUtil.hexToInt(input.branding.primaryLightColor),
                primaryDark = ColorUtil.hexToInt(input.branding.primaryDarkColor),
                accent = ColorUtil.hexToInt(input.branding.accentColor),
                accentDark = ColorUtil.hexToInt(input.branding.accentDarkColor),
                background = ColorUtil.hexToInt(input.branding.backgroundLightColor),
                textPrimary = ColorUtil.hexToInt(input.branding.textPrimaryColor),
                textSecondary = ColorUtil.hexToInt(input.branding.secondaryTextColor),
                btnUnselected = ColorUtil.hexToInt(input.branding.selectedButtonColor),
                btnSelected = ColorUtil.hexToInt(input.branding.unselectedButtonColor),
                bar = ColorUtil.hexToInt(input.branding.barColor),
                iconsTabbar = ColorUtil.hexToInt(input.branding.iconsColor),
                divider = ColorUtil.hexToInt(input.branding.dividerColor),
                textSplash = ColorUtil.hexToInt(input.branding.splashTextColor),
                textSplashCaption = ColorUtil.hexToInt(input.branding.splashSubtitleColor),
                backgroundSplash = ColorUtil.hexToInt(input.branding.backgroundSplashColor)
            )
        )
    }
}
