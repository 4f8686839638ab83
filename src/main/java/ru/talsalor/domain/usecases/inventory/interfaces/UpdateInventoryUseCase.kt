/*
 * Declares an inventory refresh that signals only completion or error.
 */
package ru.talsalor.domain.usecases.inventory.interfaces

import io.reactivex.rxjava3.core.Completable

interface UpdateInventoryUseCase {
    fun execute(): Completable
}
