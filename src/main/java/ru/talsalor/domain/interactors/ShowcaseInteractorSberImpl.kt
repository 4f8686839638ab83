/*
 * Builds the showcase feed as one stream and answers item lookups from the local item repository.
 * loadShowcase emits the banner-and-event block before the latest items and categories, because
 * concat subscribes to the second source only after the first completes. It then spaces every
 * element 100 ms apart. The stored offer config controls both event visibility and the banner
 * switch.
 */
package ru.talsalor.domain.interactors

import ru.talsalor.data.model.domain.FullOfferModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.data.model.presentation.EventModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ShowcaseInteractor
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.usecases.banners.interfaces.GetBannersUseCase
import ru.talsalor.domain.usecases.categories.interfaces.GetShowcaseCategoriesUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetLatestItemsUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import java.util.concurrent.TimeUnit

class ShowcaseInteractorSberImpl(
    private val itemDbRepository: ItemDbRepository,
    private val getShowcaseCategoriesUseCase: GetShowcaseCategoriesUseCase,
    private val getLatestItemsUseCase: GetLatestItemsUseCase,
    private val getBannersUseCase: GetBannersUseCase,
    private val networkStateReceiver: NetworkStateReceiver,
    private val settings: Settings
) : ShowcaseInteractor {

    companion object {
        private const val INITIAL_ITEM_COUNT = 10
        private const val SHOWCASE_CATEGORIES_DEFAULT_WEIGHT = 100
    }

    override fun loadShowcase(): Observable<AbstractGroupModel> {

        // Chosen once per call, so a network change during loading does not switch sources that
        // were already requested.
        val sourceType = when {
            networkStateReceiver.isInternetAvailable() -> SourceType.NET
            else -> SourceType.DB
        }

        // Each sorted call buffers its whole source and emits only on completion, so nothing
        // appears until the banner use case completes. The comparators subtract weights to get
        // descending order: weights 100 and 5000 come out as 5000, then 100.
        return Observable.concat(
                // Отображаем баннеры и события
                getBannersUseCase.execute(sourceType)
                    .mergeWith(Observable.just(settings.currentOfferModel ?: FullOfferModel())
                        .map { offer ->
                            EventModel(
                                    visible = offer?.config?.eventsEnabled ?: false
                            )
                        }
                    )
                    .sorted { o1, o2 ->  o2.contentType.weight - o1.contentType.weight},

                // Новинки
                getLatestItemsUseCase.execute(
                        limit = INITIAL_ITEM_COUNT,
                        offset = 0,
                        sourceType = sourceType
                ).map {
                    // Переопределяем вес новинок
                    it.contentType.weight = 7000
                    // The weight is overwritten on the emitted object itself. The latest items are
                    // not sorted here, so they interleave with the sorted categories by arrival
                    // time.
                    it
                }
                    // Обрабатываем категории
                .mergeWith(getShowcaseCategoriesUseCase
                    .execute(
                            limit = INITIAL_ITEM_COUNT,
                            offset = 0,
                        sourceType = sourceType
                    )
                    .flatMapIterable { it }
                    // Сортируем по весу
                    .sorted { o1, o2 -> o2.weight - o1.weight}
                )
        )
        .concatMap { Observable.just(it).delay(100, TimeUnit.MILLISECONDS) }
    }

    override fun getItemType(itemId: Int): Single<String> = itemDbRepository.getItemTypeById(itemId)

    /**
     * first() keeps only the repository's first emission and yields an empty list if the source
     * completes without one.
     */
    override fun getItemById(id: Int): Single<List<ItemModel>> = itemDbRepository.getItemById(id).first(emptyList())

    override fun isBannersEnabled(): Boolean {
        // Banners default to enabled when no offer or config is stored, whereas events in
        // loadShowcase default to hidden.
        return settings.currentOfferModel?.config?.bannersEnabled ?: true
    }
}
