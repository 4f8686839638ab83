/*
 * Every definition here is a factory, so each resolution builds a new object. Presenters without
 * parameters get everything by type, while the list, filter and subcategory presenters also take
 * values from their fragment by position. The showcase interactor's implementation is chosen from
 * BuildConfig values that are fixed for the build, so a given build always gets the same
 * implementation.
 */
package ru.talsalor.di

import org.koin.dsl.module
import ru.talsalor.BuildConfig
import ru.talsalor.TalsalorBuildType
import ru.talsalor.component.categories.CategoriesPresenter
import ru.talsalor.component.itemslist.ItemsListPresenter
import ru.talsalor.component.itemslist.itemsfilter.ItemsFilterPresenter
import ru.talsalor.component.itemslist.subcategories.ItemsSubCategoriesPresenter
import ru.talsalor.component.main.MainScreenPresenter
import ru.talsalor.component.search.SearchPresenter
import ru.talsalor.component.showcase.ShowcasePresenter
import ru.talsalor.data.model.domain.FilterTypeModel
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.interactors.ShowcaseInteractorImpl
import ru.talsalor.domain.interactors.ShowcaseInteractorRetailImpl
import ru.talsalor.domain.interactors.ShowcaseInteractorSberImpl
import ru.talsalor.domain.interactors.interfaces.ShowcaseInteractor

/**
 * Main screen and catalogue: the presenters with the parameters their fragments pass, and the
 * showcase interactor of the current build.
 */
val catalogModule = module {

    factory { MainScreenPresenter(get(), get(), get(), get(), get(), get(), get(), get(), get()) }

    factory { ShowcasePresenter(get(), get(), get(), get(), get(), get(), get(), get()) }

    factory { CategoriesPresenter(get(), get(), get(), get(), get(), get()) }

    // Unlike the other factories, these parameters are read by index with no declared types. The
    // seven values are cast to whatever ItemsListPresenter's first seven constructor parameters
    // expect. Passing fewer than seven, or a value of the wrong type, fails only when the
    // presenter is resolved.
    factory { params ->
        ItemsListPresenter(
            params[0], params[1], params[2], params[3], params[4], params[5], params[6],
            get(), get(), get(), get(), get(), get(), get(), get(), get()
        )
    }

    factory { (categoryId: Int, contentType: ContentType, itemTypes: List<FilterTypeModel>, categoryName: String, subCategoryName: String) ->
        ItemsFilterPresenter(categoryId, contentType, itemTypes, categoryName, subCategoryName, get(), get(), get(), get(), get(), get())
    }

    factory { (categoryName: String, categories: List<CategoryModel>) ->
        ItemsSubCategoriesPresenter(categoryName, categories, get(), get(), get(), get())
    }

    factory { SearchPresenter(get(), get(), get(), get(), get(), get(), get(), get(), get()) }

    // Retail and the bank's app have their own showcase; every other build uses the default one.
    factory<ShowcaseInteractor> {
        // Branch order matters: a retail build takes the first branch even if its application ID
        // also matches the second.
        when {
            BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL ->
                ShowcaseInteractorRetailImpl(get(), get(), get(), get(), get(), get(), get(), get(), get())
            // This compares against one exact application ID. Any other ID, including the same ID
            // with a suffix, falls through to the default implementation.
            BuildConfig.APPLICATION_ID == "ru.talsalor.sberlibnew" ->
                ShowcaseInteractorSberImpl(get(), get(), get(), get(), get(), get())
            else -> ShowcaseInteractorImpl(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
        }
    }
}
