/*
 * Sets up per-user analytics, crash reporting and push topics after sign-in, and clears user state
 * on logout. initUser picks an offer id and offer name from the build type and Settings. It sets
 * up Carrot only when a feature toggle says so, then joins Firebase topics and writes Crashlytics
 * keys. Subscribing and unsubscribing build the same topic names from the build type and Settings,
 * so unsubscribing has to run while Settings still holds the offer model, that is, before
 * resetSettings nulls it. generateShareLink builds links on a host chosen by comparing the current
 * API URL.
 */
package ru.talsalor.other.util

import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.vk.api.sdk.VK

import io.jaldafen.android.Carrot
import io.jaldafen.android.core.main.CarrotSDK
import io.jaldafen.android.models.CarrotUserProperty
import io.jaldafen.android.models.UserProperty
import io.reactivex.rxjava3.core.Completable

import ru.talsalor.TalsalorApp
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.FeatureType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails

object UserUtils {

    fun initUser(settings: Settings, singleCorporateOfferDetails: SingleCorporateOfferDetails, resourcesRepository: ResourcesRepository) {
        // Offer id by build type: RETAIL always sends "1" and SINGLE_CORPORATE sends its offer id
        // as text. SAC takes the account user's offerId, then temporaryOfferId, then "". Any other
        // build type gets "". For example, a SAC user with no account user and a temporary offer
        // id of 7 ends up with "7".
        val offerId = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.RETAIL -> {
                "1"
            }

            TalsalorBuildType.SINGLE_CORPORATE -> {
                "${singleCorporateOfferDetails.offerId}"
            }

            TalsalorBuildType.SAC -> {
                "${settings.accountUser?.offerId ?: settings.temporaryOfferId ?: ""}"
            }

            else -> {
                ""
            }
        }
        val deviceId = settings.deviceId
        val email = settings.accountUser?.email ?: ""
        // Only SAC reads the title from the current offer model, falling back to "" when there is
        // none. Every other build type, RETAIL included, uses
        // singleCorporateOfferDetails.offerName.
        val offerName = if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC)
            settings.currentOfferModel?.applicationTitle ?: ""
        else
            singleCorporateOfferDetails.offerName
        val appId = "com.example.readerapp"
        val userId = settings.accountUser?.userId
        // This is a nullable Boolean. It is null when there is no toggle list or no entry for the
        // Carrot feature, and only an explicit true enables the Carrot block below.
        val featureList = settings.currentFeatureToggleList?.toggleList?.find { it.featureId == FeatureType.CARROT_ENABLED.featureId }?.enabled

        if (featureList == true) {

            Carrot.setup(
                TalsalorApp.instance,
                resourcesRepository.getString(R.string.carrot_api_key),
                resourcesRepository.getString(R.string.carrot_app_id),
            )

            Carrot.setDebug(true)

            // Carrot auth runs only when an account user id exists. Both callbacks are empty, so
            // the auth outcome has no effect here.
            userId?.let {
                Carrot.auth(it.toString(),
                    resourcesRepository.getString(R.string.carrot_auth_key), object : CarrotSDK.Callback<Boolean> {
                        override fun onFailure(throwable: Throwable) {}
                        override fun onResponse(response: Boolean) {}
                    })
            }

            Carrot.setNotificationIcon(R.mipmap.ic_launcher_main)

            Carrot.setUserProperty(CarrotUserProperty(CarrotUserProperty.Property.EMAIL, email))
            // Here offerId can be "" for build types that have no offer, as derived above.
            Carrot.setUserProperty(UserProperty("offerId", offerId))
        }

        val userName = settings.accountUser?.name ?: ""
        val userIsAnonym = userName.isBlank()
        // The value -1 marks "no account user" in the auth_type Crashlytics key.
        val authType = settings.accountUser?.authType ?: -1
        val isSingleApp = if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) "true" else "false"
        val pushToken = settings.firebaseRegistrationId
        val firebaseToken = FirebaseMessaging.getInstance().token
        // Crashlytics gets "-1" when no temporary offer id is stored, unlike offer_id, which falls
        // back to "".
        val temporaryOfferId = settings.temporaryOfferId ?: "-1"

        //Подписка на firebase topics
        subscribeToFirebaseTopics(singleCorporateOfferDetails, settings)

        // The Crashlytics user id is set to "" when no account user id exists. The custom keys
        // below are always written, with "" for missing text values.
        userId?.let {
            FirebaseCrashlytics.getInstance()
                .setUserId(userId.toString()) //Идентификатор пользователя
        } ?: FirebaseCrashlytics.getInstance().setUserId("")

        FirebaseCrashlytics.getInstance()
            .setCustomKey("email", email) //Email пользователя; "" - если не задан
        FirebaseCrashlytics.getInstance()
            .setCustomKey("name",
                userName) //Имя пользователя; "" - если не задано
        FirebaseCrashlytics.getInstance()
            .setCustomKey("device_id", deviceId) //Идентификатор устройства
        FirebaseCrashlytics.getInstance().setCustomKey("offer_id", offerId) //Идентификатор оффера
        FirebaseCrashlytics.getInstance().setCustomKey("package_name", appId) //BundleId
        FirebaseCrashlytics.getInstance().setCustomKey("offer_name", offerName) //Имя оффера
        FirebaseCrashlytics.getInstance().setCustomKey("auth_type", authType.toString()) //Тип авторизации
        FirebaseCrashlytics.getInstance()
            .setCustomKey("is_single_app", isSingleApp) //Является ли приложение единым
        FirebaseCrashlytics.getInstance()
            .setCustomKey("push_token", pushToken) //Push-токен пользователя
        FirebaseCrashlytics.getInstance()
            .setCustomKey("temporary_offer_id", temporaryOfferId) //Временный идентификатор оффера
    }

    //Разлогин из vk
    fun logoutVk() {
        // VK logout is attempted only when the SDK reports an active session.
        if (VK.isLoggedIn()) {
            VK.logout()
        }
    }

    //разлогин из facebook
    fun logoutFacebook() {
        val currentAccessToken = AccessToken.getCurrentAccessToken()
        // LoginManager is called only for a present, unexpired token. A missing or expired token
        // leaves the Facebook state untouched.
        if (currentAccessToken != null && !currentAccessToken.isExpired) {
            LoginManager.getInstance().logOut()
        }
    }

    //разлогин из google
    fun logoutGoogle(googleSignInClient: GoogleSignInClient? = null) {
        // With the default null client this does nothing, so callers that need Google sign-out
        // have to pass their client.
        googleSignInClient?.signOut()
    }

    //Сброс настроек
    fun resetSettings(settings: Settings) {
        //Обнуляем последнюю книгу и позицию воспроизведения
        settings.saveLastItemId(-1)
        // An id of -1 together with UNKNOWN means no last item, and a position of -1 means no
        // saved audio position.
        settings.saveLastItemType(ItemType.UNKNOWN)
        settings.saveAudioFilePosition(-1)
        //Обнуляем флаг первого запуска приложения
        settings.firstLaunch = true

        // Once these are cleared, a later initUser in a SAC build yields offerId "" (unless the
        // account user comes back). Topic code also no longer finds an offer suffix, which is why
        // unsubscribeFromFirebaseTopics belongs before this call.
        settings.accountUser = null
        settings.currentOfferModel = null
        settings.temporaryOfferId = null
        settings.tokenRefreshed = false
    }

    //Зачистка файлов
    fun clearUserFiles(settings: Settings) {
        // getExternalFilesDir(null) can return null when shared storage is unavailable, and then
        // nothing is deleted. Otherwise FileUtils.clearFolder handles the contents of the
        // app-specific directory.
        TalsalorApp.instance
            .getExternalFilesDir(null)?.let {
                if (it.exists()) {
                    FileUtils.clearFolder(it)
                }
            }
    }

    //Зачистка БД
    fun clearDatabases(itemDbRepository: ItemDbRepository): Completable {
        // The repository's Completable is returned unchanged, and the caller subscribes to it and
        // handles its errors.
        return itemDbRepository.clearAllDatabases()
    }

    //Подписка на firebase topics
    private fun subscribeToFirebaseTopics(singleCorporateOfferDetails: SingleCorporateOfferDetails, settings: Settings) {

        // Every topic is joined twice, plain and with "_android". A RETAIL test build joins
        // global, retail, debug and talsalor_retail, each with its "_android" pair: 8 topics.
        val localOfferName = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            // The RETAIL offer topic is a fixed name, while SINGLE_CORPORATE uses its numeric
            // offer id as the topic.
            TalsalorBuildType.RETAIL -> {
                "talsalor_retail"
            }

            TalsalorBuildType.SINGLE_CORPORATE -> {
                "${singleCorporateOfferDetails.offerId}"
            }

            // When SAC has no current offer model, the suffix is null and no offer topic is
            // joined.
            TalsalorBuildType.SAC -> {
                settings.currentOfferModel?.suffix
            }

            else -> {
                null
            }
        }

        val globalAppPushTopic = "global"

        // Every build joins the global pair first, whatever the build type and settings.
        FirebaseMessaging.getInstance().subscribeToTopic(globalAppPushTopic)
        FirebaseMessaging.getInstance().subscribeToTopic("${globalAppPushTopic}_android")

        val baseTopic = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.RETAIL -> {
                "retail"
            }

            TalsalorBuildType.SINGLE_CORPORATE -> {
                "single_corporate"
            }

            TalsalorBuildType.SAC -> {
                "sac"
            }

            else -> {
                // Unlisted build types fall back to the enum constant's name as the topic, so a
                // build type named X would join X and X_android.
                BuildConfig.TALSALOR_BUILD_TYPE.name
            }
        }

        FirebaseMessaging.getInstance().subscribeToTopic(baseTopic)
        FirebaseMessaging.getInstance().subscribeToTopic("${baseTopic}_android")

        // Debug topics follow the runtime isTestBuild flag, not the build type.
        if (settings.isTestBuild) {
            FirebaseMessaging.getInstance().subscribeToTopic("debug")
            FirebaseMessaging.getInstance().subscribeToTopic("debug_android")
        }

        // Only a non-null offer name adds the last pair. A SINGLE_CORPORATE offer id never yields
        // null here, because it is turned into text.
        localOfferName?.let {
            FirebaseMessaging.getInstance().subscribeToTopic(it)
            FirebaseMessaging.getInstance().subscribeToTopic("${it}_android")
        }
    }

    /**
     * Builds the same topic names as subscribeToFirebaseTopics and leaves each one. Any change to
     * either method's naming has to be made in both, or old subscriptions stay behind.
     */
    fun unsubscribeFromFirebaseTopics(singleCorporateOfferDetails: SingleCorporateOfferDetails, settings: Settings) {

        val localOfferName = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.RETAIL -> {
                "talsalor_retail"
            }

            TalsalorBuildType.SINGLE_CORPORATE -> {
                "${singleCorporateOfferDetails.offerId}"
            }

            TalsalorBuildType.SAC -> {
                // For SAC this reads the current offer model, so once it has been cleared, the
                // topic named after that suffix can no longer be found and left.
                settings.currentOfferModel?.suffix
            }

            else -> {
                null
            }
        }

        val globalAppPushTopic = "global"

        FirebaseMessaging.getInstance().unsubscribeFromTopic(globalAppPushTopic)
        FirebaseMessaging.getInstance().unsubscribeFromTopic("${globalAppPushTopic}_android")

        val baseTopic = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.RETAIL -> {
                "retail"
            }

            TalsalorBuildType.SINGLE_CORPORATE -> {
                "single_corporate"
            }

            TalsalorBuildType.SAC -> {
                "sac"
            }

            else -> {
                BuildConfig.TALSALOR_BUILD_TYPE.name
            }
        }

        FirebaseMessaging.getInstance().unsubscribeFromTopic(baseTopic)
        FirebaseMessaging.getInstance().unsubscribeFromTopic("${baseTopic}_android")

        if (settings.isTestBuild) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("debug")
            FirebaseMessaging.getInstance().unsubscribeFromTopic("debug_android")
        }

        localOfferName?.let {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(it)
            FirebaseMessaging.getInstance().unsubscribeFromTopic("${it}_android")
        }
    }

    /**
     * Генерация ссылки для шаринга
     */
    fun generateShareLink(contentId: Int? = null, settings: Settings, contentType: ContentType? = null): String {

        // This is an exact string match on the production API URL, so any other value, even the
        // same host without the trailing slash, selects the dev login host.
        val baseUrl = if (settings.currentUrl == "https://api.publisher.example/api/")
            "https://login.publisher.example/"
        else
            "https://login.dev.publisher.example/"

        // A non-null contentType always decides the result and returns straight from the function.
        // For instance, ITEMS_BY_CATEGORY with contentId 42 gives the base URL followed by
        // category/42, and content types not listed give "".
        contentType?.let {
            return when (it) {
                ContentType.NEW_BOOKS -> {
                    "${baseUrl}section/latest"
                }

                ContentType.MOST_READABLE_BOOKS -> {
                    "${baseUrl}section/popular"
                }

                ContentType.ITEMS_BY_CATEGORY -> {
                    "${baseUrl}category/${contentId}"
                }

                else -> {
                    ""
                }
            }
        } ?: contentId?.let {
            // This is reached only when contentType is null, and it links to a single item, e.g.
            // item/42.
            return "${baseUrl}item/${it}"
        }

        // With both contentType and contentId null, the result is an empty string.
        return ""

    }

}
