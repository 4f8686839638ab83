/*
 * Loads and keeps the viewer's progress through a course, and turns a playback position into a
 * whole-course percent for statistics. getProgressForCourse fetches stored progress on the io
 * scheduler, aligns it with the course's content ids and stores the result in progress.
 * updateCurrentContentProgress then swaps single entries in that same object and recomputes its
 * overall percent. Saving and periodic statistics collection go straight to the two injected
 * interactors.
 */
package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.domain.ContentModel
import ru.talsalor.data.model.domain.ContentProgressModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.interactors.interfaces.StatisticsInteractor
import ru.talsalor.other.util.DebugUtil

class CourseInteractor(
    private val progressInteractor: ProgressInteractor,
    private val statisticsInteractor: StatisticsInteractor,
) {

    private val sendStatisticsIntervalInSeconds = 120
    /**
     * Null until getProgressForCourse first emits; each later load replaces it, so edits made
     * through updateCurrentContentProgress do not survive a reload.
     */
    var progress: ItemProgressModel? = null

    fun getProgressForCourse(itemModel: ItemViewModel): Single<List<ItemProgressModel>> {
        // Ids are taken module by module, in content order within each module; a course without
        // modules gives an empty list.
        val contentIdList = itemModel.course?.modules?.map { it.content }?.flatten()?.map { it.id } ?: listOf()
        return progressInteractor.getProgressForItem(
            itemId = itemModel.id,
            itemType = ItemType.COURSE,
            contentIdList = contentIdList
        )
            .subscribeOn(Schedulers.io())
            .map { progressList ->
                if (progressList.isNotEmpty()) {
                    // Every branch emits a one-element list and replaces progress as a side
                    // effect.
                    val itemProgressModel = makeItemProgressModelForItem(itemModel, progressList)
                    updateItemProgress(itemProgressModel)
                    listOf(itemProgressModel)
                } else {
                    val itemProgressModel = makeEmptyItemProgressModelForItem(itemModel)
                    updateItemProgress(itemProgressModel)
                    listOf(itemProgressModel)
                }
            }
            .doOnError { DebugUtil.printStackTrace(it) }
            .onErrorReturn {
                // Errors from the loader, and from the mapping above, are logged and turned into
                // an all-zero model, so the chain succeeds instead of failing.
                val itemProgressModel = makeEmptyItemProgressModelForItem(itemModel)
                updateItemProgress(itemProgressModel)
                listOf(itemProgressModel)
            }
    }

    fun saveProgress(itemProgress: ItemProgressModel, contentIdList: List<Int>? = null): Completable {
        return progressInteractor.saveProgressForItem(itemProgress, contentIdList)
    }

    fun updateCurrentContentProgress(
        contentProgressModel: ContentProgressModel,
    ) {
        // The list is copied before editing, so earlier references to contentProgress keep their
        // old values. The content id must already be present: indexOfFirst returns -1 for an
        // unknown id, and the indexed set then throws.
        progress?.let { itemProgress ->
            itemProgress.contentProgress = itemProgress.contentProgress.toMutableList().apply {
                val index = indexOfFirst { it.contentId == contentProgressModel.contentId }
                this[index] = contentProgressModel
            }
        }
        // With progress still null this changes nothing.
        updateTotalConsumedPercent()
    }

    fun startCollectStatistics(getBundle: () -> StatBundleDbModel?): Completable {
        return statisticsInteractor.startCollecting(
            getBundle = getBundle,
            interval = sendStatisticsIntervalInSeconds
        )
    }

    fun getCurrentItemPercentForStatistics(
        contentList: List<ContentModel>,
        contentId: Int,
        currentVideoPosition: Double
    ): Double {
        // Example: durations 60, 120 and 20 sum to 200; for the second item at position 30 the
        // result is (60 + 30) / 200 * 100 = 45.0.
        val fullDuration: Double = contentList.fold(0.0) { acc, contentModel -> acc + contentModel.duration }
        val currentContentIndex = contentList.indexOfFirst { it.id == contentId }
        // Only items before the current one count as finished; an id at index 0, or one not found
        // (-1), adds nothing before the position.
        val currentContentDuration = if (currentContentIndex > 0) {
            var durationSplit = 0.0
            for (i in 0 until currentContentIndex) {
                durationSplit += contentList[i].duration
            }
            durationSplit
        } else {
            0.0
        }
        return (((currentContentDuration + currentVideoPosition) / fullDuration) * 100).coerceIn(0.0, 100.0)
    }

    private fun updateItemProgress(itemProgressModel: ItemProgressModel) {
        progress = itemProgressModel
    }

    private fun updateTotalConsumedPercent(progressList: List<ContentProgressModel> = progress?.contentProgress ?: emptyList()) {
        progress?.percent = getTotalConsumedPercent(progressList)
    }

    // Share of content items consumed by at least 80%
    private fun getTotalConsumedPercent(progressList: List<ContentProgressModel>): Double {
        // Four items, three of them at 80 or more, give 100 / 4 * 3 = 75.0; an empty list gives
        // 0.0.
        if (progressList.isEmpty()) return 0.0
        return 100.0 / progressList.size * progressList.filter { it.percent >= 80.0 }.size.toDouble()
    }

    private fun makeItemProgressModelForItem(
        itemModel: ItemViewModel,
        loadedProgress: List<ItemProgressModel>
    ): ItemProgressModel {
        // Only the first loaded entry is used. The result follows the course's content order,
        // gives content without a stored entry 0.0 with updatedAt 0, and drops stored entries for
        // content not in the course.
        val contentProgressList = mutableListOf<ContentProgressModel>().apply {
            val contentIdList = itemModel.course?.modules?.map { it.content }?.flatten()?.map { it.id } ?: listOf()
            contentIdList.forEach { contentId ->
                val contentProgress = loadedProgress.first().contentProgress.find { it.contentId == contentId }
                if (contentProgress != null) {
                    this.add(contentProgress)
                } else {
                    this.add(ContentProgressModel(contentId = contentId, percent = 0.0, updatedAt = 0))
                }
            }
        }
        return ItemProgressModel(
            itemId = itemModel.id,
            itemType = itemModel.type.value,
            percent = getTotalConsumedPercent(contentProgressList),
            contentProgress = contentProgressList,
        )
    }

    private fun makeEmptyItemProgressModelForItem(
        itemModel: ItemViewModel
    ): ItemProgressModel {
        // Every content item starts at 0.0, so the total percent is 0.0 too.
        val contentProgressList = mutableListOf<ContentProgressModel>().apply {
            itemModel.course?.modules?.map { it.content }?.flatten()?.forEach { contentModel ->
                this.add(ContentProgressModel(contentId = contentModel.id, percent = 0.0, updatedAt = 0))
            }
        }
        return ItemProgressModel(
            itemId = itemModel.id,
            itemType = itemModel.type.value,
            percent = getTotalConsumedPercent(contentProgressList),
            contentProgress = contentProgressList,
        )
    }
}
