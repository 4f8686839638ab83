/*
 * Base MVP activity that implements the shared view contract: a full-screen progress dialog,
 * snackbar messages and errors, keyboard hiding, keep-screen-on flags and a dark-theme check.
 * Message and error calls are not run inline but posted through viewHandler. The last error
 * snackbar is held only through a weak reference, which hideError uses to dismiss it. Settings is
 * injected lazily through Koin.
 */
package ru.talsalor.presentation.global

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference
import moxy.MvpAppCompatActivity
import org.koin.android.ext.android.inject
import ru.talsalor.R
import ru.talsalor.environment.Settings
import ru.talsalor.extension.hideKeyboard
import ru.talsalor.extension.showSnackMessage
import ru.talsalor.presentation.view.FullscreenProgressDialog

/**
 * Базовое Activity приложения. Отображает индикатор загрузки и ошибку.
 */
abstract class BaseActivity : MvpAppCompatActivity(), BaseMvpView {

    val settings: Settings by inject()

    private var progressDialog: FullscreenProgressDialog? = null
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the activity.
     */
    private val viewHandler = Handler()

    /** Ссылка на текущий показанный снекбар с ошибкой */
    internal var snackbarReference: WeakReference<Snackbar?>? = null

    /**
     * True when AppCompat night mode is forced to YES or when the configuration-selected
     * night_theme resource is true.
     */
    val currentThemeIsDarkTheme: Boolean
        get() = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
                || this.resources.getBoolean(R.bool.night_theme)

    /**
     * Looks only in the authorization fragment container and yields null when it is empty or holds
     * a fragment that is not a BaseFragment.
     */
    val currentFragment: BaseFragment?
        get() {
            val fragment = supportFragmentManager.findFragmentById(R.id.authorization_fragment_container)
            return if (fragment is BaseFragment) fragment else null
        }

    /**
     * Defers the action to a later pass of the handler's looper, so the caller returns before the
     * snackbar is built.
     */
    protected fun postViewAction(action: () -> Unit) {
        viewHandler.post { action() }
    }

    val currentFragmentTag: String?
        get() {
            return currentFragment?.let { it::class.java.simpleName }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Showing first dismisses any current dialog, so repeated show(true) calls never stack
     * dialogs; hiding also drops the reference.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            progressDialog?.dialog?.dismiss()
            progressDialog = FullscreenProgressDialog()
            progressDialog?.show(this)
        } else {
            progressDialog?.dialog?.dismiss()
            progressDialog = null
        }
    }

    /**
     * A null message is ignored and shows nothing.
     */
    override fun showMessage(message: String?) = postViewAction {
        message?.let { showSnackMessage(it) }
    }

    override fun showMessage(@StringRes resId: Int) = postViewAction {
        showSnackMessage(resId)
    }

    /**
     * The no-internet error stays until dismissed, while its variant with action disappears after
     * the long duration; both retry through action.
     */
    override fun showError(errorType: ErrorType, onActivity: Boolean, action: (() -> Unit)?) =
        postViewAction {
            val snackbar = when (errorType) {
                ErrorType.INTERNET_NOT_AVAILABLE -> showSnackMessage(
                    resId = R.string.error_no_internet_message_title,
                    actionMessageResId = R.string.error_no_internet_message_repeat_button,
                    snackbarLength = Snackbar.LENGTH_INDEFINITE
                ) { action?.invoke() }
                ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION -> showSnackMessage(
                    resId = R.string.error_no_internet_message_title,
                    actionMessageResId = R.string.error_no_internet_message_repeat_button,
                    snackbarLength = Snackbar.LENGTH_LONG
                ) { action?.invoke() }
                ErrorType.UNKNOWN -> showSnackMessage(R.string.error_unknown)
                ErrorType.NO_FREE_SPACE -> showSnackMessage("${this.resources.getString(R.string.alert_no_free_space_title)}\n${this.resources.getString(R.string.alert_no_free_space_message)}")
                else -> null
            }
            // Stored weakly so hideError can dismiss the last error snackbar without keeping it
            // alive.
            snackbar?.let { snackbarReference = WeakReference(it) }
        }

    override fun hideError() {
        snackbarReference?.get()?.dismiss()
        // The reference is cleared and then dropped, so a second hideError call does nothing.
        snackbarReference?.clear()
        snackbarReference = null
    }

    override fun hideKeyboard(): Unit = (this as Activity).hideKeyboard()

    override fun startKeepingScreenOn() {
        window?.addFlags(FLAG_KEEP_SCREEN_ON)
    }

    override fun stopKeepingScreenOn() {
        window?.clearFlags(FLAG_KEEP_SCREEN_ON)
    }

    private fun applySelectedTheme() {
        // Applies the theme variant stored in settings as the app-wide AppCompat night mode.
        AppCompatDelegate.setDefaultNightMode(settings.currentThemeVariant)
    }
}
