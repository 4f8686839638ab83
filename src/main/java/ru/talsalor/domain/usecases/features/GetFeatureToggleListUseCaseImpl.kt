/*
 * Refreshes the stored feature toggles for the current offer. execute fetches the toggle list from
 * the network repository and wraps it with asUseCaseResult. It then writes the first entry, or a
 * default list tagged with the current offer id, into Settings. Finally it hands the full list to
 * the database repository and completes when that write completes.
 */
package ru.talsalor.domain.usecases.features

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.domain.FeatureToggleList
import ru.talsalor.domain.repository.interfaces.local.FeatureDbRepository
import ru.talsalor.domain.repository.interfaces.net.FeatureNetRepository
import ru.talsalor.domain.usecases.features.interfaces.GetFeatureToggleListUseCase
import ru.talsalor.environment.Settings
import ru.talsalor.extension.asUseCaseResult

class GetFeatureToggleListUseCaseImpl(
    private val featureDbRepository: FeatureDbRepository,
    private val featureNetRepository: FeatureNetRepository,
    private val settings: Settings
) : GetFeatureToggleListUseCase {

    override fun execute(): Completable {
        // When Settings hold no current offer model, -1 is used as the offer id and ends up in the
        // default toggle list written below.
        val currentOfferId = settings.getCurrentOfferModel()?.id ?: -1
        return getFeatureTogglesFromNet(currentOfferId)
            .asUseCaseResult()
            .map {
                // This Settings write is a side effect inside map, so it happens before the
                // database update is subscribed and is not undone if that update fails.
                updateFeatureTogglesInSharedPrefs(currentOfferId, it.data ?: listOf())
                it.data ?: listOf()
            }
            .flatMapCompletable {
                updateFeatureTogglesInDb(it)
            }
    }

    private fun getFeatureTogglesFromSharedPrefs(currentOfferId: Int): Single<List<FeatureToggleList>> {
        return Single.just(listOfNotNull(settings.getCurrentFeatureToggleList()))
    }

    private fun getFeatureTogglesFromDb(currentOfferId: Int): Single<List<FeatureToggleList>> {
        return featureDbRepository.getFeatureListByOfferId(currentOfferId)
    }

    private fun getFeatureTogglesFromNet(currentOfferId: Int): Single<List<FeatureToggleList>> {
        // onErrorReturnItem turns any network error into an empty list, which leads to the default
        // toggles being saved.
        return featureNetRepository.getFeatureToggleList().onErrorReturnItem(listOf())
    }

    private fun updateFeatureTogglesInSharedPrefs(
        currentOfferId: Int,
        featureToggle: List<FeatureToggleList>
    ) {
        // The elements are non-null, so only an empty list takes this branch. For example, with no
        // offer and a failed fetch, Settings get FeatureToggleList(offerId = -1, toggleList =
        // DEFAULT_FEATURE_TOGGLE_LIST).
        if (featureToggle.firstOrNull() == null) {
            settings.setCurrentFeatureToggleList(FeatureToggleList(
                    offerId = currentOfferId,
                    toggleList = FeatureToggleList.DEFAULT_FEATURE_TOGGLE_LIST
            ))
        } else {
            // Only the first entry is kept in Settings when several are returned; the whole list
            // still goes to the database.
            settings.setCurrentFeatureToggleList(featureToggle.first())
        }
    }

    private fun updateFeatureTogglesInDb(featureToggle: List<FeatureToggleList>): Completable {
        return featureDbRepository.updateFeatureLists(featureToggle)
    }
}
