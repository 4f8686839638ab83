/*
 * Declares a single network fetch of the feature toggle lists.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.FeatureToggleList

interface FeatureNetRepository {
    fun getFeatureToggleList(): Single<List<FeatureToggleList>>
}
