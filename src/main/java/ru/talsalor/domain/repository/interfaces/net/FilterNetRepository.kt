/*
 * Declares network fetches of the available filter types for the latest, most-readable and
 * per-category item lists, each as raw responses in a Single.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.net.FilterTypesResponse

interface FilterNetRepository {

    fun getFilterTypesForLatestItems(): Single<List<FilterTypesResponse>>

    fun getFilterTypesForMostReadableItems(): Single<List<FilterTypesResponse>>

    fun getFilterTypesForCategoryItems(categoryId: Int): Single<List<FilterTypesResponse>>

}
