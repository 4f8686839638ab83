/*
 * Declares paged loading of wishlist item groups by limit and offset, reading from the database
 * source unless the caller names another.
 */
package ru.talsalor.domain.usecases.wishlist.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.SourceType

interface GetWishlistItemsUseCase {

    fun execute(limit: Int, offset: Int, sourceType: SourceType = SourceType.DB): Observable<ItemGroupModel>

}
