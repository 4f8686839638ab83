/*
 * Reads item progress from the database, the network or both, in the order the source type picks.
 * Database reads are Observables that may emit more than once. Network reads are one-shot Singles
 * whose errors become empty lists. The deprecation annotation points callers to
 * ProgressInteractor.
 */
package ru.talsalor.domain.usecases.progress

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ProgressDbRepository
import ru.talsalor.domain.repository.interfaces.net.ProgressNetRepository
import ru.talsalor.domain.usecases.progress.interfaces.GetProgressUseCase

@Deprecated("Функционал перенесён в ProgressInteractor во избежание разделения логики внутри бизнес-слоя")
class GetProgressUseCaseImpl(
    private val progressDbRepository: ProgressDbRepository,
    private val progressNetRepository: ProgressNetRepository
) : GetProgressUseCase {
    override fun execute(itemId: Int, itemType: ItemType, sourceType: SourceType): Observable<List<ItemProgressModel>> {
        return when (sourceType) {
            SourceType.DB -> getProgressFromDB(itemId, itemType)
            SourceType.NET -> getProgressFromNet(itemId, itemType).toObservable()
            // If the database errors, its result is replaced with an empty list and the network is
            // queried. Because of flatMap, each empty database emission starts its own network
            // request, while non-empty emissions pass through unchanged.
            SourceType.DB_AND_NET -> getProgressFromDB(itemId, itemType)
                .onErrorReturnItem(emptyList())
                .flatMap {
                    if (it.isEmpty()) {
                        getProgressFromNet(itemId, itemType).toObservable().onErrorReturnItem(listOf())
                    } else {
                        Observable.just(it)
                    }
                }
            // An empty network result, including one caused by a failed call, switches to the
            // database stream. Database errors are not caught on this path, so they reach the
            // subscriber.
            SourceType.NET_AND_DB -> getProgressFromNet(itemId, itemType).toObservable()
                .flatMap {
                    if (it.isEmpty()) {
                        getProgressFromDB(itemId, itemType)
                    } else {
                        Observable.just(it)
                    }
                }
        }
    }

    /**
     * The source type is ignored here and the database is always read. Each emitted list is
     * flattened, so subscribers receive one progress item per emission, and an empty list emits
     * nothing.
     */
    override fun execute(sourceType: SourceType): Observable<ItemProgressModel> {
        return getAllProgressFromDB()
    }

    private fun getProgressFromDB(itemId: Int, itemType: ItemType): Observable<List<ItemProgressModel>> {
        return progressDbRepository.getProgressForItem(itemId, itemType)
    }

    private fun getProgressFromNet(itemId: Int, itemType: ItemType): Single<List<ItemProgressModel>> {
        return progressNetRepository.getProgressForItem(itemId, itemType).onErrorReturnItem(listOf())
    }

    private fun getAllProgressFromDB(): Observable<ItemProgressModel> {
        return progressDbRepository.getAllProgressForUser().flatMapIterable { it }
    }

    private fun getAllProgressFromNet(): Observable<List<ItemProgressModel>> {
        return Observable.just(emptyList())
    }
}
