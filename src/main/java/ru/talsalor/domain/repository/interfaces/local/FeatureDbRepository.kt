/*
 * Declares local storage for feature toggle lists keyed by offer id, with one-shot Single reads
 * and Completable writes and deletes.
 */
package ru.talsalor.domain.repository.interfaces.local

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.FeatureToggleList

interface FeatureDbRepository {
    fun updateFeatureLists(featureLists: List<FeatureToggleList>): Completable

    fun getFeatureListByOfferId(offerId: Int): Single<List<FeatureToggleList>>

    fun deleteFeatureListByOfferId(offerId: Int): Completable
}
