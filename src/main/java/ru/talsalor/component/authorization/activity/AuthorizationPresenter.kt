/*
 * Routes an activity to its first screen or to content named by an intent, and drives a status-bar
 * alert from network state. On the first view attach it subscribes to connectivity. Each attach
 * registers the presenter with the process lifecycle and sets branchLinkHandlingEnabled from the
 * build type, which onActivityStart and onNewIntent read later. onNewIntent parses the content
 * extras and loads the item or category through inherited helpers. It then navigates directly, or
 * through routeToFirstScreen on a cold start or for a user without an account outside RETAIL
 * builds. In SAC builds, moving the app to the background applies the stored application icon id.
 */
package ru.talsalor.component.authorization.activity

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.lang.ref.WeakReference

import moxy.InjectViewState

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.Screens
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.usecases.appicon.interfaces.ChangeAppIconUseCase
import ru.talsalor.domain.usecases.categories.interfaces.GetCategoryByIdUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.presentation.global.AuthPresenter

@InjectViewState
class AuthorizationPresenter(
    getItemsByIdsUseCase: GetItemsByIdsUseCase,
    getCategoryByIdUseCase: GetCategoryByIdUseCase,
    private val changeAppIconUseCase: ChangeAppIconUseCase,
    private val networkStateReceiver: NetworkStateReceiver,
    router: Router,
    itemScreenRouter: ItemScreenRouter,
    authInteractor: AuthInteractor,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings,
) : AuthPresenter<AuthorizationView>(
    getItemsByIdsUseCase,
    getCategoryByIdUseCase,
    router,
    itemScreenRouter,
    authInteractor,
    resourcesRepository,
    analyticsInteractor,
    settings,

    ), LifecycleObserver {

    /**
     * Set on every attachView from the build type and false until the first attach, so an
     * onActivityStart before any attach routes to the first screen instead of processing an
     * applink.
     */
    private var branchLinkHandlingEnabled: Boolean = false

    /**
     * Shows the status bar alert while there is no internet connection
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Each emitted connectivity value drives the alert: false shows it and true hides it, and
        // both go through the view state so they reach the view even if it attaches later.
        val getInternetStateDisposable = networkStateReceiver.observeInternetConnection()
            .subscribe(
                {
                    if (!it) viewState.showStatusBarAlert()
                    else viewState.hideStatusBarAlert()
                },
                {})
        connect(getInternetStateDisposable)
    }

    override fun attachView(view: AuthorizationView?) {
        super.attachView(view)

        // Registering with the process lifecycle delivers ON_STOP to onMoveToBackground; the
        // observer is removed only in onDestroy, not on detach.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        branchLinkHandlingEnabled = BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC
        // This command is one-shot, so it runs once for this attach and is not replayed on later
        // attaches.
        viewState.updateStatusBarAlert()
    }

    override fun detachView(view: AuthorizationView?) {
        super.detachView(view)
        // super has already detached the view, so unless another view is still attached this hide
        // is only queued in the view state and applied on the next attach.
        viewState.hideStatusBarAlert()
    }

    override fun onDestroy() {
        // Balances the addObserver made in attachView so lifecycle events stop reaching this
        // presenter once it is destroyed.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        super.onDestroy()
    }

    /**
     * ProcessLifecycleOwner sends ON_STOP when the app as a whole leaves the foreground, not when
     * a single activity stops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        if (BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.SAC) {
            // Errors are turned into completion so the argument-less subscribe never reports an
            // unhandled error; the subscription is not kept.
            changeAppIconUseCase.execute(settings.newApplicationIconId)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorComplete()
                .subscribe()
        }
    }

    /**
     * Here is the logic for opening the screen when the activity starts
     */
    fun onActivityStart(
        activity: WeakReference<Activity>,
        currentFragmentTag: String?,
    ) {
        if (branchLinkHandlingEnabled) {
            processApplinkOnActivityStart(activity)
        } else routeToFirstScreen()
    }

    fun onActivityResume(activity: WeakReference<Activity>, currentFragmentTag: String?) {
    }

    /**
     * Here is the logic for opening the screen described by the intent extras
     */
    fun onNewIntent(activity: WeakReference<Activity>, intent: Intent) {
        // A missing or non-numeric extra becomes -1, e.g. "42" gives 42 while "abc" or no extra
        // gives -1, and the branches below treat -1 as no id.
        val contentId = intent.getStringExtra("content_id")?.toIntOrNull() ?: -1
        val contentType = intent.getStringExtra("content_type") ?: ""
        val contentUrl = intent.getStringExtra("content_url") ?: ""

        // True only when no account user is stored and the build is not RETAIL; in RETAIL builds
        // it is always false.
        val isUserNotAuthorized =
            settings.getAccountUser() == null && BuildConfig.TALSALOR_BUILD_TYPE != TalsalorBuildType.RETAIL

        // A content type not listed here changes no navigation but still falls through to the
        // applink step at the end.
        when (contentType) {
            // AUDIO and DOCUMENT are matched by value2 while the others are matched by value, so
            // each type is recognised only in the spelling listed here.
            ItemType.BOOK.value,
            ItemType.HYBRID.value,
            ItemType.AUDIO.value2,
            ItemType.VIDEO.value,
            ItemType.COURSE.value,
            ItemType.DOCUMENT.value2 -> {
                // Returning here also skips the applink step at the end of the method.
                if (contentId == -1) return
                openItem(contentId) { item ->
                    val contentItemType = ItemType.getEnumFromString(contentType)
                    // On a cold start or for a user without an account, coldStart is set and the
                    // card opening is passed as a block to routeToFirstScreen; otherwise the card
                    // opens over the current navigation.
                    if (coldStart || isUserNotAuthorized) {
                        coldStart = true
                        routeToFirstScreen {
                            itemScreenRouter.showItemCard(
                                router,
                                contentId,
                                contentItemType,
                                fromPush = true,
                                itemModel = item,
                            )
                        }
                    } else {
                        itemScreenRouter.showItemCard(
                            router,
                            contentId,
                            contentItemType,
                            fromPush = true,
                            itemModel = item,
                        )
                    }
                }
            }
            "category" -> {
                // Same -1 guard as for items, and it likewise skips the applink step.
                if (contentId == -1) return
                openCategory(contentId) { category ->
                    if (coldStart || isUserNotAuthorized) {
                        coldStart = true
                        routeToFirstScreen {
                            itemScreenRouter.openListByType(
                                router,
                                contentId,
                                ContentType.ITEMS_BY_CATEGORY,
                                "",
                                category.name
                            )
                        }
                    } else {
                        itemScreenRouter.openListByType(
                            router,
                            contentId,
                            ContentType.ITEMS_BY_CATEGORY,
                            "",
                            category.name
                        )
                    }
                }
            }
            "url" -> {
                // An empty or missing url ends the method here, before the applink step.
                if (contentUrl.isEmpty()) return
                if (coldStart || isUserNotAuthorized) {
                    coldStart = true
                    routeToFirstScreen {
                        router.navigateTo(Screens.ExternalBrowser(contentUrl))
                    }
                } else {
                    router.navigateTo(Screens.ExternalBrowser(contentUrl))
                }
            }
        }

        // Runs after any content handling, and only when the flag set in attachView is on.
        if (branchLinkHandlingEnabled) {
            processApplinkOnNewIntent(activity)
        }
    }
}
