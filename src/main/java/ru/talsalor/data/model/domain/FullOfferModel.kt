/*
 * Holds the setup of one offer: its identity, feature switches, screen titles and colors, as a
 * mutable tree that Moshi reads and writes through generated adapters. The top model nests three
 * plain classes, each built from its own constructor defaults. Every property has a default, so a
 * model can be built with no arguments, and a generated adapter uses the default for any field the
 * JSON omits. A JSON null for one of these non-null properties makes parsing fail instead of
 * falling back to the default.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonClass
import ru.talsalor.other.util.ColorUtil

/**
 * Only this outer class is a data class. Its equals and hashCode compare config, titles and colors
 * by reference, because the nested classes don't override equals. Two offers with matching nested
 * content are therefore unequal unless they share the same instances. copy() also reuses the
 * nested instances, so changing a copy's config changes the original's too.
 */
@JsonClass(generateAdapter = true)
data class FullOfferModel(
        var id: Int = 373,
        var suffix: String = "singleapp",
        var packageName: String = "com.example.singleapp",
        var applicationTitle: String = "Читалка.Полка",
        var applicationIconUrl: String = "https://api.example/images/offers/373/app_icon.png",
        var config: OfferConfigModel = OfferConfigModel(),
        var titles: OfferTitlesModel = OfferTitlesModel(),
        var colors: OfferColorsModel = OfferColorsModel()) {

    /**
     * Switches, each paired where relevant with a key or domain string for a named service. The
     * defaults give a partial feature set: for example, books and banners are on, while games,
     * tests and in-app purchases are off.
     */
    @JsonClass(generateAdapter = true)
    class OfferConfigModel(
            var loginRequired: Boolean = true,
            var pinsEnabled: Boolean = false,
            var booksEnabled: Boolean = true,
            var badgesEnabled: Boolean = true,
            var eventsEnabled: Boolean = false,
            var gamesEnabled: Boolean = false,
            var testsEnabled: Boolean = false,
            var bannersEnabled: Boolean = true,
            var socialsEnabled: Boolean = false,
            var supportEnabled: Boolean = false,
            var analyticsEnabled: Boolean = false,
            var appRateEnabled: Boolean = true,
            var commentsEnabled: Boolean = true,
            var wishlistEnabled: Boolean = true,
            var documentsEnabled: Boolean = false,
            var userGroupsEnabled: Boolean = false,
            var contentTableEnabled: Boolean = true,
            var parentalGateEnabled: Boolean = false,
            var inAppPurchasesEnabled: Boolean = false,
            var pushNotificationsEnabled: Boolean = true,
            var localNotificationsEnabled: Boolean = false,
            var uservoiceEnabled: Boolean = true,
            var uservoiceKey: String = "YOUR_USERVOICE_KEY",
            var uservoiceDomain: String = "helpdesk.example",
            var uservoiceSecret: String = "",
            var socialFacebookEnabled: Boolean = false,
            var socialFacebookKey: String = "",
            var socialVkEnabled: Boolean = false,
            var socialVkKey: String = "",
            var socialGoogleEnabled: Boolean = false,
            var socialGoogleKey: String = "",
            var analyticsFlurryEnabled: Boolean = false,
            var analyticsFlurryKey: String = "",
            var analyticsFacebookEnabled: Boolean = false,
            var analyticsFacebookKey: String = "",
            var analyticsAppsflyerEnabled: Boolean = false,
            var analyticsAppsflyerKey: String = "",
            var analyticsFirebaseEnabled: Boolean = true,
            var analyticsFirebaseKey: String = "")

    /**
     * Text shown on the main sections and the splash screen, plus image URLs for the splash logos
     * above and below that text.
     */
    @JsonClass(generateAdapter = true)
    class OfferTitlesModel(
            var showcaseTitle: String = "Витрина",
            var allDocumentsTitle: String = "Энциклопедия",
            var myDocumentsTitle: String = "Мои документы",
            var myCollectionTitle: String = "Моя коллекция",
            var splashTitle: String = "Книжная полка Reader",
            var splashSubtitle: String = "Самая полная коллекция бизнес-книг на русском языке.",
            var splashTopLogoUrl: String = "https://api.example/images/offers/373/splash_logo_top.png",
            var splashBottomLogoUrl: String = "https://api.example/images/offers/373/splash_logo_bottom.png")

    /**
     * Colors are stored as Int. Each default runs ColorUtil.hexToInt on a hex string every time
     * the constructor runs without that argument, so the stored value is whatever Int that call
     * returns. Values read from JSON skip that conversion.
     */
    @JsonClass(generateAdapter = true)
    class OfferColorsModel(
            var primaryColor: Int = ColorUtil.hexToInt("#4D4D4D"),
            var primaryLightColor: Int = ColorUtil.hexToInt("#CFD8DC"),
            var primaryDarkColor: Int = ColorUtil.hexToInt("#455A64"),
            var accentColor: Int = ColorUtil.hexToInt("#FF5722"),
            var accentDarkColor: Int = ColorUtil.hexToInt("#cc3300"),
            var backgroundLightColor: Int = ColorUtil.hexToInt("#eeeeee"),
            var primaryTextColor: Int = ColorUtil.hexToInt("#212121"),
            var secondaryTextColor: Int = ColorUtil.hexToInt("#727272"),
            var selectedButtonColor: Int = ColorUtil.hexToInt("#FFFFFF"),
            var unselectedButtonColor: Int = ColorUtil.hexToInt("#B2B2B2"),
            var barColor: Int = ColorUtil.hexToInt("#333333"),
            var iconsColor: Int = ColorUtil.hexToInt("#212121"),
            var dividerColor: Int = ColorUtil.hexToInt("#B6B6B6"),
            var splashTextColor: Int = ColorUtil.hexToInt("#000000"),
            var splashSubtitleColor: Int = ColorUtil.hexToInt("#999999"),
            var splashBackgroundColor: Int = ColorUtil.hexToInt("#FFFFFF"))
}
