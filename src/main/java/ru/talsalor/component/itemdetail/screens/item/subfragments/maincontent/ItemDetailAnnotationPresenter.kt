/*
 * Feeds the item annotation screen: when Moxy attaches the first view, it pushes the item model
 * and categories through the view state, which replays them to recreated views. openItemsList
 * navigates to a list screen through the Cicerone router.
 */
package ru.talsalor.component.itemdetail.screens.item.subfragments.maincontent

import com.github.terrakok.cicerone.Router
import moxy.InjectViewState
import ru.talsalor.Screens
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class ItemDetailAnnotationPresenter(
    private val itemModel: ItemViewModel,
    private var categoryModels: List<CategoryModel>,
    private val router: Router,

    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings,
) : BasePresenter<ItemDetailAnnotationView>(resourcesRepository, analyticsInteractor, settings) {
    /**
     * Moxy calls this once per presenter, not on each reattach, so the setup is sent a single
     * time.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        initScreen()
    }

    private fun initScreen() {
        viewState.initScreen(itemModel, categoryModels)
    }

    fun openItemsList(
        categoryId: Int = -1,
        contentType: ContentType,
        searchQuery: String = "",
        categoryName: String,
    ) {
        // navigateTo pushes the list screen onto the back stack, so Back returns to this screen.
        router.navigateTo(Screens.ItemsList(categoryId, contentType, searchQuery, categoryName))
    }
}
