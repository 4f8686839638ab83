/*
 * Drives the test detail screen: on first attach it titles the toolbar and, given an item model,
 * fills the screen and logs a card-shown event. The start button logs a test-start event before
 * swapping in the test step screen, and back exits through the router.
 */
package ru.talsalor.component.itemdetail.screens.test.detail

import com.github.terrakok.cicerone.Router
import moxy.InjectViewState
import ru.talsalor.R
import ru.talsalor.Screens
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemSubType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class TestDetailPresenter(
        private val itemId: Int,
        private var itemModel: ItemViewModel?,
        val itemScreenRouter: ItemScreenRouter,
        private val networkStateReceiver: NetworkStateReceiver,
        val router: Router,
        resourcesRepository: ResourcesRepository,
        analyticsInteractor: AnalyticsInteractor,
        settings: Settings
) : BasePresenter<TestDetailView>(resourcesRepository, analyticsInteractor, settings) {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        viewState.initToolbar(resourcesRepository.getString(R.string.card_test_1_top_title))

        itemModel?.let {
            // Picks the widest image, so widths 320 and 640 give the 640 one's URL. No images, or
            // a null test part, give empty strings instead.
            viewState.initScreen(
                    it.name,
                    it.test?.topInfo ?: "",
                    it.images.maxByOrNull { image -> image.width }?.url ?: "",
                    it.test?.bottomInfo ?: ""
            )

            sendItemCardShownAnalyticsEvent()
        }
    }

    fun onStartTestButtonClicked() {
        // Missing ids fall back to -1 and a missing email to an empty string; the item id sent
        // here comes from the model, not from itemId.
        val disposable = analyticsInteractor.onTestStarted(itemModel?.id ?: -1, settings.currentOfferModel?.id ?: -1, settings.accountUser?.email ?: "").subscribe()
        connect(disposable)

        // replaceScreen swaps this screen out, so going back from the test step does not return
        // here.
        router.replaceScreen(Screens.TestStep(itemId, itemModel))
    }

    fun onBackPressed() {
        router.exit()
    }

    private fun sendItemCardShownAnalyticsEvent() {
        val disposable = analyticsInteractor.onItemCardShown(itemId, ItemType.TEST.value, ItemSubType.FULL.value, settings.currentOfferModel?.id ?: -1, settings.accountUser?.email ?: "").subscribe()
        connect(disposable)
    }
}
