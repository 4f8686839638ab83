/*
 * Declares a refresh that only signals completion or error through a Completable.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Completable

interface RefreshItemsUseCase {

    fun execute(): Completable
}
