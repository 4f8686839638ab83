/*
 * Implements the item network repository on top of the API interface, and most chains follow the
 * same path: the API call, `subscribeOn(Schedulers.io())`, error logging through `DebugUtil`, then
 * a map from response lists to `ItemModel` through `JointItemResponseMapper`. The `doOnError`
 * steps only log, so every failure still reaches the subscriber. The `isRetail` flag, fixed at
 * construction, picks bestseller endpoints over most-readable ones and narrows the default type
 * filter to `ALL_TYPES_WITHOUT_DOCUMENT_COURSE`. Paged methods pass `limit` and `offset` straight
 * to the API, and some also hand the mapper an absolute position.
 */
package ru.talsalor.data.repository.net

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response
import ru.talsalor.data.mapper.JointItemResponseMapper
import ru.talsalor.data.mapper.TestResultMapper
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.domain.TestResultModel
import ru.talsalor.data.model.net.AnswerData
import ru.talsalor.data.model.net.JointItemResponse
import ru.talsalor.data.model.net.TestResultDataRequest
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails
import ru.talsalor.other.util.DebugUtil

/**
 * `isRetail` is read on each call rather than cached per request, so one instance always uses the
 * same endpoint family and default type set for its whole life.
 */
class ItemNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface,
    private val offerDetails: SingleCorporateOfferDetails,
    private val isRetail: Boolean
) : ItemNetRepository {

    /**
     * `secure` chooses between two content endpoints that return the same raw
     * `Response<ResponseBody>` type. No `subscribeOn` is added here, so the caller decides the
     * scheduler.
     */
    override fun downloadItem(itemId: Int, fileId: Int, secure: Boolean): Single<Response<ResponseBody>> {
        return if (secure) {
            talsalorApi.loadItemContentSecure(itemId, fileId)
        } else {
            talsalorApi.loadItemContentRaw(itemId, fileId)
        }.doOnError { DebugUtil.printStackTrace(it, object {}) }
    }

    /**
     * Each mapped item gets the absolute position `offset + index`, so with offset 20 the third
     * result gets 22 and stays unique across pages. Every item is mapped with third argument 1.
     */
    override fun getLatestItems(
        limit: Int,
        offset: Int,
        types: List<FilterType>,
        categoryId: Int?,
        forceUpdate: Boolean
    ): Single<List<ItemModel>> =
        talsalorApi.getLatest(
            limit = limit,
            offset = offset,
            types = types.map { it.value },
            categoryId = categoryId
        )
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.mapIndexed { index, itemResponse ->
                    JointItemResponseMapper.map(itemResponse, offset + index, 1)
                }
            }

    /**
     * Takes `ItemType` values rather than `FilterType`, has no category, and maps every item with
     * `offset + index` and third argument 3.
     */
    override fun getRecommendationItems(
        limit: Int,
        offset: Int,
        types: List<ItemType>,
        forceUpdate: Boolean
    ): Single<List<ItemModel>> {
        return talsalorApi.getRecommendations(
            limit = limit,
            offset = offset,
            types = types.map { it.value }
        )
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.mapIndexed { index, itemResponse ->
                    JointItemResponseMapper.map(itemResponse, offset + index, 3)
                }
            }
    }

    /**
     * Result positions follow the `offset + index` rule, and every item is mapped with third
     * argument 2.
     */
    override fun getMostReadableItems(
        limit: Int,
        offset: Int,
        types: List<FilterType>,
        categoryId: Int?,
        forceUpdate: Boolean
    ): Single<List<ItemModel>> {
        // Retail instances ask for bestsellers, and the others ask for most-readable items. Both
        // endpoints take identical arguments, so the mapping below does not depend on which one
        // ran.
        val request = if (!isRetail)
            talsalorApi.getMostReadable(
                limit = limit,
                offset = offset,
                types = types.map { it.value },
                categoryId = categoryId
            )
        else talsalorApi.getBestsellers(
            limit = limit,
            offset = offset,
            types = types.map { it.value },
            categoryId = categoryId
        )

        return request
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.mapIndexed { index, itemResponse ->
                    JointItemResponseMapper.map(itemResponse, offset + index, 2)
                }
            }
    }

    /**
     * Uses the one-argument mapper overload, so no position value is set. The video, audio,
     * collection, document and course methods below follow the same pattern.
     */
    override fun getBooks(limit: Int, offset: Int, forceUpdate: Boolean): Single<List<ItemModel>> =
        talsalorApi.getBooks(limit = limit, offset = offset)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }

    override fun getVideoItems(limit: Int, offset: Int, forceUpdate: Boolean): Single<List<ItemModel>> =
        talsalorApi.getVideos(limit = limit, offset = offset)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }

    override fun getAudioItems(limit: Int, offset: Int, forceUpdate: Boolean): Single<List<ItemModel>> =
        talsalorApi.getAudios(limit = limit, offset = offset)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }

    /**
     * Unlike its sibling list methods, this one takes no `forceUpdate` parameter.
     */
    override fun getCollectionItems(limit: Int, offset: Int): Single<List<ItemModel>> =
        talsalorApi.getCollections(limit = limit, offset = offset)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }

    override fun getDocuments(limit: Int, offset: Int, forceUpdate: Boolean): Single<List<ItemModel>> =
        talsalorApi.getDocuments(limit = limit, offset = offset)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }

    override fun getCourses(limit: Int, offset: Int, forceUpdate: Boolean): Single<List<ItemModel>> =
        talsalorApi.getCourses(limit = limit, offset = offset)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }

    /**
     * The API is called with positional arguments `(limit, offset)`. Each item is mapped with
     * position `offset + index` and third argument 2, the same as the most-readable list.
     */
    override fun getGames(limit: Int, offset: Int, forceUpdate: Boolean): Single<List<ItemModel>> {
        return talsalorApi.getGames(limit, offset)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.mapIndexed { index, itemResponse ->
                    JointItemResponseMapper.map(itemResponse, offset + index, 2)
                }
            }
    }

    /**
     * Follows the same shape as `getGames`: positional paging arguments, and each item mapped with
     * `offset + index` and 2.
     */
    override fun getTests(limit: Int, offset: Int, forceUpdate: Boolean): Single<List<ItemModel>> {
        return talsalorApi.getTests(limit, offset)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.mapIndexed { index, itemResponse ->
                    JointItemResponseMapper.map(itemResponse, offset + index, 2)
                }
            }
    }

    /**
     * Wraps the test id and the collected answers into one request body and returns a single
     * result converted by `TestResultMapper`.
     */
    override fun requestTestResults(id: Int, questions: List<AnswerData>): Single<TestResultModel> {
        return talsalorApi.requestTestResults(TestResultDataRequest(id, questions))
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { TestResultMapper.mapFromNetModel(it) }
    }

    /**
     * Uses the same retail or non-retail endpoint choice as `getMostReadableItems`. The
     * `mapIndexed` index is discarded, so these items carry no position.
     */
    override fun getItemsByCategory(categoryId: Int, limit: Int, offset: Int,
                                    types: List<FilterType> ): Single<List<ItemModel>> {
        return if (!isRetail) {
            talsalorApi.getMostReadable(limit = limit, offset = offset, categoryId = categoryId,
                    types = types.map { it.value })
        }
        else {
            talsalorApi.getBestsellers(limit = limit, offset = offset, categoryId = categoryId,
                    types = types.map { it.value })
        }
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.mapIndexed { _, itemResponse ->
                    JointItemResponseMapper.map(itemResponse)
                }
            }
    }

    /**
     * The endpoint returns a list even for a single id. An unknown id can therefore produce an
     * empty list rather than an error, depending on the server.
     */
    override fun getItemById(itemId: Int): Single<List<ItemModel>> = talsalorApi
        .getItem(itemId)
        .subscribeOn(Schedulers.io())
        .doOnError { DebugUtil.printStackTrace(it, object {}) }
        .map { list ->
            list.map {
                JointItemResponseMapper.map(it)
            }
        }

    /**
     * The type filter cannot be passed in and comes only from `isRetail`. A null `fields` is
     * forwarded unchanged to `getItems`.
     */
    override fun getItemsByIds(itemIds: List<Int>, fields: List<String>?): Single<List<ItemModel>> {
        val types = if (isRetail) FilterType.ALL_TYPES_WITHOUT_DOCUMENT_COURSE.map { it.value } else FilterType.ALL_TYPES.map { it.value }

        return talsalorApi
            .getItems(ids = itemIds, types = types, fields = fields)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }
    }

    /**
     * Same as `getItemsByIds`, except items are looked up by string Google ids through the
     * `googleIds` parameter of `getItems`.
     */
    override fun getItemsByGoogleIds(googleIds: List<String>, fields: List<String>?): Single<List<ItemModel>> {
        val types = if (isRetail) FilterType.ALL_TYPES_WITHOUT_DOCUMENT_COURSE.map { it.value } else FilterType.ALL_TYPES.map { it.value }

        return talsalorApi
                .getItems(googleIds = googleIds, types = types, fields = fields)
                .subscribeOn(Schedulers.io())
                .doOnError { DebugUtil.printStackTrace(it, object {}) }
                .map { list ->
                    list.map {
                        JointItemResponseMapper.map(it)
                    }
                }
    }

    /**
     * Loads the collection, takes the `children` ids of its first entry, and fetches each child
     * with a separate `getItem` call. If the collection list is empty or `children` is null, the
     * result is an empty list. `flatMapSingle` emits children as their calls finish, so the output
     * order need not match `children`.
     */
    override fun getItemsForCollection(id: Int): Single<List<ItemModel>> = talsalorApi
        .getItem(id)
        .subscribeOn(Schedulers.io())
        .doOnError { DebugUtil.printStackTrace(it, object {}) }
        .map { list -> list.firstOrNull()?.children ?: listOf() }
        .flattenAsObservable { it }
        .flatMapSingle {
            // A failed child fetch becomes an empty list, which the filter below drops, so one
            // failing child does not fail the whole collection. For example, with children [5, 9,
            // 12] where 9 fails, two models are returned.
            talsalorApi.getItem(it).onErrorReturnItem(listOf())
        }
        .filter { it.isNotEmpty() }
        .map {
            // Only the first element of each child's response is mapped, and any extra elements
            // are ignored.
            JointItemResponseMapper.map(it.first())
        }
        .toList()

    /**
     * An empty `types` list means searching all types allowed for this build flavour. A non-empty
     * list is sent exactly as given.
     */
    override fun search(limit: Int, offset: Int, query: String, types: List<FilterType>): Single<List<ItemModel>> {
        val typesToSearch = if (types.isEmpty()) {
            if (isRetail) {
                FilterType.ALL_TYPES_WITHOUT_DOCUMENT_COURSE.map { it.value }
            } else {
                FilterType.ALL_TYPES.map { it.value }
            }
        } else types.map { it.value }

        return talsalorApi
            .search(limit, offset, query, typesToSearch)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }
    }

    /**
     * Entries whose raw `type` equals `ItemType.COLLECTION.value` are removed before mapping, so
     * collections never appear in the inventory result.
     */
    override fun getInventoryItems(): Single<List<ItemModel>> = talsalorApi
        .getInventoryFullItems(Int.MAX_VALUE)
        .subscribeOn(Schedulers.io())
        .doOnError { DebugUtil.printStackTrace(it, object {}) }
        .map { list ->
            list
                .filter { it.type != ItemType.COLLECTION.value }
                .map {
                    JointItemResponseMapper.map(it)
                }
        }

    /**
     * Returns the list the server sends back after the add, mapped to models. A null `isArchived`
     * is forwarded unchanged.
     */
    override fun addToInventory(itemId: Int, isArchived: Boolean?): Single<List<ItemModel>> =
        talsalorApi
            .addToInventory(itemId, isArchived)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }

    /**
     * The result is `Response.isSuccessful`, so an HTTP error status yields false instead of an
     * error. Transport failures still arrive as errors. No scheduler is set on this chain.
     */
    override fun removeFromInventory(itemId: Int): Single<Boolean> =
        talsalorApi
            .removeFromInventory(itemId)
            .map { it.isSuccessful }
            .doOnError { DebugUtil.printStackTrace(it, object {}) }

    /**
     * Returns the server's item list after archiving, mapped the same way as the inventory calls.
     */
    override fun addToArchive(itemId: Int): Single<List<ItemModel>> =
        talsalorApi
            .addToArchive(itemId)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }

    /**
     * Returns the server's item list after the item leaves the archive.
     */
    override fun removeFromArchive(itemId: Int): Single<List<ItemModel>> =
        talsalorApi
            .removeFromArchive(itemId)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }

    /**
     * Returns the server's item list after the add, mapped to models.
     */
    override fun addToWishlist(itemId: Int): Single<List<ItemModel>> =
        talsalorApi
            .addToWishlist(itemId)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { list ->
                list.map {
                    JointItemResponseMapper.map(it)
                }
            }

    /**
     * Like `removeFromInventory`, an HTTP error status becomes false rather than an error signal.
     */
    override fun removeFromWishlist(itemId: Int): Single<Boolean> =
        talsalorApi
            .removeFromWishlist(itemId)
            .map { it.isSuccessful }
            .doOnError { DebugUtil.printStackTrace(it, object {}) }

    /**
     * Unlike `getInventoryItems`, no collection filter is applied, so every returned entry is
     * mapped.
     */
    override fun getWishlistItems(): Single<List<ItemModel>> = talsalorApi
        .getWishlistFullItems()
        .subscribeOn(Schedulers.io())
        .doOnError { DebugUtil.printStackTrace(it, object {}) }
        .map { list ->
            list.map {
                JointItemResponseMapper.map(it)
            }
        }

    /**
     * Redeems or looks up the gift `code` and maps every returned item with the one-argument
     * mapper.
     */
    override fun getGift(code: String): Single<List<ItemModel>> =
        talsalorApi
            .getGift(code)
            .subscribeOn(Schedulers.io())
            .doOnError{ DebugUtil.printStackTrace(it, object {}) }
            .map { items -> items.map { JointItemResponseMapper.map(it) } }

    // buyType is not sent to the server
    override fun verifyPurchase(receipt: String, buyType: String): Single<JointItemResponse> =
        talsalorApi.verifyPurchase(receipt, buyType)
                    .subscribeOn(Schedulers.io())
                    .doOnError{ DebugUtil.printStackTrace(it, object {}) }
}
