/*
 * Declares a Single that turns an id and its AnswerData list into a list of TestResultViewModel
 * entries.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.net.AnswerData
import ru.talsalor.data.model.presentation.TestResultViewModel

interface RequestTestResultsUseCase {

    fun execute(
        id: Int,
        questions: List<AnswerData>
    ): Single<List<TestResultViewModel>>
}
