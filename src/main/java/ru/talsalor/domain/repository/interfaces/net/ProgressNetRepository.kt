/*
 * Declares network reads and writes of per-item progress, where each lookup needs both the item id
 * and its ItemType. Reading all progress for the user defaults to
 * ProgressFilter.INVENTORY_AND_WISHLIST, so any other filter must be passed explicitly.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.ProgressFilter

interface ProgressNetRepository {

    fun getProgressForItem(
        itemId: Int,
        itemType: ItemType
    ): Single<List<ItemProgressModel>>

    fun setProgress(itemProgressModel: ItemProgressModel): Completable

    fun getAllProgressForUser(filter: ProgressFilter = ProgressFilter.INVENTORY_AND_WISHLIST): Single<List<ItemProgressModel>>

}
