/*
 * Declares the contract for loading help messages for a given help type, delivered as one
 * asynchronous list.
 */
package ru.talsalor.domain.usecases.help.interfaces

import io.reactivex.rxjava3.core.Single
import ru.talsalor.component.authorization.fragments.help.HelpPresenter
import ru.talsalor.data.model.presentation.HelpMessagePresentationModel

interface GetHelpMessagesUseCase {
    fun execute(helpType: HelpPresenter.HelpType): Single<List<HelpMessagePresentationModel>>
}
