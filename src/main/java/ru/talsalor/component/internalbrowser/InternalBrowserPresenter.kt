/*
 * Holds the page URL and optional title for the browser screen. On first attach it sets the
 * toolbar, with a null title shown as empty, before loading the page. Every exit request goes to
 * the router.
 */
package ru.talsalor.component.internalbrowser

import com.github.terrakok.cicerone.Router

import moxy.InjectViewState

import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.presentation.global.BasePresenter

/**
 * Shows one web page ([url]) in the app, under the toolbar [title] (empty when there is none).
 */
@InjectViewState
class InternalBrowserPresenter(
    private val url: String,
    private val title: String?,
    private val router: Router,
    resourcesRepository: ResourcesRepository,
    analyticsInteractor: AnalyticsInteractor,
    settings: Settings,
) : BasePresenter<InternalBrowserView>(resourcesRepository, analyticsInteractor, settings) {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initActionBar(title ?: "")
        viewState.initScreen(url)
    }

    /**
     * Reached from the toolbar's up arrow and from the back button once the WebView has no history
     * left.
     */
    fun onBackPressed() {
        router.exit()
    }
}
