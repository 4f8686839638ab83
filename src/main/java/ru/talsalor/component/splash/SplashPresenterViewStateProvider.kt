/*
 * Gives Moxy a new `SplashView$$State` each time a view state is requested through this provider.
 */
package ru.talsalor.component.splash

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `SplashPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = `SplashView$$State`()
}
