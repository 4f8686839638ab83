/*
 * Wraps three filter-type API calls as Singles and passes each result through unchanged. Any error
 * goes to DebugUtil.printStackTrace and still reaches the subscriber, because doOnError only
 * observes it. The isRetail flag, fixed at construction, picks which endpoint backs the
 * most-readable list. No scheduler is set here, so each call runs wherever the caller subscribes.
 */
package ru.talsalor.data.repository.net

import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.net.FilterTypesResponse
import ru.talsalor.domain.repository.interfaces.net.FilterNetRepository
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

class FilterNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface,
    private val isRetail: Boolean
) : FilterNetRepository {

    override fun getFilterTypesForLatestItems(): Single<List<FilterTypesResponse>> {
        return talsalorApi.getLatestFilterTypes()
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
    }

    override fun getFilterTypesForMostReadableItems(): Single<List<FilterTypesResponse>> {
        // When isRetail is false the most-readable endpoint is used, and when it is true the
        // bestsellers endpoint is used; the caller gets the same result type either way.
        val request = if (!isRetail) {
            talsalorApi.getMostReadableFilterTypes()
        } else {
            talsalorApi.getBestsellersFilterTypes()
        }
        return request
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
    }

    override fun getFilterTypesForCategoryItems(categoryId: Int): Single<List<FilterTypesResponse>> {
        return talsalorApi.getCategoryFilterTypes(categoryId)
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
    }
}
