/*
 * Registers in Koin the environment services shared across the app, the audio and mini player view
 * models, and the presenters for the collection, profile, reader and internal browser screens.
 * Services declared with single are built once, on first use. Factory entries give each request a
 * new instance.
 */
package ru.talsalor.di

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.talsalor.component.audioplayer.AudioPlayerViewModel
import ru.talsalor.component.audioplayer.service.audioprogressmanager.AudioPlayerProgressManager
import ru.talsalor.component.audioplayer.service.audioprogressmanager.BaseAudioPlayerProgressManager
import ru.talsalor.component.internalbrowser.InternalBrowserPresenter
import ru.talsalor.component.miniplayer.MiniPlayerViewModel
import ru.talsalor.component.mycollection.MyCollectionPresenter
import ru.talsalor.component.reader.react.readBook.ReadBookPresenter
import ru.talsalor.component.userprofile.UserProfilePresenter
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.environment.analytics.AnalyticsInteractorImpl
import ru.talsalor.environment.billing.BillingInteractor
import ru.talsalor.environment.billing.BillingInteractorImpl
import ru.talsalor.environment.offer.SingleCorporateOfferDetailsImpl
import ru.talsalor.environment.offer.interfaces.SingleCorporateOfferDetails
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.item.ItemScreenRouterImpl
import ru.talsalor.other.item.interfaces.ItemScreenRouter
import ru.talsalor.other.util.DebugUtil

/**
 * Collection, profile, readers, players, internal browser, and the environment pieces they and the
 * other screens resolve: network state, offer constants, analytics, billing, the item router and
 * the debug menu.
 */
val restModule = module {
    // androidContext() works only if Koin was started with an Android context; the receiver is
    // then built once on that context.
    single { NetworkStateReceiver(androidContext(), get()) }
    // The type argument on single binds each definition to its interface, so callers must ask for
    // SingleCorporateOfferDetails, AnalyticsInteractor and so on. A request for the Impl class
    // finds no definition.
    single<SingleCorporateOfferDetails> { SingleCorporateOfferDetailsImpl(androidContext()) }
    single<AnalyticsInteractor> { AnalyticsInteractorImpl(androidContext(), get(), get()) }
    single<BillingInteractor> { BillingInteractorImpl(androidContext(), get(), get(), get()) }
    single<ItemScreenRouter> { ItemScreenRouterImpl(get(), get()) }
    factory { DebugUtil(get(), get()) }
    // Bound to the base type and created per request, so each requester gets its own progress
    // manager.
    factory<BaseAudioPlayerProgressManager> { AudioPlayerProgressManager(get()) }

    viewModel { AudioPlayerViewModel(get(), get(), get(), get(), get()) }
    viewModel { MiniPlayerViewModel(get(), get(), get(), get()) }

    factory { MyCollectionPresenter(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    factory { UserProfilePresenter(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    factory { (itemId: Int) -> ReadBookPresenter(itemId, get(), get(), get()) }
    // url is required and title may be null; both are taken by position from parametersOf.
    factory { (url: String, title: String?) -> InternalBrowserPresenter(url, title, get(), get(), get(), get()) }
}
