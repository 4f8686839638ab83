/*
 * Builds a retail showcase in which banners, categories, most-read, latest and audio items are
 * merged into a single batch. That batch is sorted by descending content-type weight and its
 * groups are emitted 100 ms apart. The most-read and latest lists are limited to books, and the
 * source is the network or the local database depending on connectivity when the call is made.
 * Item lookups go to the local repository, and the banner flag comes from the corporate offer
 * details.
 */
package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.TimeUnit
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ShowcaseInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.usecases.banners.interfaces.GetBannersUseCase
import ru.talsalor.domain.usecases.categories.interfaces.GetShowcaseCategoriesUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetAudioItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetLatestItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetMostReadableItemsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails
import ru.talsalor.environment.receivers.NetworkStateReceiver

/**
 * Implements ShowcaseInteractor with five use cases, the item repository, offer details and a
 * network-state check.
 */
class ShowcaseInteractorRetailImpl(private val itemDbRepository: ItemDbRepository,
                                   private val offerDetailsManager: SingleCorporateOfferDetails,
                                   private val getShowcaseCategoriesUseCase: GetShowcaseCategoriesUseCase,
                                   private val getLatestItemsUseCase: GetLatestItemsUseCase,
                                   private val getMostReadableItemsUseCase: GetMostReadableItemsUseCase,
                                   private val getBannersUseCase: GetBannersUseCase,
                                   private val getAudioItemsUseCase: GetAudioItemsUseCase,
                                   private val networkStateReceiver: NetworkStateReceiver,
                                   private val settings: Settings) : ShowcaseInteractor {
    companion object {
        private const val INITIAL_ITEM_COUNT = 10
        /**
         * Added to a category's content-type weight, which the sort compares, so a category at 0
         * ranks as 100 and one at 30 as 130, ahead of any group weighted below that.
         */
        private const val SHOWCASE_CATEGORIES_DEFAULT_WEIGHT = 100
    }

    override fun loadShowcase(): Observable<AbstractGroupModel> {
        // Only the most-read and latest use cases take this filter; banners, categories and audio
        // are not narrowed by it.
        val filterType = FilterType.BOOKS_ONLY
        val sourceType: SourceType = if (networkStateReceiver.isInternetAvailable()) SourceType.NET else SourceType.DB

        // Because sorted waits for all five merged sources to complete, nothing is emitted until
        // the slowest finishes. concatMap then emits each group 100 ms after the previous one, in
        // sorted order.
        return getBannersUseCase.execute(sourceType)
                .mergeWith(getShowcaseCategoriesUseCase
                        .execute(INITIAL_ITEM_COUNT, 0, sourceType)
                        .flatMapIterable { it }
                        .map {
                            // Mutates the category's contentType in place before it enters the
                            // merge.
                            it.contentType.weight = if (it.contentType.weight == 0) SHOWCASE_CATEGORIES_DEFAULT_WEIGHT else it.contentType.weight + SHOWCASE_CATEGORIES_DEFAULT_WEIGHT
                            return@map it
                        })
                .mergeWith(getMostReadableItemsUseCase.execute(INITIAL_ITEM_COUNT, 0, filterType, sourceType))
                .mergeWith(getLatestItemsUseCase.execute(INITIAL_ITEM_COUNT, 0, filterType, sourceType))
                .mergeWith(getAudioItemsUseCase.execute(INITIAL_ITEM_COUNT, 0, sourceType))
                .sorted { ad1, ad2 -> ad2.contentType.weight - ad1.contentType.weight }
                .concatMap { Observable.just(it).delay(100, TimeUnit.MILLISECONDS) }
    }

    override fun getItemType(itemId: Int): Single<String> = itemDbRepository.getItemTypeById(itemId)

    /**
     * Empty list when the repository stream completes without emitting.
     */
    override fun getItemById(id: Int): Single<List<ItemModel>> = itemDbRepository.getItemById(id).first(listOf())

    /**
     * Read from the offer details on each call, with no fallback value.
     */
    override fun isBannersEnabled(): Boolean = offerDetailsManager.isBannersEnabled
}
