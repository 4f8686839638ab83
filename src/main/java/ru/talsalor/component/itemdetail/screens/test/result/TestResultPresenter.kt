/*
 * Drives the test result screen. On first attach it sets the toolbar title and sends the item's
 * stored answers to the results use case, then renders the first returned result or the offline
 * screen. The request runs on the io scheduler and its reply arrives on the Android main thread,
 * and every subscription here goes through connect from BasePresenter. The rendered screen gets a
 * score sentence with the score part in the accent colour, the widest image's URL and the linked
 * items. Item clicks log analytics and navigate through the item screen router, category clicks
 * use the Cicerone router, and the retry button repeats the same request.
 */
package ru.talsalor.component.itemdetail.screens.test.result

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.github.terrakok.cicerone.Router

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import moxy.InjectViewState

import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.data.model.net.AnswerData
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.data.model.presentation.TestResultViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.domain.usecases.items.interfaces.RequestTestResultsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class TestResultPresenter(
    private val itemId: Int,
    private var itemModel: ItemViewModel?,
    private val answers: List<AnswerData>,
    val itemScreenRouter: ItemScreenRouter,
    private val networkStateReceiver: NetworkStateReceiver,
    val router: Router,
    private val requestTestResultsUseCase: RequestTestResultsUseCase,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<TestResultView>(
    resourcesRepository,
    analyticsInteractor,
    settings
) {

    /**
     * Moxy calls this only for the first attached view, so the request is sent once per presenter;
     * views that attach later get the queued commands replayed from the view state.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        val title = resourcesRepository.getString(R.string.card_test_3_test_result_title)
        viewState.initToolbar(title)

        sendTestResults()
    }

    /**
     * The analytics call is fire-and-forget: it sends the current item id, the clicked id, the
     * offer id and the account email, with -1 or an empty string when any is null. Then openItem
     * picks between opening the item directly and showing its card through the router, passing
     * false and the clicked model along.
     */
    fun onItemClick(clickedItemModel: ItemViewModel, openItem: Boolean) {
        connect(
            analyticsInteractor.onItemClickedInTestResultSlider(
                itemModel?.id ?: -1,
                clickedItemModel.id,
                settings.currentOfferModel?.id ?: -1,
                settings.accountUser?.email ?: ""
            ).subscribe()
        )

        if (openItem) {
            itemScreenRouter.openItem(clickedItemModel)
        } else {
            itemScreenRouter.showItemCard(router, clickedItemModel.id, clickedItemModel.type, clickedItemModel.subType, false, clickedItemModel)
        }
    }

    /**
     * Opens a list screen showing exactly the given items under the category title, with -1 as the
     * first argument and ContentType.ITEMS_IN_TEST_RESULT as the content type.
     */
    fun onCategoryClick(title: String, items: List<ItemViewModel>) {
        router.navigateTo(Screens.ItemsList(
            -1,
            ContentType.ITEMS_IN_TEST_RESULT,
            categoryName = title,
            items = items
        ))
    }

    /**
     * Resends the unchanged itemId and answers; each retry adds one more subscription through
     * connect.
     */
    fun onTryAgainButtonClicked() {
        sendTestResults()
    }

    fun onBackPressed() {
        router.exit()
    }

    /**
     * The use case runs on the io scheduler, and the reply is observed on the main thread, where
     * viewState may be called.
     */
    private fun sendTestResults() {
        connect(requestTestResultsUseCase.execute(itemId, answers)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only the first result of a non-empty list is shown. An empty list is handled
                // like a failure and shows the offline screen.
                if (it.isNotEmpty()) {
                    viewState.showInternetNotAvailableScreen(false)
                    initScreen(it.first())
                } else {
                    viewState.showInternetNotAvailableScreen(true)
                }
            }, {
                // Any error, not only a network one, prints the stack trace and shows the offline
                // screen, from which onTryAgainButtonClicked can retry.
                DebugUtil.printStackTrace(it)
                viewState.showInternetNotAvailableScreen(true)
            })
        )
    }

    private fun initScreen(testResult: TestResultViewModel) {
        val subtitle = resourcesRepository.getString(R.string.card_test_3_test_result_subtitle)
        // The score serves both as the plural quantity and as the format argument, so the
        // localized form matches the number.
        val scoreStr = resourcesRepository.getQuantityString(R.plurals.card_test_3_score, testResult.score, testResult.score)
        val scoreText = String.format(
            resourcesRepository.getString(R.string.card_test_3_test_result_score),
            scoreStr,
            testResult.maxScore.toString()
        )

        val scoreTextWithColor = SpannableString(scoreText)

        // Locates the plural text inside the formatted sentence, ignoring case, so only that part
        // is coloured; e.g. a 7-character scoreStr found at index 12 gets a span from 12 up to 19.
        val startIndex = scoreText.indexOf(scoreStr, ignoreCase = true)
        val endIndex = startIndex + scoreStr.length

        //set text color
        scoreTextWithColor.setSpan(
            ForegroundColorSpan(accentColor),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val scoreSubtitle = testResult.scoreTitle
        val description = testResult.description
        val advice = testResult.advice
        // Chooses the image with the largest width; with no images the empty string is passed to
        // the view.
        val image = testResult.images.maxByOrNull { it.width }?.url ?: ""
        val items = testResult.items
        // The open-all button reuses the same accent colour as the highlighted score.
        val openAllButtonColor = accentColor

        viewState.initScreen(
            subtitle,
            scoreTextWithColor,
            scoreSubtitle,
            description,
            advice,
            image,
            items,
            openAllButtonColor
        )

        // Logs the score the user obtained together with the item id, offer id and account email,
        // using -1 or an empty string for missing values.
        connect(
            analyticsInteractor.onUserGetTestResults(
                itemModel?.id ?: -1,
                settings.currentOfferModel?.id ?: -1,
                settings.accountUser?.email ?: "",
                testResult.score
            ).subscribe()
        )
    }
}
