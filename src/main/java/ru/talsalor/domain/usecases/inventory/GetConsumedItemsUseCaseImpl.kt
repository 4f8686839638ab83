/*
 * Builds a live list of recently consumed inventory items by joining the user's progress records
 * from the local database with the stored inventory items. execute picks the source order from
 * SourceType and runs the work on the IO scheduler. It then wraps every emitted list into one item
 * group, with pending items dropped.
 */
package ru.talsalor.domain.usecases.inventory

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.DownloadItemInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.local.ProgressDbRepository
import ru.talsalor.domain.usecases.inventory.interfaces.GetConsumedItemsUseCase

class GetConsumedItemsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val progressDbRepository: ProgressDbRepository,
    private val downloadItemInteractor: DownloadItemInteractor
) : GetConsumedItemsUseCase {

    override fun execute(
        limit: Int,
        sourceType: SourceType
    ): Observable<ItemGroupModel> {
        // In the two combined orders, the DB stream is cut to its first list (or an empty list if
        // it completes with none), so concat emits two lists in the chosen order; DB alone stays
        // live and re-emits on each change.
        return when (sourceType) {
            SourceType.DB_AND_NET -> Single.concat(
                getConsumedItemsFromDb(limit).first(emptyList()),
                getConsumedItemsFromNet()
            ).toObservable()
            SourceType.NET_AND_DB -> Single.concat(
                getConsumedItemsFromNet(),
                getConsumedItemsFromDb(limit).first(emptyList())
            ).toObservable()
            SourceType.DB -> getConsumedItemsFromDb(limit)
            SourceType.NET -> getConsumedItemsFromNet().toObservable()
        }
            .subscribeOn(Schedulers.io())
            .map {
                // The id and weight are both -1, so every emission becomes a group with that fixed
                // identity; three items with one pending give a group of two.
                ItemGroupModel(
                    id = -1,
                    weight = -1,
                    contentType = ContentType.LAST_CONSUMED_ITEMS,
                    items = it.filter { !it.pending }.toMutableList()
                )
            }
    }

    /**
     * The limit only bounds the progress query. Output order follows the progress records, so an
     * item with two progress records appears twice.
     */
    private fun getConsumedItemsFromDb(limit: Int): Observable<List<ItemViewModel>> {
        // combineLatest emits only after both sources have emitted once, then recomputes whenever
        // either changes.
        return Observable.combineLatest(
            progressDbRepository.getAllProgressForUser(limit),
            itemDbRepository.getInventoryItems()
                .map { it.map { ItemViewMapper.map(it) } },
            { progressList, itemsList ->
                progressList.filter { progress ->
                    itemsList.map { it.id }.contains(progress.itemId)
                }.mapNotNull { progress ->
                    itemsList.find {
                        // An item qualifies only if it is not archived and either its file is
                        // downloaded or it is a video or course.
                        val equalIds = it.id == progress.itemId
                        val itemNotArchived = it.archived.not()
                        val itemDownloaded = downloadItemInteractor.isItemFileDownloaded(it)
                        val itemIsVideoOrCourse = it.type == ItemType.VIDEO ||
                                it.type == ItemType.COURSE
                        equalIds && itemNotArchived && (itemDownloaded || itemIsVideoOrCourse)
                    }
                }.map {
                    // The first progress record for the item becomes its only read progress, set
                    // on the mapped item in place.
                    progressList.find { progress -> progress.itemId == it.id }
                        ?.let { progress ->
                            it.readProgress = listOf(progress)
                        }
                    it
                }
            }
        )
    }

    private fun getConsumedItemsFromNet(): Single<List<ItemViewModel>> {
        return Single.just(listOf())
    }
}
