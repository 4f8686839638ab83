/*
 * Builds the home showcase as one Rx stream of group models and answers item lookups from the
 * local repository. The showcase reads from the network or the local database, chosen once per
 * call. Sources are fetched in three batches. Each batch merges its sources concurrently and sorts
 * the collected results by descending content-type weight. concatWith starts the next batch only
 * after the previous one completes, and flags in the current offer config switch events, games and
 * tests on or off.
 */
package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.TimeUnit
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.data.model.presentation.EventModel
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ShowcaseInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.usecases.banners.interfaces.GetBannersUseCase
import ru.talsalor.domain.usecases.categories.interfaces.GetShowcaseCategoriesUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetAudioItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetCourseItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetDocumentsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetGameItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetLatestItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetMostReadableItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetTestItemsUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetVideoItemsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver

/**
 * Implements ShowcaseInteractor over ten use cases, the item repository, a network-state check and
 * Settings, whose current offer config is read on each call rather than kept.
 */
class ShowcaseInteractorImpl(private val itemDbRepository: ItemDbRepository,
                             private val getShowcaseCategoriesUseCase: GetShowcaseCategoriesUseCase,
                             private val getLatestItemsUseCase: GetLatestItemsUseCase,
                             private val getMostReadableItemsUseCase: GetMostReadableItemsUseCase,
                             private val getDocumentsUseCase: GetDocumentsUseCase,
                             private val getAudioItemsUseCase: GetAudioItemsUseCase,
                             private val getVideoItemsUseCase: GetVideoItemsUseCase,
                             private val getCourseItemsUseCase: GetCourseItemsUseCase,
                             private val getBannersUseCase: GetBannersUseCase,
                             private val getTestItemsUseCase: GetTestItemsUseCase,
                             private val getGameItemsUseCase: GetGameItemsUseCase,
                             private val networkStateReceiver: NetworkStateReceiver,
                             private val settings: Settings) : ShowcaseInteractor {
    companion object {
        /**
         * Each use case is called with this count and 0 as the following argument.
         */
        private const val INITIAL_ITEM_COUNT = 10
        /**
         * Offset applied to category weights: 0 becomes 100 and 7 becomes 107.
         */
        private const val SHOWCASE_CATEGORIES_DEFAULT_WEIGHT = 100
    }

    /**
     * Emits banners, an event marker, categories and most-read items first, then latest, audio,
     * course and video, then documents, games and tests. When games or tests are disabled, an
     * empty ItemGroupModel takes their place and is sorted with the rest. The comparator ad2 minus
     * ad1 orders by descending weight, e.g. 300 before 120.
     */
    override fun loadShowcase(): Observable<AbstractGroupModel> {
        // Decided when loadShowcase is called, so a connection change after subscription does not
        // switch the source of this stream.
        val sourceType: SourceType = if (networkStateReceiver.isInternetAvailable()) SourceType.NET else SourceType.DB

        // sorted buffers until every merged source in its batch completes, so nothing from a batch
        // appears before its slowest source finishes, and an error from any source ends the whole
        // stream. concatMap then emits each element 100 ms after the previous one, keeping the
        // sorted order.
        return getBannersUseCase
                .execute(sourceType)
                .mergeWith(Observable.just(EventModel(visible = settings.currentOfferModel?.config?.eventsEnabled ?: false)))
                .mergeWith(getShowcaseCategoriesUseCase
                        .execute(INITIAL_ITEM_COUNT, 0, sourceType)
                        .flatMapIterable { it }
                        .map {
                            // Mutates each category in place and passes the same object on; e.g.
                            // weight 0 becomes 100 and weight 20 becomes 120.
                            it.weight = if (it.weight == 0) SHOWCASE_CATEGORIES_DEFAULT_WEIGHT else it.weight + SHOWCASE_CATEGORIES_DEFAULT_WEIGHT
                            return@map it
                        })
                .mergeWith(getMostReadableItemsUseCase.execute(INITIAL_ITEM_COUNT, 0, sourceType = sourceType))
                .sorted { ad1, ad2 -> ad2.contentType.weight - ad1.contentType.weight }
                .concatWith(getLatestItemsUseCase
                        .execute(INITIAL_ITEM_COUNT, 0, sourceType = sourceType)
                        .mergeWith(getAudioItemsUseCase.execute(INITIAL_ITEM_COUNT, 0, sourceType))
                        .mergeWith(getCourseItemsUseCase.execute(INITIAL_ITEM_COUNT, 0, sourceType))
                        .mergeWith(getVideoItemsUseCase.execute(INITIAL_ITEM_COUNT, 0, sourceType))
                        .sorted { ad1, ad2 -> ad2.contentType.weight - ad1.contentType.weight })
                .concatWith(getDocumentsUseCase
                        .execute(INITIAL_ITEM_COUNT, 0, sourceType)
                        .mergeWith(if (settings.currentOfferModel?.config?.gamesEnabled == true)
                            getGameItemsUseCase.execute(INITIAL_ITEM_COUNT, 0, sourceType)
                        else Observable.just(ItemGroupModel()))
                        .mergeWith(if (settings.currentOfferModel?.config?.testsEnabled == true)
                            getTestItemsUseCase.execute(INITIAL_ITEM_COUNT, 0, sourceType)
                        else Observable.just(ItemGroupModel()))
                        .sorted { ad1, ad2 -> ad2.contentType.weight - ad1.contentType.weight })
                .concatMap { Observable.just(it).delay(100, TimeUnit.MILLISECONDS) }
    }

    /**
     * Reads the type from the local repository whatever the network state.
     */
    override fun getItemType(itemId: Int): Single<String> = itemDbRepository.getItemTypeById(itemId)

    /**
     * first keeps only the repository's first emission and yields an empty list if the stream
     * completes without one.
     */
    override fun getItemById(id: Int): Single<List<ItemModel>> = itemDbRepository.getItemById(id).first(listOf())

    /**
     * Banners count as enabled when no offer or config is loaded.
     */
    override fun isBannersEnabled(): Boolean = settings.currentOfferModel?.config?.bannersEnabled ?: true
}
