/*
 * Sends an item's progress to the API as an audio position: it fills a PositionAudio with the
 * progress fields and wraps it in GeneralAudioPosition.
 */
package ru.talsalor.data.model.net

import io.reactivex.rxjava3.core.Completable
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.net.api.TalsalorApiInterface

class AudioSavingProgressStrategy(private val talsalorApi: TalsalorApiInterface) :
    SavingProgressStrategy() {
    override fun saveProgress(itemProgress: ItemProgressModel): Completable {
        // The item type is always AUDIO; the chapter goes as the track index.
        return talsalorApi.setAudioProgress(
            itemProgress.itemId,
            ItemType.AUDIO.value,
            getData(itemProgress)
        )
    }

    /**
     * The arguments are percent, chapter, location and then updatedAt, in that order, taken
     * unchanged from the progress model.
     */
    private fun getData(itemProgress: ItemProgressModel): GeneralAudioPosition {
        return GeneralAudioPosition(
            PositionAudio(
                itemProgress.percent,
                itemProgress.chapter,
                itemProgress.location,
                itemProgress.updatedAt
            )
        )
    }
}
