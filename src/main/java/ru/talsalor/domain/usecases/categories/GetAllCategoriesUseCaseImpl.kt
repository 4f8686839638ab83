/*
 * Loads every category. The network is used when the receiver reports internet at call time, and
 * the local database is used otherwise. A non-empty network result replaces the stored categories
 * before it is emitted, so the database stays in step with the last successful fetch. Both loaders
 * drop categories whose count is zero.
 */
package ru.talsalor.domain.usecases.categories

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.net.CategoryNetRepository
import ru.talsalor.domain.repository.local.CategoryDbRepository
import ru.talsalor.domain.usecases.categories.interfaces.GetAllCategoriesUseCase
import ru.talsalor.environment.receivers.NetworkStateReceiver

class GetAllCategoriesUseCaseImpl(
    private val categoryDbRepository: CategoryDbRepository,
    private val categoryNetRepository: CategoryNetRepository,
    private var networkStateReceiver: NetworkStateReceiver
) : GetAllCategoriesUseCase {

    override fun execute(): Observable<List<CategoryModel>> {
        // Availability is read once, when execute is called, so a later connection change does not
        // switch the source of the returned stream.
        val type =
            if (networkStateReceiver.isInternetAvailable())
                SourceType.NET
            else
                SourceType.DB
        return when (type) {
            SourceType.NET_AND_DB -> {
                val netFirst: Single<List<CategoryModel>> = loadCategoriesFromNet()
                val dbSecond: Single<List<CategoryModel>> = loadCategoriesFromDb().first(emptyList())

                Single.concat(netFirst, dbSecond).toObservable()
            }

            SourceType.DB_AND_NET -> {
                val dbFirst: Single<List<CategoryModel>> = loadCategoriesFromDb().first(emptyList())
                val netSecond = loadCategoriesFromNet()

                Single.concat(dbFirst, netSecond).last(emptyList()).toObservable()
            }

            SourceType.DB -> loadCategoriesFromDb()
            SourceType.NET -> loadCategoriesFromNet().toObservable()
        }
    }

    /**
     * Runs on the io scheduler and filters each list the repository emits, so the stream follows
     * the repository observable for as long as it keeps emitting.
     */
    private fun loadCategoriesFromDb(): Observable<List<CategoryModel>> {
        return categoryDbRepository.getAllCategories()
            .subscribeOn(Schedulers.io())
            .map { list -> list.filter { it.count != 0 } }
    }

    /**
     * A network error becomes an empty list, so this Single does not fail from the fetch itself.
     * An empty list skips the write and leaves the stored categories intact. Otherwise the table
     * is cleared and refilled first, and the zero-count entries are stored even though the emitted
     * list omits them.
     */
    private fun loadCategoriesFromNet(): Single<List<CategoryModel>> {
        return categoryNetRepository.getAllCategories()
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .flatMap {
                if (it.isEmpty()) Single.just(it)
                else
                    categoryDbRepository.clearAndUpdateCategories(it)
                        .toSingleDefault(it)
            }
            .map { list -> list.filter { it.count != 0 } }
    }

}
