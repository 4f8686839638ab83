/*
 * Builds groups of inventory items for a content type from the local database, the network, or
 * both, in an order set by the source type. Database rows are mapped straight to view models. Each
 * network item is first enriched from local tables with purchase, wishlist and progress state, and
 * its type-specific JSON payload is parsed before mapping. Each list the chosen source emits
 * becomes one ItemGroupModel with pending items removed.
 */
package ru.talsalor.domain.usecases.inventory

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.interfaces.local.ProgressDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.inventory.interfaces.GetInventoryItemsUseCase

class GetInventoryItemsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository,
    private val progressDbRepository: ProgressDbRepository
) : GetInventoryItemsUseCase {


    override fun execute(
        limit: Int,
        offset: Int,
        contentType: ContentType,
        sourceType: SourceType
    ): Observable<ItemGroupModel> {
        // ARCHIVE asks the repository for archived items, SEARCHED_ITEMS_IN_DB passes null, and
        // every other content type passes false.
        val archived = when (contentType) {
            ContentType.ARCHIVE -> true
            ContentType.SEARCHED_ITEMS_IN_DB -> null
            else -> false
        }
        val source = when (sourceType) {
            // Single.concat subscribes to the database only after the network list completes.
            // first(emptyList()) keeps only the first database emission and turns an empty stream
            // into an empty list, so later database changes are not observed here.
            SourceType.NET_AND_DB -> Single.concat(
                getInventoryItemsFromNet(),
                getInventoryItemsFromDb(
                    limit,
                    offset,
                    contentType.itemTypes,
                    archived
                ).first(emptyList())
            ).toObservable()
            // Same two lists as above, but the database list is emitted before the network one, so
            // subscribers get two groups.
            SourceType.DB_AND_NET -> Single.concat(
                getInventoryItemsFromDb(
                    limit,
                    offset,
                    contentType.itemTypes,
                    archived
                ).first(emptyList()),
                getInventoryItemsFromNet()
            ).toObservable()
            // The repository Observable is passed through unchanged, so each database emission
            // produces a new group rather than only the first.
            SourceType.DB -> getInventoryItemsFromDb(
                limit,
                offset,
                contentType.itemTypes,
                archived
            )
            // Yields exactly one group.
            SourceType.NET -> getInventoryItemsFromNet().toObservable()
        }
        return source
            .subscribeOn(Schedulers.io())
            .map {
                // Items with pending set are dropped from every group, whatever the source.
                ItemGroupModel(
                    null,
                    -1,
                    contentType,
                    it.filter { item -> item.pending.not() }.toMutableList()
                )
            }
    }

    private fun getInventoryItemsFromDb(
        limit: Int,
        offset: Int,
        types: List<ItemType>,
        archived: Boolean?
    ): Observable<List<ItemViewModel>> {
        return itemDbRepository.getInventoryItems(
            limit,
            offset,
            types,
            archived
        ).subscribeOn(Schedulers.io())
            .map { list ->
                list.map { ItemViewMapper.map(it) }
            }
    }

    /**
     * A failure in the repository call becomes an empty list instead of an error. flatMapSingle
     * enriches the items concurrently, so the collected list may not keep the network order.
     */
    private fun getInventoryItemsFromNet(): Single<List<ItemViewModel>> {
        return itemNetRepository.getInventoryItems()
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flattenAsObservable { it }
            .flatMapSingle(::assembleItemModelRx)
            .toList()
            .map { list -> list.map { ItemViewMapper.map(it) } }
    }

    /**
     * zip emits only once all four lookups have produced a value. Each lookup keeps its first
     * emission, or an empty list if it has none. An item without a database model queries progress
     * with id -1. The ItemModel is mutated in place and then returned.
     */
    private fun assembleItemModelRx(itemModel: ItemModel): Single<ItemModel> {
        return Single.zip(
            Single.just(itemModel),
            itemDbRepository.getItemPurchaseStatusByGoogleId(itemModel.inAppId).first(emptyList()),
            itemDbRepository.getItemWishlistStatusByGoogleId(itemModel.inAppId).first(emptyList()),
            progressDbRepository.getProgressForItem(
                itemModel.itemDbModel?.id
                    ?: -1, ItemType.getEnumFromString(itemModel.itemDbModel?.type)
            ).first(emptyList()),
            { (itemDbModel), purchaseStatus, wishlistStatus, readProgress ->
                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()

                val externalStr = itemDbModel?.external ?: ""
                // The stored type string picks which payload field is parsed from the external
                // JSON. A null or unmatched type leaves every payload field untouched.
                when (itemDbModel?.type) {
                    ItemType.BOOK.value -> itemDbModel.book = moshi.adapter(ItemModel.Book::class.java)
                        .fromJson(externalStr)
                    ItemType.HYBRID.value -> itemDbModel.hybrid = moshi.adapter(ItemModel.Hybrid::class.java)
                        .fromJson(externalStr)
                    ItemType.DOCUMENT.value -> itemDbModel.document = moshi.adapter(ItemModel.Document::class.java)
                        .fromJson(externalStr)
                    ItemType.VIDEO.value -> itemDbModel.video = moshi.adapter(ItemModel.Video::class.java)
                        .fromJson(externalStr)
                    ItemType.AUDIO.value -> itemDbModel.audio = moshi.adapter(ItemModel.Audio::class.java)
                        .fromJson(externalStr)
                    ItemType.COURSE.value -> itemDbModel.course = moshi.adapter(ItemModel.Course::class.java)
                        .fromJson(externalStr)
                }
                // Any purchase row marks the item as purchased. pending and archived come from the
                // first row only and default to false when there are no rows.
                itemModel.purchased = purchaseStatus.isNotEmpty()
                itemModel.pending = purchaseStatus.firstOrNull()?.pending ?: false
                itemModel.archived = purchaseStatus.firstOrNull()?.archived ?: false
                // wishlist status likewise comes from the first wishlist row and defaults to false
                // when there are no rows.
                itemModel.inWishlist =
                    wishlistStatus.firstOrNull()?.status ?: false
                itemModel.readProgress = readProgress
                itemModel
            }
        )
    }
}
