/*
 * Loads the spine items for an item id from the network repository; any error is replaced by an
 * empty list, so callers receive a list instead of an error.
 */
package ru.talsalor.domain.usecases.spine

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.SpineItem
import ru.talsalor.domain.repository.interfaces.net.SpineNetRepository
import ru.talsalor.domain.usecases.spine.intefaces.GetSpineUseCase

class GetSpineUseCaseImpl(
    private val spineNetRepository: SpineNetRepository
) : GetSpineUseCase {

    override fun execute(itemId: Int): Single<List<SpineItem>> {
        return spineNetRepository
            .getSpine(itemId)
            .onErrorReturnItem(listOf())
    }
}
