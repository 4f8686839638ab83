package ru.talsalor.di

import com.github.terrakok.cicerone.Cicerone
import com.github.terrakok.cicerone.Router
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import ru.talsalor.component.authorization.activity.AuthorizationPresenter
import ru.talsalor.component.splash.SplashPresenter
import ru.talsalor.environment.Settings

/**
 * The app shell: settings, the one Cicerone that gives both the router and the navigator holder,
 * and the presenters of the start (the launcher activity and the splash).
 */
val appModule = module {
    single { Settings(androidContext()) }
    single { Cicerone.create() }
    single { get<Cicerone<Router>>().router }
    single { get<Cicerone<Router>>().getNavigatorHolder() }

    factory {
        AuthorizationPresenter(get(), get(), get(), get(), get(), get(), get(), get(), get(), get())
    }
    factory { (additionalAction: (() -> Unit)?) ->
        SplashPresenter(additionalAction, get(), get(), get(), get(), get(), get())
    }
}
