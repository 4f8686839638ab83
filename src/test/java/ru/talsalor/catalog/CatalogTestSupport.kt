package ru.talsalor.catalog

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.context.GlobalContext
import ru.talsalor.AppLauncher
import ru.talsalor.auth.AuthApp
import ru.talsalor.component.main.MainScreenFragment

/**
 * The app from its start, signed in through its corporate login as a Northwind reader; it routes
 * to the main screen itself. Helpers to find what the activity shows.
 */
object CatalogTestSupport {

    lateinit var activity: FragmentActivity

    fun signIn(email: String = AuthApp.ANNA): MainScreenFragment {
        val app = AuthApp()
        activity = app.activity
        return app.login(email)
    }

    fun koin() = GlobalContext.get()

    /** The screen the activity's router shows last, once it is a [F] with its view. */
    inline fun <reified F : Fragment> shown(): F {
        AppLauncher.waitUntil("${F::class.java.simpleName} shown") {
            (activity.supportFragmentManager.fragments.lastOrNull() as? F)?.view != null
        }
        return activity.supportFragmentManager.fragments.last() as F
    }

    /** The row at [position] of [list], laid out. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        AppLauncher.waitUntil("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
