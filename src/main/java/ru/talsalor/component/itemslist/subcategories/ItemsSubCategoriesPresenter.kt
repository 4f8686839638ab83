/*
 * Holds the parent category name and its subcategories, and sends the list to the view once, when
 * the first view attaches. It turns a chosen subcategory into navigation to that subcategory's
 * item list. The close button and the back press both end in router.exit.
 */
package ru.talsalor.component.itemslist.subcategories

import com.github.terrakok.cicerone.Router

import moxy.InjectViewState

import ru.talsalor.Screens
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BasePresenter

@InjectViewState
class ItemsSubCategoriesPresenter(
    private var categoryName: String,
    private var categoryModels: List<CategoryModel>,
    private val router: Router,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings
) : BasePresenter<ItemsSubCategoriesView>(resourcesRepository, analyticsInteractor, settings) {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Later views get the list from the view state's replay, since this runs only on the first
        // attach.
        viewState.showSubCategories(categoryModels)
    }

    override fun attachView(view: ItemsSubCategoriesView?) {
        super.attachView(view)
    }

    /**
     * replaceScreen swaps this screen out instead of stacking on top of it, so going back from the
     * item list skips the subcategory picker. The parent name travels along with the chosen
     * subcategory's id and name.
     */
    fun openSubCategory(categoryModel: CategoryModel) {
        router.replaceScreen(
            Screens.ItemsList(
                categoryId = categoryModel.id,
                contentType = ContentType.ITEMS_BY_CATEGORY,
                categoryName = categoryName,
                subCategoryName = categoryModel.name
            )
        )
    }


    fun onBackPressed() {
        router.exit()
    }
}
