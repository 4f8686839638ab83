/*
 * Declares a Single of ItemDetailModel lists for an item id and ItemType, where sourceType
 * defaults to DB_AND_NET and an optional preloaded ItemViewModel defaults to null.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.ItemDetailModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType

interface GetItemDetailUseCase {

    fun execute(
        itemId: Int,
        itemType: ItemType,
        sourceType: SourceType = SourceType.DB_AND_NET,
        preloadedItemModel: ItemViewModel? = null
    ): Single<List<ItemDetailModel>>
}
