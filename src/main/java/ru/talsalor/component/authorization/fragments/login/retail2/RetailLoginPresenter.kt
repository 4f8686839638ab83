/*
 * Runs the login screen: email and password login, VK, Facebook and Google sign-in, purchase
 * restoring, and navigation to registration, recovery, support, FAQ and legal pages. Every social
 * path ends in startLoginAccountWithServiceTask, which builds a JSON claim set, turns it into a
 * payload with JwtsUtils and sends it to the auth interactor. Both login paths show progress while
 * the request runs. Only a successful result whose additionalString is "logged_in" opens the main
 * screen. Each Rx subscription is passed to connect.
 */
package ru.talsalor.component.authorization.fragments.login.retail2

import com.github.terrakok.cicerone.Router
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import moxy.InjectViewState
import org.json.JSONObject
import ru.talsalor.TalsalorApp
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.component.authorization.fragments.registration.RegisterType
import ru.talsalor.data.model.net.VKUsersRequest
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.JwtsUtils
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class RetailLoginPresenter(private val withPreLogout: Boolean,
                           private val router: Router,
                           private val authInteractor: AuthInteractor,
                           private val billingInteractor: BillingInteractor,
                           val debugUtil: DebugUtil,
                           resourcesRepository: ResourcesRepository,
                           analyticsInteractor: AnalyticsInteractor,
                           settings: Settings
) : BasePresenter<RetailLoginView>(resourcesRepository, analyticsInteractor, settings) {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (withPreLogout) {
            // The logout result and its errors are both ignored; this only runs when the presenter
            // was created with withPreLogout.
            val disposable = authInteractor.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {})
                .also {
                    connect(it)
                }
            // The message is shown at once, without waiting for the logout request to finish.
            viewState.showMessage(resourcesRepository.getString(R.string.error_user_deauthorized))
        }
    }

    fun loginUser(email: String, password: String) {
        val disposable = authInteractor.loginWithPassword(email, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Progress is turned on at subscription and turned off by doOnEvent on either
                // success or error, so the spinner clears even though the error consumer is empty.
                viewState.showProgress(true)
            }
            .doOnEvent { _, _ ->
                viewState.showProgress(false)
            }
            .subscribe({ result ->
                when {
                    // A success result with any other additionalString shows a fixed generic
                    // message. An error result shows its user-friendly text. A result that is
                    // neither shows nothing.
                    result.isSuccess() -> {
                        when (result.additionalString) {
                            "logged_in" -> goToMainScreen()
                            else -> viewState.showMessage("Ошибка входа")
                        }
                    }
                    result.isError() -> viewState.showMessage(result.getUserFriendlyMessage(resourcesRepository))
                }
            }, {

            })
        connect(disposable)
    }

    /*
    Events
    ========
     */

    fun goToRegistrationScreen() {
        // The analytics event is subscribed to and left to run on its own; navigation happens
        // immediately without waiting for it.
        val disposable = analyticsInteractor.onRegistrationButtonTappedAtLoginScreen().subscribe()
        connect(disposable)
        router.navigateTo(Screens.RegistrationEnterEmail(RegisterType.BY_EMAIL))
    }

    fun goToAuthorizationRecoveryEnterEmailScreen() {
        val disposable = analyticsInteractor.onForgotPasswordTapped().subscribe()
        connect(disposable)
        router.navigateTo(Screens.RecoveryEnterEmail())
    }

    fun onHelpButtonClicked() {
        sendEmailToSupport()
    }

    fun onActivityNotFound() {
        viewState.showMessage(resourcesRepository.getString(R.string.error_apps_not_found))
        // The FAQ opens in the internal browser using the "opened" variant of the FAQ address
        // string rather than the default one.
        openFaqInBrowser(true)
    }

    fun onPrivacyLinkClick() {
        router.navigateTo(Screens.ExternalBrowser("https://ebook.bookstore.example/privacy-policy/android"))
    }

    fun onPoaLinkClick() {
        router.navigateTo(Screens.ExternalBrowser("https://ebook.bookstore.example/#agreement"))
    }

    fun onBackPressed() {
        router.exit()
    }

    /*
    Purchases Restoring
     */

    fun restorePurchases() {
        // Progress is hidden only inside the success callback given to restorePurchases. The
        // message text comes from the TalsalorApp instance rather than from resourcesRepository.
        viewState.showProgress(true)
        billingInteractor.restorePurchases(disposableManager, {
            viewState.showMessage(TalsalorApp.getInstance().getString(R.string.purchases_restore_success_message))
            viewState.showProgress(false)
        })
    }

    /*
    VK Login
     */

    fun onVkLoginSuccess(token: VKAccessToken) {
        // VK.executeSync blocks, so the request runs on Schedulers.single() and the user list is
        // delivered on the main thread.
        val disposable = Single.fromCallable {
            VK.executeSync(VKUsersRequest(accessToken = token.accessToken))
        }.subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ usersList ->
                if (usersList.isNotEmpty()) {
                    // Only the first returned user is used. An empty list just hides progress, and
                    // no login is attempted.
                    val user = usersList.first()
                    startLoginAccountWithServiceTask(
                        "vk",
                        token.userId.toString(),
                        "${user.firstName} ${user.lastName}",
                        token.email ?: "${token.userId}@vk.com",
                        null,
                        user.photo_max,
                        when (user.sex) {
                            // VK sex code 1 maps to "female" and 2 to "male". Any other code gives
                            // null, so no gender key is added to the payload.
                            1 -> "female"
                            2 -> "male"
                            else -> null
                        }
                    )
                } else {
                    viewState.showProgress(false)
                }
            }, {
                viewState.showProgress(false)
                DebugUtil.printStackTrace(it)
            })
        connect(disposable)
    }

    /*
    Facebook Login
     */

    fun onFacebookLoginSuccess(result: JSONObject?, userId: String?, pictureUrl: String) {
        // With a null result, the name, email and gender are all null. Without an "email" key, the
        // email falls back to the "id" value plus "@facebook.com".
        startLoginAccountWithServiceTask(
            "facebook",
            userId,
            result?.optString("name"),
            result?.optString("email", result.optString("id") + "@facebook.com"),
            null,
            pictureUrl,
            result?.optString("gender")
        )
    }

    /*
    Google Login
     */

    fun onGoogleLoginSuccess(serviceName: String, serviceId: String?, name: String?, email: String?, password: String?, iconUrl: String?,  gender: String?) {
        startLoginAccountWithServiceTask(serviceName, serviceId, name, email, password, iconUrl, gender)
    }

    /**
     * Builds the claims for the social login payload. The service, service_id and email are always
     * put. A password is put only for the "republique" service. Name, gender and avatar are added
     * only when they are non-null.
     */
    private fun startLoginAccountWithServiceTask(serviceName: String, serviceId: String?, name: String?, email: String?, password: String?, iconUrl: String?,  gender: String?) {
        val obj = JSONObject()
        obj.put("service", serviceName)
        obj.put("service_id", serviceId)
        obj.put("email", email)
        if (serviceName == "republique") {
            obj.put("password", password)
        }
        if (name != null) {
            obj.put("name", name)
        }
        if (gender != null) {
            obj.put("gender", gender)
        }
        if (iconUrl != null) {
            obj.put("avatar", iconUrl)
        }
        // payload expires one day from now (seconds)
        obj.put("exp", "${System.currentTimeMillis() / 1000 + 86400}")
        val payload = JwtsUtils.generatePayload(obj)

        // The icon URL is sent both inside the payload as "avatar" and as a separate argument.
        val disposable = authInteractor.loginWithSocialAccountPayload(payload, serviceName, iconUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                viewState.showProgress(true)
            }
            .doOnEvent { _, _ ->
                viewState.showProgress(false)
            }
            .subscribe({ result ->
                when {
                    result.isSuccess() -> {
                        when {
                            // This uses the same outcome rules as loginUser.
                            result.additionalString == "logged_in" -> goToMainScreen()
                            else -> viewState.showMessage("Ошибка входа")
                        }
                    }
                    result.isError() ->
                        viewState.showMessage(result.getUserFriendlyMessage(resourcesRepository))
                }
            }, {

            }
            )
        connect(disposable)
    }

    /*
    Helpers
    ========
     */

    private fun goToMainScreen() {
        // newRootScreen replaces the whole back stack, so pressing back after login does not
        // return to this screen.
        router.newRootScreen(Screens.MainScreen())
    }

    private fun sendEmailToSupport() {
        // The support address, subject and letter template are passed to the view, with null as
        // the last argument.
        viewState.sendEmailToSupport(
            resourcesRepository.getString(R.string.support_email),
            resourcesRepository.getString(R.string.support_default_subject),
            settings.supportLetterTemplate,
            null
        )
    }

    private fun openFaqInBrowser(afterActivityNotFound: Boolean = false) {
        // The flag only chooses which FAQ address string is opened.
        val s = if (afterActivityNotFound) {
            resourcesRepository.getString(R.string.support_faq_opened)
        } else {
            resourcesRepository.getString(R.string.support_faq)
        }

        router.navigateTo(
            Screens.InternalBrowser(
                s
            )
        )
    }

}
