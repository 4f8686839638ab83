/*
 * Loads one page of game items by the requested source type and wraps each loaded list in an
 * ItemGroupModel with content type GAMES. Each source is a Single of view-model lists. A combined
 * source type emits two groups, one after the other, and a single source type emits one group. The
 * local source always yields an empty list, and network failures become empty lists, so a failed
 * load still emits a group with no items.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.items.interfaces.GetGameItemsUseCase
import ru.talsalor.environment.Settings

class GetGameItemsUseCaseImpl(
    private val itemNetRepository: ItemNetRepository,
    private val settings: Settings
) : GetGameItemsUseCase {

    override fun execute(
        limit: Int,
        offset: Int,
        sourceType: SourceType
    ): Observable<ItemGroupModel> {
        return when (sourceType) {
            SourceType.NET_AND_DB -> {
                // concat subscribes to the database Single only after the network one succeeds.
                // The Observable therefore emits the network group first and an empty group
                // second.
                Single.concat(
                    loadGamesFromNet(limit, offset),
                    loadGamesFromDb()
                ).toObservable()
            }
            SourceType.DB_AND_NET -> {
                // The order is reversed here, so the empty database group comes before the network
                // group.
                Single.concat(
                    loadGamesFromDb(),
                    loadGamesFromNet(limit, offset)
                ).toObservable()
            }
            SourceType.DB -> {
                loadGamesFromDb().toObservable()
            }
            SourceType.NET -> {
                loadGamesFromNet(limit, offset).toObservable()
            }
        }
            .map {
                // toMutableList copies each emitted list into a new mutable list for the group
                // model.
                ItemGroupModel(
                    null,
                    -1,
                    ContentType.GAMES,
                    it.toMutableList()
                )
            }
    }

    /*
    Возвращаем пустой список
     */
    private fun loadGamesFromDb(): Single<List<ItemViewModel>> {
        return Single.just(emptyList())
    }

    /**
     * limit and offset go straight to the repository. onErrorReturnItem sits before the mapping,
     * so only repository errors become an empty list, and a mapper error still fails the Single.
     */
    private fun loadGamesFromNet(limit: Int, offset: Int): Single<List<ItemViewModel>> {
        return itemNetRepository.getGames(
            limit,
            offset
        )
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .map { itemModels -> itemModels.map { ItemViewMapper.map(it) } }
    }

}
