/*
 * Saves an item's progress as a hybrid item: the percent and update time go into a PositionHybrid
 * wrapped in GeneralHybridPosition, which is sent with the item id and the HYBRID type value
 * through the API call whose Completable is returned.
 */
package ru.talsalor.data.model.net

import io.reactivex.rxjava3.core.Completable
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.net.api.TalsalorApiInterface

class HybridSavingProgressStrategy(private val talsalorApi: TalsalorApiInterface) : SavingProgressStrategy() {
    override fun saveProgress(itemProgress: ItemProgressModel): Completable
        = talsalorApi.setHybridProgress(itemProgress.itemId, ItemType.HYBRID.value, getData(itemProgress))

    private fun getData(itemProgress: ItemProgressModel) : GeneralHybridPosition {
        val position = PositionHybrid(itemProgress.percent, itemProgress.updatedAt)
        return GeneralHybridPosition(position)
    }
}
