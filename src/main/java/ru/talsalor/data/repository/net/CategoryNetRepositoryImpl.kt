/*
 * Loads all categories, showcase compilations or one category from the API. The retail flag picks
 * the type filter: retail asks for ALL_TYPES_WITHOUT_DOCUMENT_COURSE, anything else for ALL_TYPES.
 * Each request runs on the io scheduler and logs errors before passing them on. Every item is
 * mapped with the same type list that was sent.
 */
package ru.talsalor.data.repository.net

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.CategoryResponseMapper
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.domain.common.FilterType
import ru.talsalor.domain.repository.interfaces.net.CategoryNetRepository
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

class CategoryNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface,
    private val isRetail: Boolean
) : CategoryNetRepository {

    override fun getAllCategories(): Single<List<CategoryModel>> {
        // The retail flag is fixed at construction, so all three methods send the same type values
        // for the whole life of the instance.
        val types = if (isRetail) {
            FilterType.ALL_TYPES_WITHOUT_DOCUMENT_COURSE
        } else {
            FilterType.ALL_TYPES
        }.map { it.value }

        return talsalorApi.getCategories(
            types = types
        )
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map {
                // Sorted by weight, highest first, then by name among equal weights: 5 "B", 5 "A"
                // and 9 "C" come out as C, A, B.
                it.map { CategoryResponseMapper.map(it, types) }
                    .sortedWith(
                        compareByDescending<CategoryModel> { it.weight }
                            .thenBy { it.name }
                    )
            }
    }

    override fun getShowcaseCategories(): Single<List<CategoryModel>> {
        val types = if (isRetail) {
            FilterType.ALL_TYPES_WITHOUT_DOCUMENT_COURSE
        } else {
            FilterType.ALL_TYPES
        }.map { it.value }

        return talsalorApi.getCompilations(
            types = types
        )
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map {
                it.map { CategoryResponseMapper.map(it, types) }
                    .sortedByDescending { it.weight }
            }
    }

    /**
     * Returns a list even for a single id, kept in response order without sorting.
     */
    override fun getCategoryById(categoryId: Int): Single<List<CategoryModel>> {
        val types = if (isRetail) {
            FilterType.ALL_TYPES_WITHOUT_DOCUMENT_COURSE
        } else {
            FilterType.ALL_TYPES
        }.map { it.value }

        return talsalorApi.getCategory(
            category_id = categoryId,
            types = types
        )
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { it.map { CategoryResponseMapper.map(it, types) } }

    }

}
