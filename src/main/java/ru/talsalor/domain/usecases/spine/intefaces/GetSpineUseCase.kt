/*
 * Contract for loading the spine items of one item by id.
 */
package ru.talsalor.domain.usecases.spine.intefaces

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.SpineItem

interface GetSpineUseCase {
    fun execute(itemId: Int): Single<List<SpineItem>>
}
