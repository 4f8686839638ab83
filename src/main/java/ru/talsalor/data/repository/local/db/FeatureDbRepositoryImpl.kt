/*
 * Stores and reads feature toggle lists keyed by offer id, converting between FeatureToggleList
 * and its DB model with FeatureDataMapper in both directions. Reads return a Single and writes
 * return a Completable, and both replace errors with an empty list or completion.
 */
package ru.talsalor.data.repository.local.db

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.FeatureDataMapper
import ru.talsalor.data.model.domain.FeatureToggleList
import ru.talsalor.domain.repository.interfaces.local.FeatureDbRepository
import ru.talsalor.environment.db.ContentDatabase

class FeatureDbRepositoryImpl(
    private val contentDatabase: ContentDatabase
) : FeatureDbRepository {
    override fun getFeatureListByOfferId(offerId: Int): Single<List<FeatureToggleList>> {
        return contentDatabase.featureToggleListDao()
            .getFeatureToggleListByOfferId(offerId)
            .subscribeOn(Schedulers.io())
            .first(emptyList())
            .map { featureList ->
                 featureList.map { FeatureDataMapper.mapFromDbModel(it) }
            }
            .onErrorReturnItem(emptyList())
    }

    override fun deleteFeatureListByOfferId(offerId: Int): Completable {
        return Completable.fromCallable {
            // The offerId is passed as the key to deleteById.
            contentDatabase.featureToggleListDao().deleteById(offerId)
        }
            .onErrorComplete()
    }

    override fun updateFeatureLists(featureLists: List<FeatureToggleList>): Completable {
        return Completable.fromAction {
            contentDatabase.featureToggleListDao().upsert(
                featureLists.map { FeatureDataMapper.mapToDbModel(it) }
            )
        }
            .onErrorComplete()
    }
}
