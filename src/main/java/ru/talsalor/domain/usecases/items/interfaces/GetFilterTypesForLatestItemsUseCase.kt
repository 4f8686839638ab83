/*
 * Declares a Single yielding a FilterTypeModel list; it takes no arguments.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.FilterTypeModel

interface GetFilterTypesForLatestItemsUseCase {

    fun execute(): Single<List<FilterTypeModel>>
}
