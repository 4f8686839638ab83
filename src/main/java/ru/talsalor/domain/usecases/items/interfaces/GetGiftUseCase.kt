/*
 * Declares a Single that turns a promo string into a list of ItemViewModel entries.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.presentation.ItemViewModel

interface GetGiftUseCase {

    fun execute(promo: String): Single<List<ItemViewModel>>
}
