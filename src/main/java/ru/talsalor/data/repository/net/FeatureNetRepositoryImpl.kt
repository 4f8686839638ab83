/*
 * Fetches the feature toggles from the API on the io scheduler and logs errors before passing them
 * on. It maps the whole response into a single FeatureToggleList tied to the current offer id.
 */
package ru.talsalor.data.repository.net

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.FeatureDataMapper
import ru.talsalor.data.model.domain.FeatureToggleList
import ru.talsalor.domain.repository.interfaces.net.FeatureNetRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

class FeatureNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface,
    private val settings: Settings
) : FeatureNetRepository {
    override fun getFeatureToggleList(): Single<List<FeatureToggleList>> {
        // The offer id is read when the Single is built, not when it is subscribed, and is -1 if
        // settings hold no current offer.
        val currentOfferId = settings.getCurrentOfferModel()?.id ?: -1
        return talsalorApi.getFeatureToggleList()
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { listOf(FeatureDataMapper.mapFromNetModel(currentOfferId, it))}
    }
}
