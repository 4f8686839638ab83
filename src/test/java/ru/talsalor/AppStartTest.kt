/*
 * Launches the app from its manifest's launcher activity under Robolectric and checks where it
 * lands. A fresh start goes from the splash to the corporate login, saving a screenshot and
 * printing the shown texts. A stored account lands on the main screen. Each test launches with no
 * settling so the first fragment can be checked before the main looper runs on. The reset after
 * each test lets the next test's Application start Koin and Picasso again.
 */
package ru.talsalor

import androidx.fragment.app.FragmentActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.talsalor.component.authorization.fragments.login.corporate.CorporateLoginFragment
import ru.talsalor.component.main.MainScreenFragment
import ru.talsalor.component.splash.SplashFragment
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.environment.Settings

/** The start command (README): launches the app from its manifest, saves the screen and prints its texts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @After
    fun tearDown() = AppLauncher.reset()

    /**
     * The last fragment in the activity's manager is taken as the one on screen; last() throws
     * NoSuchElementException if the manager holds none.
     */
    private fun FragmentActivity.shown() = supportFragmentManager.fragments.last()

    @Test
    fun startShowsTheSplashThenTheCorporateLogin() {
        // settleMs 0 keeps the looper from running past the splash before the first assertion.
        val activity = AppLauncher.launch(settleMs = 0).get() as FragmentActivity
        assertTrue("shown: ${activity.shown()}", activity.shown() is SplashFragment)
        // waitUntil idles the main looper in 50 ms steps and throws an AssertionError after its 15
        // s default.
        AppLauncher.waitUntil("the login screen") { activity.shown() is CorporateLoginFragment }
        AppLauncher.settle(1000)

        AppLauncher.screenshot(activity, File("target/start.png"))
        val texts = AppLauncher.texts(activity.window.decorView)
        println("Screen saved to target/start.png; texts shown:\n" + texts.joinToString("\n"))
        // isShown holds only if the view and every ancestor are visible and attached, so a hidden
        // form fails here.
        listOf(R.id.loginEmailEditText, R.id.loginPasswordEditText, R.id.loginEnterBtn).forEach {
            assertTrue(activity.findViewById<android.view.View>(it).isShown)
        }
        assertTrue(texts.toString(), activity.getString(R.string.login_enter_button) in texts)
        // A fresh install clears the databases once on its first start.
        assertFalse(GlobalContext.get().get<Settings>().clearDbOnStart)
    }

    @Test
    fun storedAccountStartsOnTheMainScreen() {
        // Reading server starts it and sets talsalor.baseUrl before the login below runs; launch
        // sets it only later.
        AppLauncher.server
        // The login goes through the app's own AuthInteractor before any activity exists, and
        // blockingGet waits for it, so the launch finds an account already stored.
        GlobalContext.get().get<AuthInteractor>().loginWithPassword("anna@northwind.example", "reader123").blockingGet()
        val activity = AppLauncher.launch(settleMs = 0).get() as FragmentActivity
        AppLauncher.waitUntil("the main screen") { activity.shown() is MainScreenFragment }
    }
}
