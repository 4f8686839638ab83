/*
 * Loads course items from the local database, the network or both, and emits each loaded list as
 * an ItemGroupModel of type ALL_COURSES. The network path first stores the fetched courses through
 * updateItems. It then adds purchase, wishlist and badge data to each course from the database and
 * the badge use case, and maps the results to view models. With two sources, two separate groups
 * are emitted, one per source.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetCourseItemsUseCase

class GetCourseItemsUseCaseImpl(
        private val itemDbRepository: ItemDbRepository,
        private val itemNetRepository: ItemNetRepository,
        private val getBadgeUseCase: GetBadgeUseCase,
) :
        GetCourseItemsUseCase {

    /**
     * Single.concat subscribes to the second source only after the first succeeds, so DB_AND_NET
     * shows local data first. distinctBy keeps the first item per id, but only within one emitted
     * list, not across the two groups.
     */
    override fun execute(limit: Int, offset: Int, sourceType: SourceType): Observable<ItemGroupModel> {
        return when (sourceType) {
            // The network load turns its own errors into an empty list, so a network failure emits
            // an empty group and the database group still follows.
            SourceType.NET_AND_DB -> Single.concat(
                    loadCoursesFromNet(limit, offset),
                    loadCoursesFromDb(limit, offset)
            ).toObservable()
            SourceType.DB_AND_NET -> Single.concat(
                    loadCoursesFromDb(limit, offset),
                    loadCoursesFromNet(limit, offset)
            ).toObservable()
            SourceType.DB -> loadCoursesFromDb(limit, offset).toObservable()
            SourceType.NET -> loadCoursesFromNet(limit, offset).toObservable()
        }
                .map { list ->
                    ItemGroupModel(
                            null,
                            -1,
                            ContentType.ALL_COURSES,
                            list.distinctBy { item -> item.id }.toMutableList()
                    )
                }
    }

    /**
     * Takes only the first list the repository stream emits, or an empty list if the stream
     * completes without emitting.
     */
    private fun loadCoursesFromDb(limit: Int, offset: Int): Single<List<ItemViewModel>> {
        return itemDbRepository
                .getItemsByType(limit, offset, ItemType.COURSE)
                .first(emptyList())
                .subscribeOn(Schedulers.io())
                .map { itemModelList ->
                    itemModelList.map { itemModel ->
                        ItemViewMapper.map(itemModel)
                    }
                }
    }

    /**
     * A failed fetch becomes an empty list before updateItems runs. The zipped lookups in
     * flatMapSingle may finish out of order, so each item keeps its index.
     */
    private fun loadCoursesFromNet(limit: Int, offset: Int): Single<List<ItemViewModel>> {
        return itemNetRepository
                .getCourses(limit, offset)
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(emptyList())
                .flatMap { list ->
                    itemDbRepository
                            .updateItems(list)
                            .toSingleDefault(list)
                }
                // Index is kept so the original order can be restored after flatMapSingle
                .flattenAsObservable { it.mapIndexed { index, itemModel -> itemModel to index } }
                .flatMapSingle { (itemModel, idx) ->
                    Single.zip(
                            Single.just(itemModel),
                            itemDbRepository
                                    .getItemPurchaseStatusByGoogleId(
                                            itemModel.inAppId
                                    )
                                    .first(emptyList()),
                            itemDbRepository
                                    .getItemWishlistStatusByItemId(
                                            itemModel.itemDbModel?.id!!
                                    )
                                    .first(emptyList()),
                            // TODO: workaround по бейджам
                            if (itemModel.badgeIds.isNotEmpty()) {
                                // Only the first badge id is looked up. The filter skips empty
                                // emissions, so the first non-empty badge list is used, or an
                                // empty list if the stream ends without one.
                                getBadgeUseCase.execute(itemModel.badgeIds.first().badgeId.toInt())
                                        .filter { it.isNotEmpty() }
                                        .first(emptyList())
                            } else {
                                Single.just(emptyList())
                            },
                            { item, isPurchased, isWishlist, badgeList ->
                                item.apply {
                                    // Purchased is true when any purchase record exists, and
                                    // pending and archived come from the first record. With no
                                    // records all three are false.
                                    purchased = isPurchased.isNotEmpty()
                                    pending = isPurchased.firstOrNull()?.pending ?: false
                                    archived = isPurchased.firstOrNull()?.archived ?: false
                                    inWishlist = isWishlist.firstOrNull()?.status ?: false
                                    badgeModels = badgeList
                                }
                                // For example, items at indexes 0 and 1 may finish as 1 then 0,
                                // and sortedBy restores the order 0, 1 before mapping.
                                item to idx
                            }

                    )
                }
                .toList()
                .map { list ->
                    list.sortedBy { it.second }
                            .map { pair ->
                                ItemViewMapper.map(pair.first)
                            }
                }
    }
}
