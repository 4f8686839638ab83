/*
 * Declares a wishlist refresh that reports only completion or an error.
 */
package ru.talsalor.domain.usecases.wishlist.interfaces

import io.reactivex.rxjava3.core.Completable

interface UpdateWishlistUseCase {

    fun execute(): Completable

}
