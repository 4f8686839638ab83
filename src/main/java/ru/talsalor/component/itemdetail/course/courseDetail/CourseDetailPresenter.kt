/*
 * Drives the course detail screen: it loads one course item and renders it, pushes video progress
 * to the view, sends analytics events, and starts playback navigation. The item comes from the
 * model passed in if there is one, or else from the use case by id, which reads network and
 * database when online and the database alone when offline. itemModel is shared state that
 * initScreen overwrites, while courseInteractor.progress decides both which progress is shown and
 * whether playback may navigate. initScreen runs on the first attach, and progress restoration
 * runs again on every attach and after each successful load.
 */
package ru.talsalor.component.itemdetail.course.courseDetail

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import moxy.InjectViewState

import ru.talsalor.Screens
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.CourseInteractor
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.analytics.CourseStartClick
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.UserUtils
import ru.talsalor.presentation.global.BaseMvpView
import ru.talsalor.presentation.global.BasePresenter
import ru.talsalor.presentation.global.ErrorType

@InjectViewState
class CourseDetailPresenter(
    private val itemId: Int,
    private var itemModel: ItemViewModel?,
    private val router: Router,
    private val networkStateReceiver: NetworkStateReceiver,
    private val inventoryInteractor: InventoryInteractor,
    private val courseInteractor: CourseInteractor,
    private val getItemsByIdsUseCase: GetItemsByIdsUseCase,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<CourseDetailView>(resourcesRepository, analyticsInteractor, settings) {

    /**
     * Moxy calls this once for the presenter's first view, so the item is loaded only once here;
     * later reloads come from swipe-to-refresh.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        initScreen()
    }

    /**
     * Progress is pushed again on every attach, so a recreated view shows it. On the first attach
     * itemModel may still be null, and then only interactor progress that matches itemId can
     * appear.
     */
    override fun attachView(view: CourseDetailView) {
        super.attachView(view)

        tryToRestoreProgress()
    }

    /**
     * If itemModel is already set, initScreen wraps the cached model instead of querying the use
     * case, so a refresh re-renders the same model.
     */
    fun onRefreshSwiped() {
        initScreen()
    }

    fun onBackPressed() {
        router.exit()
    }

    /**
     * Nothing happens until a model is loaded. The share link uses the model's id, while analytics
     * gets the constructor itemId.
     */
    fun onShareButtonClick() {
        itemModel?.let {
            val disposable = analyticsInteractor.onItemShareClicked(
                itemId,
                settings.currentOfferModel?.id ?: -1,
                settings.accountUser?.email ?: ""
            ).subscribe()
            connect(disposable)
            viewState.shareItem(UserUtils.generateShareLink(it.id, settings))
        }
    }

    fun onWatchCourseButtonClicked() {
        // A null model or a false purchased flag both count as a first start.
        if (itemModel?.purchased == true) {
            val disposable = analyticsInteractor.onStartCourseButtonClicked(CourseStartClick.CONTINUE).subscribe()
            connect(disposable)
        } else {
            val disposable = analyticsInteractor.onStartCourseButtonClicked(CourseStartClick.FIRST_TIME).subscribe()
            connect(disposable)
        }
        playCourse()
    }

    /**
     * The chosen video id goes to playCourse, which forwards it to navigation.
     */
    fun onVideoClicked(videoId: Int) {
        val disposable = analyticsInteractor.onStartCourseButtonClicked(CourseStartClick.FROM_VIDEO).subscribe()
        connect(disposable)
        playCourse(videoId)
    }

    private fun sendItemCardShownAnalyticsEvent() {
        val type = ItemType.COURSE.value
        val subType = ItemSubType.FULL.value
        // Missing offer or user falls back to -1 and an empty email, so the event is still sent.
        val offerId = settings.currentOfferModel?.id ?: -1
        val email = settings.accountUser?.email ?: ""
        val disposable = analyticsInteractor.onItemCardShown(itemId, type, subType, offerId, email)
            .subscribe()
        connect(disposable)
    }

    /**
     * videoId defaults to 0 when playback starts from the main button. The purchase request is
     * fired without waiting for its result. Navigation needs courseInteractor.progress to belong
     * to this itemId and to have non-empty contentProgress; otherwise the click does nothing.
     */
    private fun playCourse(videoId: Int = 0) {
        if (networkStateReceiver.isInternetAvailable()) {
            itemModel?.let { model ->
                if (!model.purchased) putItemToPurchases(model)

                // navigation happens only once this course's progress has content
                courseInteractor.progress?.takeIf { it.itemId == itemId }?.contentProgress?.takeIf { contentProgress ->
                    contentProgress.isNotEmpty()
                }?.let {
                    goToCourseVideoDetailScreen(model, videoId)
                }
            }

        } else {
            (viewState as BaseMvpView).showError(ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION) {
                // The retry action repeats the same call with the same videoId, so it shows the
                // error again while still offline.
                playCourse(videoId)
            }
        }
    }

    private fun initScreen() {
        viewState.showRefreshProgress(true)

        // Example: when online, the use case gets NET_AND_DB; when offline, it gets DB.
        val type = if (networkStateReceiver.isInternetAvailable()) SourceType.NET_AND_DB else SourceType.DB

        val getItemSingle = itemModel?.let {
            Single.just(listOf(it))
        } ?: getItemsByIdsUseCase.execute(listOf(itemId), type).first(emptyList())

        val disposable = getItemSingle
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items ->

                viewState.showRefreshProgress(false)

                if (items.isNotEmpty()) {
                    viewState.showInternetNotAvailableScreen(false)

                    // Only the first result is kept, because the request asked for a single id.
                    itemModel = items.first()

                    settings.putLastOpenedItemIdForType(ItemType.COURSE, itemId)
                    settings.saveLastItemType(ItemType.COURSE)

                    viewState.initScreen(items.first())

                    // This runs again here because itemModel is now set, so readProgress and
                    // getProgress can take effect.
                    tryToRestoreProgress()

                    sendItemCardShownAnalyticsEvent()
                } else {
                    // An empty result hides the offline screen when online and shows it when
                    // offline; no other message appears.
                    if (networkStateReceiver.isInternetAvailable()) {

                        viewState.showInternetNotAvailableScreen(false)
                    } else {
                        viewState.showInternetNotAvailableScreen(true)
                    }
                }
            }, {
                DebugUtil.printStackTrace(it)
                viewState.showRefreshProgress(false)

                // Errors are logged, and the offline screen depends only on current connectivity,
                // not on the kind of error.
                if (networkStateReceiver.isInternetAvailable()) {
                    viewState.showInternetNotAvailableScreen(false)
                } else {
                    viewState.showInternetNotAvailableScreen(true)
                }
            })

        connect(disposable)
    }

    /**
     * Only the first loaded progress entry reaches the view. An empty result or an error leaves
     * the shown progress unchanged, and a null itemModel skips the request.
     */
    private fun getProgress() {
        itemModel?.let {
            val disposable = courseInteractor.getProgressForCourse(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadedProgress ->

                    if (loadedProgress.isNotEmpty()) {
                        viewState.updateVideoProgress(loadedProgress.first())
                    }
                }, {
                    DebugUtil.printStackTrace(it)
                })
            connect(disposable)
        }
    }

    private fun tryToRestoreProgress() {
        // If the interactor already holds progress for this item, it is shown directly. Otherwise
        // the model's first readProgress entry is shown at once, and getProgress is then asked to
        // replace it with loaded data.
        if (courseInteractor.progress?.itemId != itemId) {
            // попытаться восстановить прогресс по курсу
            val progress = itemModel?.readProgress?.firstOrNull()
            if (progress != null) {
                viewState.updateVideoProgress(progress)
                getProgress()
            } else {
                getProgress()
            }
        } else {
            // The `?: return` exits quietly if progress became null between the two reads.
            viewState.updateVideoProgress(courseInteractor.progress ?: return)
        }
    }

    private fun goToCourseVideoDetailScreen(itemModel: ItemViewModel, videoId: Int) {
        router.navigateTo(Screens.CourseVideoDetail(itemModel, videoId))
    }

    /**
     * The inventory result is ignored and errors are only logged, so a failure does not stop
     * playCourse from navigating.
     */
    private fun putItemToPurchases(itemModel: ItemViewModel) {
        val disposable = inventoryInteractor
            .execute(
                itemModel.id,
                itemModel.inAppId,
                itemModel.type,
                InventoryInteractor.ActionType.PUT_TO_INVENTORY,
                itemModelForAnalytics = itemModel
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {
                DebugUtil.printStackTrace(it)
            })
        connect(disposable)
    }
}
