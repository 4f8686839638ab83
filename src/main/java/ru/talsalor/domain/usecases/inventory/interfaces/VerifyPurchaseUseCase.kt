/*
 * Declares a check of a purchase receipt that resolves to one integer result.
 */
package ru.talsalor.domain.usecases.inventory.interfaces

import io.reactivex.rxjava3.core.Single

interface VerifyPurchaseUseCase {
    fun execute(
        receipt: String,
        googleId: String,
        justPurchased: Boolean
    ): Single<Int>
}
