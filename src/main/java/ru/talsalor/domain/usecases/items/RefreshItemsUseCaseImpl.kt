/*
 * Deletes local items whose ids the server no longer returns. All local ids are sent to the
 * network with only the "id" field requested. Local ids missing from the answer are then removed
 * one at a time. Any failure that reaches the end is swallowed, so the Completable always
 * completes.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.kotlin.toObservable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.items.interfaces.RefreshItemsUseCase

class RefreshItemsUseCaseImpl(
    private val itemDbRepository: ItemDbRepository,
    private val itemNetRepository: ItemNetRepository
) : RefreshItemsUseCase {

    override fun execute(): Completable {
        // удаляем из локальной БД материалы, которых больше нет на сервере
        return itemDbRepository.getAllItemIds()
            .subscribeOn(Schedulers.io())
            .first(emptyList())
            .flatMapCompletable { items ->
                return@flatMapCompletable itemNetRepository.getItemsByIds(items, listOf("id"))
                    .subscribeOn(Schedulers.io())
                    .onErrorReturnItem(emptyList())
                    .map { it.map { item -> item.itemDbModel?.id?: -1} }
                    .flatMapCompletable { netItems ->
                        if (netItems.isNotEmpty()) {
                            // An empty answer, including a failed request mapped to an empty list,
                            // removes nothing. For local [1, 2, 3] and server [1, 3], only 2 is
                            // removed. DelayError lets the remaining removals run after one fails.
                            return@flatMapCompletable items.minus(netItems)
                                .toObservable()
                                .subscribeOn(Schedulers.io())
                                .concatMapCompletableDelayError {
                                    itemDbRepository.removeItem(it)
                                }
                        }
                        return@flatMapCompletable Completable.complete()
                    }
            }
            .onErrorComplete()
    }

}
