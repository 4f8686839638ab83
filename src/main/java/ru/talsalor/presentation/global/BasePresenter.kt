/*
 * Subclasses register each Rx subscription through connect, which keeps it in one
 * DisposableManager, and onDestroy disposes all of them before Moxy's own teardown runs. The
 * colours come from the current offer in settings and fall back to a default colours model when no
 * offer is set.
 */
package ru.talsalor.presentation.global

import io.reactivex.rxjava3.disposables.Disposable
import moxy.MvpPresenter
import moxy.MvpView
import ru.talsalor.BuildConfig
import ru.talsalor.TalsalorBuildType
import ru.talsalor.data.model.domain.FullOfferModel
import ru.talsalor.domain.interactors.interfaces.AnalyticsInteractor
import ru.talsalor.domain.repository.interfaces.local.ResourcesRepository
import ru.talsalor.environment.Settings
import ru.talsalor.other.rx.DisposableManager

/**
 * Presenter base: the shared collaborators, the offer's colours and the subscriptions that live
 * until the presenter is destroyed.
 */
abstract class BasePresenter<V : MvpView>(
    val resourcesRepository: ResourcesRepository,
    val analyticsInteractor: AnalyticsInteractor,
    val settings: Settings
) : MvpPresenter<V>() {

    val disposableManager = DisposableManager()

    /** Unique tag of this presenter, under which its download subscriptions are kept. */
    val presenterTag: String = "${this::class.java.simpleName}@${System.identityHashCode(this)}"

    val buildType: TalsalorBuildType get() = BuildConfig.TALSALOR_BUILD_TYPE

    /**
     * This is read on each access, so a change of offer in settings shows up at the next call.
     */
    private val colors: FullOfferModel.OfferColorsModel
        get() = settings.currentOfferModel?.colors ?: FullOfferModel.OfferColorsModel()

    val accentColor: Int get() = colors.accentColor

    val primaryColor: Int get() = colors.primaryColor

    fun connect(disposable: Disposable) = disposableManager.add(disposable)

    /**
     * This returns the same disposable, so it can end a subscribe chain.
     */
    fun Disposable.connect(): Disposable = also { disposableManager.add(it) }

    /**
     * Ends one subscription early and drops it from the manager.
     */
    fun Disposable.disconnect() {
        disposableManager.remove(this)
        dispose()
    }

    fun disconnectAll() = disposableManager.dispose()

    override fun onDestroy() {
        disconnectAll()
        super.onDestroy()
    }
}
