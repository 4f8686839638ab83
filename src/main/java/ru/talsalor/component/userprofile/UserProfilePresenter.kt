/*
 * Drives the user profile screen: view events come in as public handlers, and results go back out
 * as commands on viewState or as Cicerone router navigation. On first attach, the screen is filled
 * from the current settings account and offer model. Avatar upload, logout and promo redemption
 * run on the io scheduler and switch to the main thread before touching viewState, and each
 * subscription is handed to connect(). The build type decides where logout leads and which legal
 * pages open.
 */
package ru.talsalor.component.userprofile

import android.graphics.Bitmap

import androidx.appcompat.app.AppCompatDelegate

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import moxy.InjectViewState

import ru.talsalor.TalsalorApp
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.data.model.domain.AccountUser
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.interactors.interfaces.UpdateAccountInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.repository.interfaces.net.UserNetRepository
import ru.talsalor.domain.usecases.items.interfaces.GetGiftUseCase
import ru.talsalor.domain.usecases.token.interfaces.RegisterPushTokenUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.SupportClick
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.drawing.AvatarUtils
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BasePresenter

/**
 * Only some constructor parameters are private vals here; settings, resourcesRepository and
 * analyticsInteractor go to BasePresenter, and the methods below reach them through the base
 * class.
 */
@InjectViewState
class UserProfilePresenter(
    private val userNetRepository: UserNetRepository,
    private val updateAccountInteractor: UpdateAccountInteractor,
    offerDetails: SingleCorporateOfferDetails,
    private val getGiftUseCase: GetGiftUseCase,
    private val networkStateReceiver: NetworkStateReceiver,
    private val authInteractor: AuthInteractor,
    private val billingInteractor: BillingInteractor,
    private val registerPushTokenUseCase: RegisterPushTokenUseCase,
    private val router: Router,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings,
) : BasePresenter<UserProfileView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * Both values are read once when the presenter is built and are not refreshed afterwards;
     * userEmail becomes an empty string when there is no account user.
     */
    val socialGoogleEnabled = offerDetails.socialGoogleEnabled
    val userEmail = settings.accountUser?.email ?: ""

    /**
     * The toolbar title is left empty, the screen is populated from settings, and then the current
     * avatar is shown.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initToolbar("")
        initScreen()
        showUserIcon()
    }

    //region **************************** Interaction ****************************
    fun onBackPressed() {
        router.exit()
    }

    fun onChangePasswordButtonClick() {
        goToChangePassword()
    }

    fun onHelpButtonClick() {
        // The analytics call is subscribed on its own, so the support email opens without waiting
        // for it.
        analyticsInteractor.onSupportClick(SupportClick.FROM_PROFILE).subscribe().connect()
        sendEmailToSupport()
    }

    fun onFaqButtonClick() {
        openFaqInBrowser()
    }

    fun onLogoutButtonClick() {
        viewState.showConfirmLogoutDialog(accentColor)
    }

    fun onConfirmLogoutButtonClick() {
        logout()
    }

    fun onPromoButtonClick() {
        showEnterPromoWindow()
    }

    fun onGamesButtonClick() {}

    fun restorePurchases() {
        viewState.showProgress(true)
        // Progress is turned off only inside this callback, so it stays visible until
        // restorePurchases invokes it.
        billingInteractor.restorePurchases(disposableManager) {
            viewState.showMessage(
                TalsalorApp.instance.getString(R.string.purchases_restore_success_message)
            )
            viewState.showProgress(false)
        }
    }

    /**
     * The bitmap is first written to saveDestination, and then the file from
     * AccountUser.getUserIconFile() is uploaded. Upload errors become false through
     * onErrorReturnItem, so both outcomes reach the success lambda.
     */
    fun onAvatarBitmapLoaded(bitmap: Bitmap, saveDestination: File) {
        AvatarUtils.saveAvatarBitmapToFile(bitmap, saveDestination)
        userNetRepository.changeAvatar(AccountUser.getUserIconFile())
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(false)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success ->
                if (success) {
                    // The local avatar file is deleted and the icon redrawn only after the profile
                    // update finishes, so showUserIcon reads the refreshed iconUrl from settings.
                    updateAccountInteractor.execute(UpdateAccountInteractor.UpdateType.UPDATE_PROFILE) {
                        AvatarUtils.deleteAvatarFile()
                        showUserIcon()
                    }
                } else {
                    // If the upload fails, the temporary file is still removed and the previously
                    // stored icon is shown again.
                    AvatarUtils.deleteAvatarFile()
                    showUserIcon()
                }
            }, {
                DebugUtil.printStackTrace(it)
            })
            .connect()
    }

    /**
     * Shows an error message, then opens the FAQ using the alternate support_faq_opened address
     * instead of support_faq.
     */
    fun onActivityNotFound() {
        viewState.showMessage(
            resourcesRepository.getString(R.string.error_apps_not_found)
        )
        openFaqInBrowser(afterActivityNotFound = true)
    }
    //endregion

    //region **************************** Action ****************************
    fun onSupportEmailClick() {
        viewState.shareText(resourcesRepository.getString(R.string.support_email))
    }

    /**
     * There are three cases: no build type gives the default B2B policy page, RETAIL gives the
     * retail policy page, and any other type replaces the offer_prefix host label with the current
     * offer suffix. For example, suffix "acme" turns offer_prefix into acme, and "publisher" is
     * used when there is no offer model.
     */
    fun onPrivacyButtonClick() {
        var privacyUrl =
            if (BuildConfig.TALSALOR_BUILD_TYPE == null) {
                "https://publisher.books.example/#policyB2B"
            } else {
                when (BuildConfig.TALSALOR_BUILD_TYPE) {
                    TalsalorBuildType.RETAIL -> {
                        "https://ebook.books.example/privacy-policy/android"
                    }
                    else -> {
                        "https://offer_prefix.books.example/#policyB2B"
                            .replace(
                                "offer_prefix",
                                settings.currentOfferModel?.suffix ?: "publisher",
                            )
                    }
                }
            }
        router.navigateTo(Screens.ExternalBrowser(privacyUrl))
    }

    fun onUserAgreementButtonClick() {
        // This follows the same three-way choice as the privacy link, except that null is matched
        // as an explicit when branch here.
        var agreementUrl = when (BuildConfig.TALSALOR_BUILD_TYPE) {
            TalsalorBuildType.RETAIL -> {
                "https://ebook.books.example/#agreement"
            }
            null -> {
                "https://publisher.books.example/#agreementB2B"
            }
            else -> {
                "https://offer_prefix.books.example/#agreementB2B".replace(
                    "offer_prefix",
                    settings.currentOfferModel?.suffix ?: "publisher",
                )
            }
        }
        router.navigateTo(Screens.ExternalBrowser(agreementUrl))
    }

    /**
     * The variant is stored in settings and also applied at once, so it must be a value
     * AppCompatDelegate.setDefaultNightMode accepts.
     */
    fun onThemeClick(themeVariant: Int) {
        settings.currentThemeVariant = themeVariant
        AppCompatDelegate.setDefaultNightMode(themeVariant)
    }

    /**
     * For RETAIL, the stack is replaced with the main screen. For every other build type,
     * including null, a new root chain starts at Login.
     */
    private fun afterLogoutAction(presenter: UserProfilePresenter) {
        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
            presenter.goToMainScreen()
        } else {
            presenter.goToLoginScreen()
        }
    }

    /**
     * Success and error both run afterLogoutAction, so the user leaves the profile even when the
     * logout call fails; the error is only printed.
     */
    private fun logout() {
        authInteractor.logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    afterLogoutAction(this)
                },
                {
                    DebugUtil.printStackTrace(it)
                    afterLogoutAction(this)
                }
            )
            .connect()
    }

    /**
     * onPromoSend is passed as the callback that receives the code typed into the promo window.
     */
    private fun showEnterPromoWindow() {
        viewState.showEnterPromoWindow(
            networkStateReceiver, this::onPromoSend, settings, accentColor
        )
    }

    /**
     * The last argument is a label such as "Title 1.2 (34)". With no offer model, the string
     * template inserts "null" for the title.
     */
    private fun initScreen() {
        viewState.initScreen(
            settings.currentOfferModel?.applicationTitle,
            settings.currentOfferModel?.applicationIconUrl,
            settings.accountUser?.name,
            settings.accountUser?.email,
            primaryColor,
            accentColor,
            settings.accountUser?.authType,
            settings.isTestBuild,
            "${settings.currentOfferModel?.applicationTitle} ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
        )
    }

    /**
     * Falls back to an empty string when there is no account user or it has no iconUrl.
     */
    internal fun showUserIcon() {
        val iconUrl = settings.accountUser?.iconUrl ?: ""
        viewState.showUserIcon(iconUrl)
    }

    //endregion

    //region **************************** Promo ****************************
    private fun onPromoSend(promo: String) {
        getGiftUseCase.execute(promo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Gift names are joined with ", ", so items A, B, C show as "A, B, C" and a
                    // single item shows just its name. An empty result counts as a failed promo.
                    if (it.isNotEmpty()) {
                        val items = it.map { item -> item.name }
                            .reduceOrNull { acc, itemName -> "$acc, $itemName" } ?: ""
                        viewState.showPromoSuccess(items)
                    } else {
                        viewState.showPromoError()
                    }
                },
                {
                    // Any error from the use case is logged and reported to the view as the same
                    // promo error as an empty result.
                    DebugUtil.printStackTrace(it)
                    viewState.showPromoError()
                }
            )
            .connect()
    }
    //endregion

    //region **************************** Navigation ****************************
    private fun goToChangePassword() {
        router.navigateTo(Screens.RestoreOrChangePassword(true))
    }

    private fun goToLoginScreen() {
        router.newRootChain(Screens.Login())
    }

    private fun goToMainScreen() {
        router.newRootScreen(Screens.MainScreen())
    }
    //endregion

    //region **************************** Internal ****************************
    private fun sendEmailToSupport() {
        // Sends the support address, the default subject and the letter template from settings;
        // the last argument is passed as null.
        viewState.sendEmailToSupport(
            resourcesRepository.getString(R.string.support_email),
            resourcesRepository.getString(R.string.support_default_subject),
            settings.supportLetterTemplate,
            null,
        )
    }

    /**
     * afterActivityNotFound is true only when called from onActivityNotFound; the FAQ button uses
     * the default false.
     */
    private fun openFaqInBrowser(afterActivityNotFound: Boolean = false) {
        val url = if (afterActivityNotFound) {
            resourcesRepository.getString(R.string.support_faq_opened)
        } else {
            resourcesRepository.getString(R.string.support_faq)
        }
        router.navigateTo(Screens.InternalBrowser(url))
    }
    //endregion
}
