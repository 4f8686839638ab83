/*
 * Sends a test's answers to the network and turns the result into a list of view models. The list
 * holds one entry on success and is empty on any request error. The linked items in each result
 * are converted with ItemViewMapper.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.ItemViewMapper
import ru.talsalor.data.model.domain.TestResultModel
import ru.talsalor.data.model.net.AnswerData
import ru.talsalor.data.model.presentation.TestResultViewModel
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.items.interfaces.RequestTestResultsUseCase
import ru.talsalor.environment.Settings

class RequestTestResultsUseCaseImpl(
    private val itemNetRepository: ItemNetRepository,
    private val settings: Settings
): RequestTestResultsUseCase {

    companion object {
        /**
         * Marker score placed in the fallback model so the next step can tell a failed request
         * from a real result.
         */
        private const val RANDOM_VALUE = -1230912308
    }

    override fun execute(
        id: Int,
        questions: List<AnswerData>
    ): Single<List<TestResultViewModel>> {
        // Errors are replaced by a model carrying the marker score. The following map turns that
        // model into an empty list, so callers never receive an error from this chain.
        return itemNetRepository.requestTestResults(id, questions)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(TestResultModel(score = RANDOM_VALUE))
            .map { if (it.score != RANDOM_VALUE) listOf<TestResultModel>(it) else listOf() }
            .map {
                // Score fields and texts are copied as they are; only the linked items are mapped.
                it.map { model ->
                    TestResultViewModel(
                        model.score,
                        model.maxScore,
                        model.scoreTitle,
                        model.advice,
                        model.description,
                        model.images,
                        model.items.map { article -> ItemViewMapper.map(article) },
                    )
                }
            }
    }

}
