/*
 * Application subclass that keeps itself in a static field and starts Koin with the listed modules
 * before creating the image loader. Java reaches the instance through Companion.instance() or
 * Companion.getInstance().
 */
package ru.talsalor

import android.app.Application
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import ru.talsalor.di.appModule
import ru.talsalor.di.authModule
import ru.talsalor.di.catalogModule
import ru.talsalor.di.dataModule
import ru.talsalor.di.itemDetailModule
import ru.talsalor.di.restModule
import ru.talsalor.environment.net.picasso.ImageLoader

/**
 * The application: holds the process-wide instance and starts the object graph.
 */
class TalsalorApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before startKoin so code run during graph setup can read instance; any read before
        // onCreate throws UninitializedPropertyAccessException.
        app = this
        startKoin {
            androidContext(this@TalsalorApp)
            modules(appModule, dataModule, authModule, catalogModule, itemDetailModule, restModule)
        }
        // Must follow startKoin, because get() resolves the loader's second argument from the
        // started graph.
        ImageLoader(this, get())
    }

    companion object {
        private lateinit var app: TalsalorApp

        @get:JvmName("instance")
        val instance: TalsalorApp get() = app

        fun getInstance(): TalsalorApp = app
    }
}
