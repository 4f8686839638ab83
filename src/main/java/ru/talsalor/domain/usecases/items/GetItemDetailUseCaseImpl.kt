/*
 * Builds the detail of one item by zipping three sources: the item itself, its categories and its
 * progress. The result is a list holding exactly one ItemDetailModel.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.ItemDetailModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.usecases.categories.interfaces.GetCategoriesForItemUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemDetailUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByIdsUseCase

class GetItemDetailUseCaseImpl(
    private val getCategoriesForItemUseCase: GetCategoriesForItemUseCase,
    private val getItemsByIdsUseCase: GetItemsByIdsUseCase,
    private val progressInteractor: ProgressInteractor,
) : GetItemDetailUseCase {

    override fun execute(
        itemId: Int,
        itemType: ItemType,
        sourceType: SourceType,
        preloadedItemModel: ItemViewModel?
    ): Single<List<ItemDetailModel>> {
        // zip emits only once all three sources succeed, and any error fails the detail.
        // first(emptyList()) takes only the first list from each Observable, or an empty list if
        // it completes without one. In that case items.firstOrNull() yields null in the model.
        return Single.zip(
            (preloadedItemModel?.let {
                // A non-null preloaded model skips the lookup by id and is also passed to the
                // category use case.
                Single.just(listOf(preloadedItemModel))
            } ?: getItemsByIdsUseCase.execute(
                listOf(itemId),
                sourceType
            ).first(emptyList())),
            getCategoriesForItemUseCase
                .execute(
                    itemId,
                    sourceType,
                    preloadedItemModel
                )
                .first(emptyList()),
            progressInteractor.getProgressForItem(itemId, itemType),
        ) { items, categories, progress ->
            listOf(
                ItemDetailModel(
                    items.firstOrNull(),
                    categories,
                    progress
                )
            )
        }

    }

}
