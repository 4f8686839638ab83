/*
 * Wraps the activity AppLauncher launches and reads everything from the fragment currently in the
 * authorization container. Each helper therefore acts on whatever screen is shown at the moment of
 * the call. Typing sets text directly, while clicks and navigation are followed by a fixed settle.
 * Waits poll through AppLauncher.waitUntil. Callers need waitFor before touching a screen's views,
 * because view throws while no fragment or view is there.
 */
package ru.talsalor.auth

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.github.terrakok.cicerone.Router
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.google.android.material.textfield.TextInputLayout
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowDialog
import ru.talsalor.AppLauncher
import ru.talsalor.R
import ru.talsalor.component.main.MainScreenFragment

/** Drives the authorization screens of the launched app: the shown screen, its fields and buttons. */
class AuthApp {
    val activity = AppLauncher.launch().get() as FragmentActivity

    /**
     * Null until a fragment sits in the container; view dereferences it with !!.
     */
    val shown: Fragment? get() = activity.supportFragmentManager.findFragmentById(R.id.authorization_fragment_container)

    /**
     * Throws if no fragment is shown, it has no view yet, or the id is not in that view.
     */
    fun <T : View> view(id: Int): T = shown!!.requireView().findViewById<T>(id)!!

    fun type(id: Int, text: String) = view<TextView>(id).setText(text)

    fun click(id: Int) {
        view<View>(id).performClick()
        // The pause lets work posted by the click run before the caller reads the screen.
        AppLauncher.settle(300)
    }

    /**
     * Null when the layout currently shows no error.
     */
    fun error(id: Int): String? = view<TextInputLayout>(id).error?.toString()

    fun text(id: Int): String = view<TextView>(id).text.toString()

    fun texts(): List<String> = AppLauncher.texts(activity.window.decorView)

    inline fun <reified T : Fragment> waitFor(timeoutMs: Long = 20_000): T {
        // Waits for both the fragment type and its created view, then settles so the screen can
        // finish its first pass before fields are touched.
        AppLauncher.waitUntil(T::class.java.simpleName, timeoutMs) { shown is T && shown!!.view != null }
        AppLauncher.settle(500)
        return shown as T
    }

    /**
     * texts() inside the message is evaluated once, when the message string is built, so a failure
     * reports the screen's text from before the wait began.
     */
    fun waitForText(text: String) = AppLauncher.waitUntil("text '$text' in ${texts()}") { texts().any { text in it } }

    fun navigateTo(screen: FragmentScreen) {
        GlobalContext.get().get<Router>().navigateTo(screen)
        AppLauncher.settle(500)
    }

    /** Types the credentials into the corporate login and waits for the main screen. */
    fun login(email: String, password: String = PASSWORD): MainScreenFragment {
        type(R.id.loginEmailEditText, email)
        type(R.id.loginPasswordEditText, password)
        click(R.id.loginEnterBtn)
        // The type argument is inferred from the return type, so this waits for
        // MainScreenFragment.
        return waitFor()
    }

    fun confirmDialog() {
        // Presses the positive button of the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        AppLauncher.settle(300)
    }

    companion object {
        const val PASSWORD = "reader123"
        const val ANNA = "anna@northwind.example"
        const val BORIS = "boris@harbor.example"

        /** A fresh address of the corporate company's domain for each registration. */
        fun newEmail(name: String) = "$name${System.nanoTime() % 1_000_000_000}@northwind.example"
    }
}
