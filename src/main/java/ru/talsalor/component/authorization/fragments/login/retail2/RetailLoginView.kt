/*
 * Retail login screen contract: it adds a support-email request to the base view methods, with
 * every method replayed under AddToEndSingleStrategy unless overridden.
 */
package ru.talsalor.component.authorization.fragments.login.retail2

import android.net.Uri
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(value = AddToEndSingleStrategy::class)
interface RetailLoginView : BaseMvpView {
    /**
     * One-shot strategy, so a reattached view does not open the email again.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun sendEmailToSupport(supportEmail: String, messageSubject: String, messageText: String, images: ArrayList<Uri>?)

}
