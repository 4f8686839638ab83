/*
 * Routes every inventory, archive and wishlist change through one execute method selected by
 * ActionType. All other arguments except itemId are optional.
 */
package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.core.Completable

import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType

interface InventoryInteractor {

    /**
     * actionType comes after parameters that have defaults, so a caller that skips googleId or
     * itemType must pass actionType by name.
     */
    fun execute(
        itemId: Int,
        googleId: String = "",
        itemType: ItemType = ItemType.UNKNOWN,
        actionType: ActionType,
        itemModelForAnalytics: ItemViewModel? = null,
        additionalString: String = "",
        pendingPurchase: Boolean = false
    ): Completable

    enum class ActionType {
        PUT_TO_ARCHIVE,
        REMOVE_FROM_ARCHIVE,
        PUT_TO_WISHLIST,
        REMOVE_FROM_WISHLIST,
        PUT_TO_INVENTORY,
        PUT_TO_INVENTORY_AFTER_VERIFICATION,
        PUT_TO_INVENTORY_FROM_PROMOCODE,
        REMOVE_FROM_INVENTORY
    }

}
