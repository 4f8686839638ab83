/*
 * Declares a network fetch of the spine items for one item id.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.SpineItem

interface SpineNetRepository {

    fun getSpine(itemId: Int): Single<List<SpineItem>>
}
