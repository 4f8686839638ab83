/*
 * Hosts the authorization flow's fragments in one container and drives their navigation through a
 * Cicerone navigator. The navigator is attached only between onResumeFragments and onPause, so
 * screen changes are applied only while the activity is resumed. Lifecycle events and incoming
 * intents go to a Moxy presenter, which calls back into the view methods here to show or hide a
 * full-screen progress dialog and a no-internet status-bar alert. Between onStart and onStop, a
 * back-stack listener shows or hides the mini player layout depending on which fragment is in the
 * container. The presenter and the mini player manager receive the activity only through weak
 * references.
 */
package ru.talsalor.component.authorization.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.github.terrakok.cicerone.Command
import com.github.terrakok.cicerone.Navigator
import com.github.terrakok.cicerone.NavigatorHolder
import com.github.terrakok.cicerone.androidx.ActivityScreen
import com.github.terrakok.cicerone.androidx.AppNavigator
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.otaliastudios.nestedscrollcoordinatorlayout.NestedScrollCoordinatorLayout
import java.lang.ref.WeakReference
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import ru.talsalor.R
import ru.talsalor.component.audioplayer.AudioPlayerVisibilityManager
import ru.talsalor.component.miniplayer.MiniPlayerManager
import ru.talsalor.presentation.global.BaseActivity
import ru.talsalor.presentation.view.FullscreenProgressDialog
import ru.talsalor.presentation.view.statusbar.StatusBarAlert
import ru.talsalor.presentation.view.statusbar.StatusBarAlertView

@Suppress("SameParameterValue")
open class AuthorizationActivity : BaseActivity(), AuthorizationView {

    /**
     * Assigned by the presenters binder's bind method, with the instance coming from
     * providePresenter.
     */
    @InjectPresenter
    internal lateinit var presenter: AuthorizationPresenter

    /**
     * Resolves the presenter from Koin; the binder calls this when Moxy needs a new instance.
     */
    @ProvidePresenter
    fun providePresenter(): AuthorizationPresenter =
            get()

    private val navigatorHolder: NavigatorHolder by inject()
    /**
     * Built lazily on the first onResumeFragments and then reused each time the activity resumes.
     */
    private val navigator: Navigator by lazy {
        object : AppNavigator(this, R.id.authorization_fragment_container) {

            override fun setupFragmentTransaction(screen: FragmentScreen, fragmentTransaction: FragmentTransaction, currentFragment: Fragment?, nextFragment: Fragment) {
                super.setupFragmentTransaction(screen, fragmentTransaction, currentFragment, nextFragment)
                // Lets the FragmentManager reorder and optimise the operations within each screen
                // transaction.
                fragmentTransaction.setReorderingAllowed(true)
            }

            override fun applyCommands(commands: Array<out Command>) {
                super.applyCommands(commands)
            }

            /**
             * When no installed app can handle an activity screen's intent, an error message is
             * shown instead of launching it.
             */
            override fun unexistingActivity(screen: ActivityScreen, activityIntent: Intent) {
                showMessage(getString(R.string.error_apps_not_found))
            }

        }
    }

    /**
     * A non-null referent means an alert is currently tracked as showing, and the show and update
     * methods check this.
     */
    private var statusBarAlertViewReference: WeakReference<StatusBarAlertView>? = null

    /**
     * The currently shown dialog, or null when none is shown.
     */
    private var progressDialog: FullscreenProgressDialog? = null

    /**
     * Fetched again on every onStart with the presenter's settings.
     */
    private var mMiniPlayerManager: MiniPlayerManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authorization)
        title = ""
        // Handled only on first creation, so an intent already processed before a recreation from
        // saved state is not handled again.
        if (savedInstanceState == null && intent != null) {
            presenter.onNewIntent(WeakReference(this), intent)
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.onActivityStart(WeakReference(this), currentFragmentTag)
        // A new listener is registered on every onStart, and onStop removes it, so only one is
        // registered at a time.
        defineBackStackChangedListener()
        mMiniPlayerManager = MiniPlayerManager.getInstance(WeakReference(this), presenter.settings)
    }

    private var onBackStackChangedListener: FragmentManager.OnBackStackChangedListener? = null

    private fun defineBackStackChangedListener() {
        onBackStackChangedListener = FragmentManager.OnBackStackChangedListener {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.authorization_fragment_container)
            // The decision uses the container fragment's simple class name, or an empty string
            // when the container is empty.
            val audioPlayerShouldShow = AudioPlayerVisibilityManager.isAudioPlayerShouldShow(currentFragment?.javaClass?.simpleName ?: "")
            if (audioPlayerShouldShow) {
                findViewById<NestedScrollCoordinatorLayout>(R.id.mini_player_layout)?.visibility = View.VISIBLE
            } else {
                findViewById<NestedScrollCoordinatorLayout>(R.id.mini_player_layout)?.visibility = View.GONE
                // Hiding the layout also stops the mini player, not just its view.
                mMiniPlayerManager?.stopMiniPlayer()
            }
        }
        onBackStackChangedListener?.let { supportFragmentManager.addOnBackStackChangedListener(it) }
    }

    override fun onResume() {
        super.onResume()
        presenter.onActivityResume(WeakReference(this), currentFragmentTag)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // While no navigator is set, the NavigatorHolder buffers commands and replays them once
        // one is attached here.
        navigatorHolder.setNavigator(navigator)
    }

    override fun onPause() {
        navigatorHolder.removeNavigator()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Dismisses any open progress dialog so it does not stay visible while the activity is
        // stopped.
        showProgress(false)
        onBackStackChangedListener?.let { supportFragmentManager.removeOnBackStackChangedListener(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later reads of intent return the newest one.
        setIntent(intent)
        presenter.onNewIntent(WeakReference(this), intent)
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() = when (currentFragment?.onBackPressed()) {
        null -> {
            // No current fragment to delegate to
            super.onBackPressed()
        }
        else -> {
            // The current fragment received the event
        }
    }

    /**
     * When a fragment is shown, it also receives the result after the activity's own handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Read once into a local so the same fragment is null-checked and then notified.
        val currentFragment = currentFragment
        if (currentFragment == null) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            currentFragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun showProgress(show: Boolean) {
        if (show) {
            // Any previous dialog is dismissed first, so calling showProgress(true) twice leaves
            // only the second dialog visible.
            progressDialog?.dialog?.dismiss()
            progressDialog = FullscreenProgressDialog().apply {
                show(this@AuthorizationActivity)
            }
        } else {
            progressDialog?.dialog?.dismiss()
            progressDialog = null
        }
    }

    override fun showStatusBarAlert() {
        // A new alert is built only when none is tracked, so repeated calls do not stack alerts.
        if (statusBarAlertViewReference?.get() == null) {
            StatusBarAlert.Builder(this)
                    .autoHide(false)
                    .showProgress(false)
                    .withText(resources.getString(R.string.error_no_internet_message_title))
                    .build()
                    ?.let {
                        statusBarAlertViewReference = WeakReference(it)
                    }
        }
    }

    override fun hideStatusBarAlert() {
        StatusBarAlert.hide(this) {
            // Ignore
        }
        // Clearing the reference lets the next showStatusBarAlert build a fresh alert.
        statusBarAlertViewReference?.clear()
        statusBarAlertViewReference = null
    }

    override fun updateStatusBarAlert() {
        // Whether an alert was showing is read before hiding, because hiding clears the reference;
        // the alert is rebuilt only in that case.
        val shown = statusBarAlertViewReference?.get() != null
        hideStatusBarAlert()
        if (shown) {
            showStatusBarAlert()
        }
    }

    companion object {

        /**
         * Launches the activity with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AuthorizationActivity::class.java))
        }

    }

}
