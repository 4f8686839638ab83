package ru.talsalor

import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.talsalor.component.authorization.fragments.login.corporate.CorporateLoginFragment

/** The start command (README): launches the app from its manifest, saves the screen and prints its texts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @After
    fun tearDown() = AppLauncher.reset()

    @Test
    fun startShowsTheCorporateLogin() {
        val activity = AppLauncher.launch().get() as androidx.fragment.app.FragmentActivity
        AppLauncher.screenshot(activity, File("target/start.png"))
        val texts = AppLauncher.texts(activity.window.decorView)
        println("Screen saved to target/start.png; texts shown:\n" + texts.joinToString("\n"))

        val shown = activity.supportFragmentManager.fragments.last()
        assertTrue("shown: $shown", shown is CorporateLoginFragment)
        listOf(R.id.loginEmailEditText, R.id.loginPasswordEditText, R.id.loginEnterBtn).forEach {
            assertTrue(activity.findViewById<android.view.View>(it).isShown)
        }
        assertTrue(texts.toString(), activity.getString(R.string.login_enter_button) in texts)
    }
}
