/*
 * Redeems a promo code. The gift items are fetched from the network, saved through the database
 * repository and mapped to view models. Each item is then put into the inventory with the promo
 * string attached, and the mapped list is emitted in its original order.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.items.interfaces.GetGiftUseCase

class GetGiftUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val inventoryInteractor: InventoryInteractor
) : GetGiftUseCase {

    override fun execute(promo: String): Single<List<ItemViewModel>> {
        // A network error becomes an empty list. That list still passes through updateItems and
        // produces an empty result with no inventory calls.
        return itemNetRepository.getGift(promo)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flatMap {
                // toSingleDefault hands the same fetched list downstream once the update
                // completes. An update error fails the whole redemption.
                itemDbRepository.updateItems(it).toSingleDefault(it)
            }
            .map {
                it.map {
                    ItemViewMapper.map(it)
                }
            }
            // Each item is put to the inventory one by one.
            .flattenAsObservable { it }
            .concatMapSingle { itemModel ->
                inventoryInteractor.execute(
                    itemModel.id,
                    itemModel.inAppId,
                    itemModel.type,
                    InventoryInteractor.ActionType.PUT_TO_INVENTORY_FROM_PROMOCODE,
                    itemModelForAnalytics = itemModel,
                    additionalString = promo,
                ).toSingleDefault(itemModel)
            }
            .toList()
    }
}
