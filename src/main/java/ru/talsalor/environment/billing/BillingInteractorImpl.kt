/*
 * Implements BillingInteractor so that the query and restore calls complete at once: each runs its
 * onSuccess callback synchronously, on the caller's thread, before returning.
 */
package ru.talsalor.environment.billing

import android.app.Activity
import android.content.Context
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.usecases.inventory.interfaces.VerifyPurchaseUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByGoogleIdsUseCase
import ru.talsalor.other.rx.DisposableManager

class BillingInteractorImpl(private val applicationContext: Context,
                            private val inventoryInteractor: InventoryInteractor,
                            private val verifyPurchaseUseCase: VerifyPurchaseUseCase,
                            private val getItemsByGoogleIdsUseCase: GetItemsByGoogleIdsUseCase) : BillingInteractor {

    /**
     * Any work the caller chains inside onSuccess runs within this call, and a null callback makes
     * the call return with no effect.
     */
    override fun queryPurchases(disposableManager: DisposableManager, onSuccess: (() -> Unit)?) {
        onSuccess?.invoke()
    }

    /**
     * Follows the same rule as queryPurchases, so callers get the same immediate completion from
     * both calls.
     */
    override fun restorePurchases(disposableManager: DisposableManager, onSuccess: (() -> Unit)?) {
        onSuccess?.invoke()
    }

    // In-app purchases are not processed here
    override fun buyBook(activity: Activity, googleId: String, onCancelled: (() -> Unit)?, onSuccess: ((Boolean) -> Unit)?, disposableManager: DisposableManager) {
    }
}
