/*
 * Loads progress records from the API and saves progress through a strategy chosen by item type.
 * Both reads use the same pipeline: the API `Single` is subscribed on the io scheduler, errors are
 * logged through DebugUtil and still passed on, and each net model is mapped by
 * JointItemProgressMapper. Writing goes from setProgress to getProgressStrategy to
 * strategy.saveProgress, and each call builds a new strategy around the shared API interface.
 */
package ru.talsalor.data.repository.net

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.JointItemProgressMapper
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.net.AudioSavingProgressStrategy
import ru.talsalor.data.model.net.BookSavingProgressStrategy
import ru.talsalor.data.model.net.CourseSavingProgressStrategy
import ru.talsalor.data.model.net.DocumentSavingProgressStrategy
import ru.talsalor.data.model.net.HybridSavingProgressStrategy
import ru.talsalor.data.model.net.SavingProgressStrategy
import ru.talsalor.data.model.net.VideoSavingProgressStrategy
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.ProgressFilter
import ru.talsalor.domain.repository.interfaces.net.ProgressNetRepository
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

class ProgressNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface
) : ProgressNetRepository {

    override fun getAllProgressForUser(filter: ProgressFilter): Single<List<ItemProgressModel>> {
        // Only the filter's requestParam reaches the server, and every entry in the returned list
        // is mapped with no further filtering here.
        val requestParam = filter.requestParam

        return talsalorApi.getAllProgress(requestParam)
            .subscribeOn(Schedulers.io())
            .doOnError {
                // doOnError only logs, so the error still reaches the subscriber and the mapping
                // step is skipped.
                DebugUtil.printStackTrace(it, object {})
            }
            .map { list ->
                list.map { JointItemProgressMapper.mapFromItemProgressNetModel(it) }
            }
    }

    override fun getProgressForItem(
        itemId: Int,
        itemType: ItemType
    ): Single<List<ItemProgressModel>> {

        // Mapping is one to one, so an empty server list gives an empty result, and the server's
        // order is kept.
        return talsalorApi.getProgress(itemId)
            .subscribeOn(Schedulers.io())
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
            .map { list ->
                list.map { JointItemProgressMapper.mapFromItemProgressNetModel(it) }
            }
    }

    override fun setProgress(itemProgressModel: ItemProgressModel): Completable {
        // The strategy is picked as soon as setProgress is called, before anything subscribes, so
        // the type lookup does not wait for subscription.
        val strategy = getProgressStrategy(itemProgressModel)

        return strategy.saveProgress(itemProgressModel)
            .subscribeOn(Schedulers.io())
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
    }

    /**
     * Converts the model's string itemType with ItemType.getEnumFromString and returns a new
     * strategy that wraps the same API interface.
     */
    private fun getProgressStrategy(itemProgressModel: ItemProgressModel): SavingProgressStrategy {
        val itemType = ItemType.getEnumFromString(itemProgressModel.itemType)
        return when (itemType) {
            ItemType.BOOK -> BookSavingProgressStrategy(talsalorApi)
            ItemType.AUDIO -> AudioSavingProgressStrategy(talsalorApi)
            ItemType.VIDEO -> VideoSavingProgressStrategy(talsalorApi)
            ItemType.COURSE -> CourseSavingProgressStrategy(talsalorApi)
            ItemType.DOCUMENT -> DocumentSavingProgressStrategy(talsalorApi)
            ItemType.HYBRID -> HybridSavingProgressStrategy(talsalorApi)
            else -> {
                BookSavingProgressStrategy(talsalorApi)
            }
        }
    }
}
