/*
 * Emits a verification id for a purchase, or -1 when no server check is made or the check fails.
 * The local purchase status for the Google id is read on the IO scheduler, and only its first
 * emission is used, with an empty list if none arrives. If every stored record is settled, the
 * server is skipped. Otherwise the receipt goes to the server with a purchase or restore label.
 */
package ru.talsalor.domain.usecases.inventory

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.inventory.interfaces.VerifyPurchaseUseCase
import ru.talsalor.environment.net.api.PurchaseTypes

class VerifyPurchaseUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository
) : VerifyPurchaseUseCase {

    override fun execute(
        receipt: String,
        googleId: String,
        justPurchased: Boolean
    ): Single<Int> {
        // The label tells the server whether the receipt is a fresh purchase or a restore, for
        // example when purchases are restored.
        val buyType =
            if (justPurchased)
                PurchaseTypes.PURCHASE.toString()
            else
                PurchaseTypes.RESTORE.toString()

        return itemDbRepository.getItemPurchaseStatusByGoogleId(googleId)
            .subscribeOn(Schedulers.io())
            .first(listOf())
            .flatMap {
                // Already purchased and not pending: nothing to verify
                if (it.isNotEmpty() && it.all { purchase -> !purchase.pending }) {
                    // An empty status list still reaches the server. So does a list with even one
                    // pending record.
                    Single.just(-1)
                } else {
                    itemNetRepository.verifyPurchase(receipt, buyType)
                        .map {
                            // Only the id of the server's answer is passed on. A network error is
                            // mapped to -1 below, the same value as the skip case.
                            it.id
                        }
                        .onErrorReturn { -1 }
                }
            }
    }
}
