/*
 * Turns Branch link sessions into the app's first navigation for presenters that extend it. A
 * subclass starts a session with processApplinkOnActivityStart or processApplinkOnNewIntent.
 * Branch then calls branchListener, which reads the link parameters and either opens the linked
 * content at once (signed-in user or RETAIL build) or first logs in with the link token. Content
 * lookups run through the use cases; on success they hand the loaded model to a callback that
 * routes, and an empty result or an error falls back. Every path ends in routeToFirstScreen, whose
 * shared coldStart flag stops a second splash until a failed lookup resets it.
 */
package ru.talsalor.presentation.global

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.branch.referral.Branch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.ref.WeakReference
import moxy.MvpView
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.usecases.categories.interfaces.GetCategoryByIdUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.other.util.DebugUtil

open class AuthPresenter<V : MvpView>(
    val getItemsByIdsUseCase: GetItemsByIdsUseCase,
    val getCategoryByIdUseCase: GetCategoryByIdUseCase,
    val router: Router,
    val itemScreenRouter: ItemScreenRouter,
    private val authInteractor: AuthInteractor,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<V>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * Set to false by routeToFirstScreen when it navigates. While it is false, a call with no
     * target does nothing, and outside a signed-in or RETAIL session any call does nothing.
     * openCategory and openItem set it back to true on error so the fallback still navigates.
     */
    var coldStart = true

    /**
     * Shared by the start and new-intent sessions, so both kinds of link run the same routing.
     */
    private val branchListener = Branch.BranchReferralInitListener { referringParams, error ->
        if (error == null) {
            DebugUtil.printStackTrace("BranchSdk, onStart: referringParams: ${referringParams?.names()}")

            // A missing key or null params gives an empty string, so the checks below only test
            // for emptiness.
            val type = referringParams?.optString("type", "") ?: ""
            val token = referringParams?.optString("token", "") ?: ""
            val contentType = referringParams?.optString("content_type", "") ?: ""
            val contentId = referringParams?.optString("content_id", "") ?: ""
            val passwordRecoveryToken = referringParams?.optString("password_recovery_token", "") ?: ""
            val offerId = referringParams?.optString("offerId", "") ?: ""

            DebugUtil.printStackTrace("BranchSdk, onStart: offerId: $offerId")

            // Example: in a non-RETAIL build with no account user, type "entrance" goes to
            // loginWithDeeplink. With a signed-in user the same link opens the content directly,
            // and the token is ignored.
            if (type.isNotEmpty()) {
                if (settings.accountUser != null || BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
                    openContentWithDeeplink(contentType, contentId)
                } else {
                    loginWithDeeplink(token, offerId, type, passwordRecoveryToken, contentType, contentId)
                }
            } else {
                routeToFirstScreen()
            }

        } else {
            // A Branch error is handled like a link that carries no data.
            routeToFirstScreen()
            DebugUtil.printStackTrace("BranchSdk, onStart: ${error.message}")
        }
    }

    /**
     * The weak reference lets the call be skipped once the activity is gone. The intent data is
     * passed so Branch reads the link that launched the activity.
     */
    protected fun processApplinkOnActivityStart(activity: WeakReference<Activity>) {
        activity.get()?.let {
            Branch.sessionBuilder(it)
                .withCallback(branchListener)
                .withData(it.intent.data)
                .init()
        }
    }

    /**
     * A running activity that gets a new intent re-initialises the session with the same listener,
     * so a second link is routed the same way.
     */
    protected fun processApplinkOnNewIntent(activity: WeakReference<Activity>) {
        activity.get()?.let {
            Branch.sessionBuilder(it)
                .withCallback(branchListener)
                .reInit()
        }
    }

    /**
     * Авторизация по токену
     */
    private fun loginWithDeeplink(
        token: String,
        offerId: String,
        applinkType: String,
        passwordRecoveryToken: String,
        contentType: String,
        contentId: String
    ) {
        // The login runs on the io scheduler and its result is handled on the main thread, because
        // every branch navigates.
        authInteractor.loginWithDeeplink(token, offerId, applinkType, passwordRecoveryToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.isSuccess()) {
                    // The server answer is read from a string map. Only a "logged_in" value of
                    // exactly "true" continues, and "app_link_type" then picks the route. For
                    // "entrance" the content is opened just as it is for a signed-in user.
                    if (result.additionalHashMap["logged_in"] == "true") {
                        when (result.additionalHashMap["app_link_type"]) {
                            "entrance" ->
                                openContentWithDeeplink(contentType, contentId)

                            "password_restore" -> {
                                val recoveryToken = result.additionalHashMap["password_recovery_token"]

                                if (recoveryToken != null) {
                                    // The restore screen gets the recovery token from the login
                                    // response, not the one that came in the link.
                                    routeToFirstScreen(Screens.RestoreOrChangePassword(false, recoveryToken))
                                } else {
                                    routeToFirstScreen()
                                    DebugUtil.printStackTrace("Не пришёл recoveryToken")
                                }
                            }
                            else -> {
                                routeToFirstScreen()
                                DebugUtil.printStackTrace("Не пришло поле type для определения типа ссылки")
                            }
                        }
                    } else {
                        routeToFirstScreen()
                    }
                } else {
                    routeToFirstScreen()
                    DebugUtil.printStackTrace("Не удалось залогиниться через диплинк")
                }
            }, { error ->
                DebugUtil.printStackTrace(error)
                routeToFirstScreen()
            })
            .connect()
    }

    /**
     * Переход на экран контента по диплинку
     */
    private fun openContentWithDeeplink(
        contentType: String,
        contentId: String
    ) {
        // Example: "section" with "latest" opens the new-books list with category id -1. "book"
        // with "42" loads item 42 and then shows its card. "book" with "abc" falls back to the
        // first screen.
        if (contentType.isNotEmpty() && contentId.isNotEmpty()) {
            if (contentType == "section") {
                // Section ids are names rather than numbers, so they are matched before the digit
                // check.
                when (contentId) {
                    "popular" -> {
                        routeToFirstScreen(
                            Screens.ItemsList(
                                -1, if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL)
                                    ContentType.BESTSELLERS_BOOKS // Во флаворе retail — лидеры продаж
                                else
                                    ContentType.MOST_READABLE_BOOKS, // В остальных флаворах — самые читаемые книги
                                categoryName = if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL)
                                    resourcesRepository.getString(R.string.vitrina_1_bestsellers)
                                else
                                    resourcesRepository.getString(R.string.vitrina_1_popular)

                            )
                        )
                        return
                    }
                    "latest" -> {
                        routeToFirstScreen(
                            Screens.ItemsList(
                                -1, ContentType.NEW_BOOKS,
                                categoryName = resourcesRepository.getString(R.string.vitrina_1_latest)
                            )
                        )
                        return
                    }
                    else -> {
                        routeToFirstScreen()
                        return
                    }
                }
            } else if (TextUtils.isDigitsOnly(contentId)) {
                when (contentType) {
                    "category" -> {
                        // Routing waits for the category lookup, and the list title comes from the
                        // loaded model's name.
                        openCategory(contentId.toInt()) {
                            routeToFirstScreen(
                                Screens.ItemsList(
                                    contentId.toInt(),
                                    ContentType.ITEMS_BY_CATEGORY, categoryName = it.name
                                )
                            )
                        }
                        return
                    }
                    "book", "audiobook", "document", "video", "hybrid", "course" -> {
                        openItem(contentId.toInt()) {
                            // The card is passed as an action rather than as a screen because it
                            // needs the loaded item's type and subtype. routeToFirstScreen decides
                            // whether the main screen or the splash receives it.
                            routeToFirstScreen(additionalAction = {
                                itemScreenRouter.showItemCard(
                                    router, contentId.toInt(), it.type,
                                    it.subType, true
                                )
                            })
                        }
                    }
                    else -> {
                        routeToFirstScreen()
                        return
                    }
                }
                return
            } else {
                routeToFirstScreen()
                return
            }
        } else {
            routeToFirstScreen()
            return
        }
    }

    /**
     * The empty button handler means tapping it only dismisses the dialog. The lookups show this
     * dialog when nothing is found.
     */
    protected fun showNoContentDialog(context: Context) {
        MaterialAlertDialogBuilder(context)
            .setMessage(resourcesRepository.getString(R.string.alert_no_content))
            .setPositiveButton(resourcesRepository.getString(R.string.alert_no_content_close)) { _, _ -> }
            .show()
    }

    /**
     * With a logged-in user or a RETAIL build, a target always navigates, while no target
     * navigates only on cold start. Otherwise the splash opens only on cold start, and only
     * additionalAction is passed to it. On cold start without a target the splash screen comes
     * first and goes on to the main or the login screen.
     */
    protected fun routeToFirstScreen(
        additionalScreen: FragmentScreen? = null,
        additionalActionContext: ((Context?) -> Unit)? = null,
        additionalAction: (() -> Unit)? = null
    ) {
        if (settings.accountUser != null || BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL) {
            // Example: signed in with coldStart true and no target, the splash opens and a
            // repeated call does nothing. With any target, the main screen becomes root even on a
            // warm start.
            if (additionalScreen != null || additionalAction != null || additionalActionContext != null) {
                coldStart = false
                goToMainScreen(additionalScreen, additionalAction, additionalActionContext)
            } else {
                if (coldStart) {
                    coldStart = false
                    goToSplashScreen()
                }
            }
        } else {
            // Here additionalScreen and additionalActionContext are dropped.
            if (coldStart) {
                coldStart = false
                goToSplashScreen(additionalAction)
            }
        }
    }

    private fun goToSplashScreen(additionalAction: (() -> Unit)? = null) {
        router.navigateTo(Screens.Splash(additionalAction))
    }

    private fun goToMainScreen(
        additionalScreen: FragmentScreen? = null,
        additionalAction: (() -> Unit)? = null,
        additionalActionContext: ((Context?) -> Unit)? = null
    ) {
        // newRootChain clears the back stack and puts the target above MainScreen, so Back returns
        // to the main screen. Without a screen, the actions are handed to MainScreen instead.
        if (additionalScreen != null) {
            router.newRootChain(
                Screens.MainScreen(),
                additionalScreen
            )
        } else {
            router.newRootScreen(Screens.MainScreen(additionalAction, additionalActionContext))
        }
    }

    private fun goToLoginScreen(additionalAction: (() -> Unit)? = null) {
        router.newRootScreen(Screens.Login(additionalAction = additionalAction))
    }

    protected fun openCategory(
        categoryId: Int,
        onSuccess: (model: CategoryModel) -> Unit
    ) {
        // first(listOf()) takes only the first emission, or an empty list if the stream completes
        // without one, so exactly one result is handled.
        getCategoryByIdUseCase.execute(categoryId, SourceType.NET_AND_DB)
            .first(listOf())
            .subscribe({ categories ->
                if (categories.isNotEmpty()) {
                    onSuccess(categories.first())
                } else {
                    // When nothing is found, the route carries a context action that shows the
                    // no-content dialog. It shows nothing if the context is null, and the action
                    // is dropped in a session that is neither signed in nor RETAIL.
                    routeToFirstScreen(
                        additionalActionContext = {
                        if (it != null) {
                            showNoContentDialog(it)
                        }
                        }
                    )
                }
            }, { error ->
                DebugUtil.printStackTrace(error)
                // Resetting coldStart lets the fallback navigate even after an earlier route set
                // the flag to false.
                coldStart = true
                routeToFirstScreen()
            })
            .connect()
    }

    /**
     * This works like openCategory, but loads a single item by id.
     */
    protected fun openItem(itemId: Int, onSuccess: (model: ItemViewModel) -> Unit) {
        getItemsByIdsUseCase.execute(listOf(itemId), SourceType.NET_AND_DB)
            .first(listOf())
            .subscribe({ items ->
                if (items.isNotEmpty()) {
                    onSuccess(items.first())
                } else {
                    routeToFirstScreen(
                        additionalActionContext = {
                            if (it != null) {
                                showNoContentDialog(it)
                            }
                        }
                    )
                }
            }, { error ->
                DebugUtil.printStackTrace(error)
                coldStart = true
                routeToFirstScreen()
            })
            .connect()
    }
}
