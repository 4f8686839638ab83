/*
 * Declares the network contract for catalogue items, reached through Retrofit and RxJava. List
 * queries page with limit and offset, and several take forceUpdate, which defaults to false.
 * Inventory, archive and wishlist calls mostly return item lists, while both remove-from-inventory
 * and remove-from-wishlist return a Boolean. Purchase verification, test results and file download
 * each return their own response type.
 */
package ru.talsalor.domain.repository.net

import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody
import retrofit2.Response
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.domain.TestResultModel
import ru.talsalor.data.model.net.AnswerData
import ru.talsalor.data.model.net.JointItemResponse
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.ItemType

interface ItemNetRepository {

    /**
     * categoryId defaults to null and forceUpdate to false, so callers may leave both out; types
     * narrows the result by FilterType.
     */
    fun getLatestItems(
        limit: Int,
        offset: Int,
        types: List<FilterType>,
        categoryId: Int? = null,
        forceUpdate: Boolean = false,
    ): Single<List<ItemModel>>

    /**
     * With types left at its empty default, the query is sent without any type filter argument.
     */
    fun search(limit: Int, offset: Int, query: String, types: List<FilterType> = emptyList()): Single<List<ItemModel>>

    fun getItemsByCategory(
        categoryId: Int,
        limit: Int,
        offset: Int,
        types: List<FilterType>,
    ): Single<List<ItemModel>>

    fun getItemById(itemId: Int): Single<List<ItemModel>>

    /**
     * fields defaults to null, so callers may leave it out; a non-null list names the fields to
     * request.
     */
    fun getItemsByIds(itemIds: List<Int>, fields: List<String>? = null): Single<List<ItemModel>>

    fun getMostReadableItems(
        limit: Int,
        offset: Int,
        types: List<FilterType>,
        categoryId: Int? = null,
        forceUpdate: Boolean = false,
    ): Single<List<ItemModel>>

    fun getGames(limit: Int, offset: Int, forceUpdate: Boolean = false): Single<List<ItemModel>>

    fun getTests(limit: Int, offset: Int, forceUpdate: Boolean = false): Single<List<ItemModel>>

    fun getAudioItems(limit: Int, offset: Int, forceUpdate: Boolean = false): Single<List<ItemModel>>

    fun getVideoItems(limit: Int, offset: Int, forceUpdate: Boolean = false): Single<List<ItemModel>>

    fun getBooks(limit: Int, offset: Int, forceUpdate: Boolean = false): Single<List<ItemModel>>

    fun getDocuments(limit: Int, offset: Int, forceUpdate: Boolean = false): Single<List<ItemModel>>

    fun getCourses(limit: Int, offset: Int, forceUpdate: Boolean = false): Single<List<ItemModel>>

    fun getItemsByGoogleIds(googleIds: List<String>, fields: List<String>? = null): Single<List<ItemModel>>

    /**
     * Unlike the other list queries, this takes ItemType values rather than FilterType.
     */
    fun getRecommendationItems(
        limit: Int,
        offset: Int,
        types: List<ItemType>,
        forceUpdate: Boolean = false,
    ): Single<List<ItemModel>>

    fun getGift(code: String): Single<List<ItemModel>>

    /**
     * Returns a JointItemResponse instead of an item list, so callers must unpack it themselves.
     */
    fun verifyPurchase(receipt: String, buyType: String): Single<JointItemResponse>

    fun getInventoryItems(): Single<List<ItemModel>>

    fun addToInventory(itemId: Int, isArchived: Boolean? = null): Single<List<ItemModel>>

    /**
     * Returns a Boolean rather than the item list that addToInventory returns.
     */
    fun removeFromInventory(itemId: Int): Single<Boolean>

    fun addToArchive(itemId: Int): Single<List<ItemModel>>

    fun removeFromArchive(itemId: Int): Single<List<ItemModel>>

    fun getWishlistItems(): Single<List<ItemModel>>

    fun addToWishlist(itemId: Int): Single<List<ItemModel>>

    fun removeFromWishlist(itemId: Int): Single<Boolean>

    fun requestTestResults(id: Int, questions: List<AnswerData>): Single<TestResultModel>

    /**
     * Marked deprecated with a message stating that the feature is switched off.
     */
    @Deprecated("Функционал отключён и утратил актуальность")
    fun getCollectionItems(limit: Int, offset: Int): Single<List<ItemModel>>

    @Deprecated("Функционал отключён и утратил актуальность")
    fun getItemsForCollection(id: Int): Single<List<ItemModel>>

    /**
     * Returns the raw Retrofit Response with an OkHttp body, so the caller checks the status and
     * reads or closes the body itself.
     */
    fun downloadItem(itemId: Int, fileId: Int, secure: Boolean): Single<Response<ResponseBody>>
}
