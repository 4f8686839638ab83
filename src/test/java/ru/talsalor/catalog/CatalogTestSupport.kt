package ru.talsalor.catalog

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.NavigatorHolder
import java.io.File
import okhttp3.OkHttpClient
import org.junit.Assert.fail
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import ru.talsalor.di.appModule
import ru.talsalor.di.catalogModule
import ru.talsalor.di.dataModule
import ru.talsalor.di.restModule
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.environment.Settings
import ru.talsalor.environment.net.picasso.ImageLoader
import stubserver.StubServer

/**
 * The signed-in app against the stand-in server: Koin with the app's modules, the server's base
 * URL, a signed-in account, a host activity for the screens and a navigator that records the
 * router's commands.
 */
object CatalogTestSupport {

    val server: StubServer by lazy {
        StubServer(dataDir = File("stubs/data")).start().also { System.setProperty("talsalor.baseUrl", it.baseUrl) }
    }

    val commands = ArrayList<Command>()

    fun start(email: String = "anna@northwind.example") {
        server
        commands.clear()
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(appModule, dataModule, restModule, catalogModule)
        }
        goOnline()
        try {
            ImageLoader(RuntimeEnvironment.getApplication(), koin().get<OkHttpClient>())
        } catch (alreadyInstalled: IllegalStateException) {
        }
        koin().get<AuthInteractor>().loginWithPassword(email, "reader123").blockingGet()
        if (koin().get<Settings>().accountUser == null) fail("sign-in as $email failed")
        koin().get<NavigatorHolder>().setNavigator(object : Navigator {
            override fun applyCommands(commands: Array<out Command>) {
                this@CatalogTestSupport.commands.addAll(commands)
            }
        })
    }

    fun stop() = stopKoin()

    /** Robolectric's default network has no capabilities, which the app reads as offline: give it Wi-Fi. */
    fun goOnline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    fun koin() = GlobalContext.get()

    /** An activity with the app theme that shows [fragment]. */
    fun <F : Fragment> show(fragment: F): F {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Runs the main looper while background work (network, database) goes on, until [done]. */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }
}
