/*
 * Builds the recommendations group from a network source, a local database source or both, in an
 * order chosen by SourceType. Each source yields a Single list of view models, which execute wraps
 * in an ItemGroupModel tagged RECOMMENDATIONS. Both loaders return an empty list when settings has
 * no accountUser. The network loader saves fetched items to the database, then adds purchase,
 * wishlist and badge data to each item before mapping.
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
import ru.talsalor.domain.usecases.items.interfaces.GetRecommendationItemsUseCase
import ru.talsalor.environment.Settings

class GetRecommendationItemsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val getBadgeUseCase: GetBadgeUseCase,
    private val settings: Settings,
) : GetRecommendationItemsUseCase {

    override fun execute(limit: Int, offset: Int, types: List<ItemType>, sourceType: SourceType): Observable<ItemGroupModel> {

        // In the two-source cases concat subscribes to the second Single only after the first
        // succeeds, so the observable emits two groups in the listed order; the single-source
        // cases emit one group.
        val stream = when(sourceType) {

            SourceType.NET_AND_DB -> {
                Single.concat(
                    loadRecommendationItemsFromNet(limit, offset, types),
                    loadRecommendationItemsFromDb(limit, offset, types)
                ).toObservable()
            }
            SourceType.DB_AND_NET -> {
                Single.concat(
                    loadRecommendationItemsFromDb(limit, offset, types),
                    loadRecommendationItemsFromNet(limit, offset, types)
                ).toObservable()
            }
            SourceType.DB -> {
                loadRecommendationItemsFromDb(limit, offset, types).toObservable()
            }
            SourceType.NET -> {
                loadRecommendationItemsFromNet(limit, offset, types).toObservable()
            }
        }

        return stream.map { items ->
            ItemGroupModel(
                id = -1,
                contentType = ContentType.RECOMMENDATIONS,
                items = items.toMutableList()
            )
        }
    }

    private fun loadRecommendationItemsFromDb(limit: Int, offset: Int, types: List<ItemType>) : Single<List<ItemViewModel>> {
        return if (settings.accountUser != null) {
            // Reads cached recommendations on the io scheduler; first(listOf()) takes the
            // repository's first emission, or an empty list if it completes without one.
            itemDbRepository.getRecommendedItems(
                limit = limit,
                offset = offset,
                types = types
            )
                .first(listOf())
                .subscribeOn(Schedulers.io())
                .map { items ->
                    items.map {item ->
                        ItemViewMapper.map(item)
                    }
                }
        } else {
            return Single.just(listOf())
        }
    }

    private fun loadRecommendationItemsFromNet(limit: Int, offset: Int, types: List<ItemType>) : Single<List<ItemViewModel>> {
        return if (settings.accountUser != null) {
            // Fetched items are written with updateItems, and the same list is passed on once that
            // write completes. Any later failure in this chain, including one item's lookup, turns
            // the whole result into an empty list.
            itemNetRepository.getRecommendationItems(
                limit = limit,
                offset = offset,
                types = types
            )
                .subscribeOn(Schedulers.io())
                .flatMap{ items ->
                    itemDbRepository.updateItems(items).toSingleDefault(items)
                }
                .flattenAsObservable {
                    // Each item is paired with its position in the server response, because
                    // flatMapSingle runs the per-item lookups concurrently and they may finish out
                    // of order; after toList the pairs are sorted by this index. For example,
                    // items A, B, C at 0, 1, 2 that finish as A, C, B are restored to A, B, C.
                    it.mapIndexed {index, item -> Pair(item, index)}
                }
                .flatMapSingle { (item, index) -> Single.zip(
                    Single.just(item),
                    itemDbRepository.getItemPurchaseStatusByGoogleId(item.inAppId).first(listOf()),
                    itemDbRepository.getItemWishlistStatusByItemId(item.itemDbModel?.id!!).first(listOf()),
                    if (item.badgeIds.isNotEmpty()) {
                        // Only the first badge id is looked up; empty badge results are skipped,
                        // and an empty list is used if no non-empty one arrives.
                        getBadgeUseCase.execute(item.badgeIds.first().badgeId.toInt()).filter { it.isNotEmpty() }.first(listOf())// TODO: workaround по бейджам
                    } else {
                        Single.just(listOf())
                    },
                    { item, status, wishlist, badgesModel ->
                        item.purchased = status.isNotEmpty()
                        // pending and archived come only from the first purchase status row, and
                        // stay false when there are no rows.
                        item.pending = status.firstOrNull()?.pending == true
                        item.archived = status.firstOrNull()?.archived == true
                        item.inWishlist = wishlist.firstOrNull()?.status == true
                        item.badgeModels = badgesModel

                        return@zip Pair(item, index)
                    }
                )


                }

                .toList()
                .map { list ->
                    list.sortedBy { it.second }.map { (resultItem, ind) -> // сортирка по индексу, возвращенному из сервера
                        ItemViewMapper.map(resultItem)
                    }
                }

                .onErrorReturnItem(listOf())

        } else {
            return Single.just(listOf())
        }
    }
}
