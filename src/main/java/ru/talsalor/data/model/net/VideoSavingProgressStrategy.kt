/*
 * Saves video playback progress by sending the item id, the VIDEO type value and a position
 * payload to the API's video-progress call. The returned Completable is created by the API
 * interface, so the request's timing depends on how that Completable is subscribed.
 */
package ru.talsalor.data.model.net

import io.reactivex.rxjava3.core.Completable
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.net.api.TalsalorApiInterface

class VideoSavingProgressStrategy(private val talsalorApi: TalsalorApiInterface) :
    SavingProgressStrategy() {
    override fun saveProgress(itemProgress: ItemProgressModel): Completable {
        return talsalorApi.setVideoProgress(
            itemProgress.itemId,
            ItemType.VIDEO.value,
            getData(itemProgress)
        )
    }

    /**
     * The progress fields are nested as percent, chapter, location and update time inside
     * PositionVideo, which is itself wrapped in GeneralVideoPosition.
     */
    private fun getData(itemProgress: ItemProgressModel): GeneralVideoPosition {
        return GeneralVideoPosition(
            PositionVideo(
                itemProgress.percent,
                itemProgress.chapter,
                itemProgress.location,
                itemProgress.updatedAt
            )
        )
    }
}
