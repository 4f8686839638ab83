/*
 * Defines the user profile screen contract that a Moxy presenter drives, with each method tagged
 * by how its call is kept for views attached later. The interface-level AddToEndSingleStrategy is
 * the default. The setup methods repeat it so the latest toolbar, screen data and icon are
 * replayed when the view is recreated. One-shot effects such as dialogs, sharing and email use
 * OneExecutionStateStrategy, so each runs once and is not repeated after recreation.
 */
package ru.talsalor.component.userprofile

import android.net.Uri

import java.util.ArrayList

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.presentation.global.BaseMvpView

@StateStrategyType(AddToEndSingleStrategy::class)
interface UserProfileView : BaseMvpView {

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initToolbar(title: String)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun initScreen(companyName: String?, companyIconUrl: String?, name: String?, email: String?,
                   primaryColor: Int, accentColor: Int, authType: Int?, showGamesButton: Boolean, appTitle: String)
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showUserIcon(iconUrl: String)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPromoSuccess(message: String)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showPromoError()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showConfirmLogoutDialog(accentColor: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun shareText(text: String)

    /**
     * The receiver and callback are live objects; while no view is attached, the queued command
     * keeps them until one attaches.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showEnterPromoWindow(networkStateReceiver: NetworkStateReceiver, onPromoSend: (promo: String) -> Unit, settings: Settings, accentColor: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun sendEmailToSupport(supportEmail: String, messageSubject: String, messageText: String, images: ArrayList<Uri>?)

}
