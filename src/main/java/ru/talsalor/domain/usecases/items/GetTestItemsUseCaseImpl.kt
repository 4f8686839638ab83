/*
 * Builds the tests group, which comes only from the network, since the database loader always
 * yields an empty list. execute picks the loaders by SourceType and wraps each list in an
 * ItemGroupModel tagged TESTS with id -1. Unlike the recommendations loaders, the network loader
 * does not check for an account user.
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
import ru.talsalor.domain.usecases.items.interfaces.GetTestItemsUseCase
import ru.talsalor.environment.Settings

class GetTestItemsUseCaseImpl(
    private val itemNetRepository: ItemNetRepository,
    private val settings: Settings
) : GetTestItemsUseCase {

    override fun execute(limit: Int, offset: Int, sourceType: SourceType): Observable<ItemGroupModel> {

        val stream = when(sourceType) {

            // Because the database side is always empty, this case emits the network group
            // followed by an empty group, and DB_AND_NET emits them in the reverse order.
            SourceType.NET_AND_DB -> {
                Single.concat(
                    loadTestsFromNet(limit, offset),
                    loadTestsFromDb()
                ).toObservable()
            }
            SourceType.DB_AND_NET -> {
                Single.concat(
                    loadTestsFromDb(),
                    loadTestsFromNet(limit, offset)
                ).toObservable()
            }
            SourceType.DB -> {
                loadTestsFromDb().toObservable()
            }
            SourceType.NET -> {
                loadTestsFromNet(limit, offset).toObservable()
            }
        }

        return stream.map { items ->
            ItemGroupModel(
                id = -1,
                contentType = ContentType.TESTS,
                items = items.toMutableList()
            )
        }
    }

    private fun loadTestsFromDb() : Single<List<ItemViewModel>> {
        // пока не храним на бд
        return Single.just(emptyList())
    }

    private fun loadTestsFromNet(limit: Int, offset: Int) : Single<List<ItemViewModel>> {

        // onErrorReturnItem sits before the mapping, so a failed fetch yields an empty list
        // instead of an error, while an exception thrown by ItemViewMapper would still reach
        // subscribers.
        return itemNetRepository.getTests(
            limit = limit,
            offset = offset,
        )
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(listOf())
            .map { items ->
                items.map {item ->
                    ItemViewMapper.map(item)
                }
            }
    }
}
