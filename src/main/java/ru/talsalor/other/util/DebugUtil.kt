/*
 * Provides debug tooling for admin and test builds. initDebugContextMenu tints a view red when the
 * stored URL type is not production, and for admins or test builds attaches a long-press popup
 * menu. From that menu the user can switch the backend URL type, copy the push token, or view
 * feature toggles. Switching the URL type goes through logoutAndRestartApp and then restartApp,
 * which schedules a relaunch and kills the process. showPopupWindow and initLogProcess fill a
 * popup with logcat lines that contain curl, and the companion printStackTrace overloads forward
 * errors and messages to Timber.
 */
package ru.talsalor.other.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.HashMap

import kotlin.system.exitProcess

import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.R
import ru.talsalor.component.authorization.activity.AuthorizationActivity
import ru.talsalor.component.authorization.activity.AuthorizationActivityDefault
import ru.talsalor.data.model.domain.FeatureToggleList
import ru.talsalor.domain.interactors.interfaces.AuthInteractor
import ru.talsalor.environment.Settings

import timber.log.Timber

/**
 * Holds the auth interactor, used only for logout before a restart, and the settings read and
 * written by every menu action.
 */
class DebugUtil(
        val authInteractor: AuthInteractor,
        val settings: Settings
) {
    /**
     * mainLayout is not read here; the long-press menu is built anew on each long press, so it
     * reflects the feature toggle list captured when this method was called.
     */
    fun initDebugContextMenu(context: Context, view: View?, mainLayout: ViewGroup?) {
        val currentFeatureToggleList: FeatureToggleList? = settings.currentFeatureToggleList

        // For example, a stored type of URL_TYPE_DEV_1 paints the view red, while URL_TYPE_PROD
        // leaves its background as it was.
        if (settings.getCurrentUrlType() != "URL_TYPE_PROD" && view != null) {
            view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_red_dark))
        }
        // Without admin rights or a test build, no long-click listener is set, so the menu cannot
        // be opened.
        if ((settings.isAdmin || settings.isTestBuild) && view != null) {
            view.setOnLongClickListener { v ->
                val popup = PopupMenu(context, view)
                // Returning true from this listener marks every click as handled, including ids
                // with no branch below.
                popup.setOnMenuItemClickListener { menuItem: MenuItem ->
                    when (menuItem.itemId) {

                        // Ids 1 to 9 each store one URL type string and then call
                        // logoutAndRestartApp, which ends the process, so these ids must stay in
                        // step with the endpoint items added below.
                        1 -> {
                            settings.setCurrentUrlType("URL_TYPE_PROD")
                            logoutAndRestartApp(this, context)
                        }

                        2 -> {
                            settings.setCurrentUrlType("URL_TYPE_NEW_WORLD")
                            logoutAndRestartApp(this, context)
                        }

                        3 -> {
                            settings.setCurrentUrlType("URL_TYPE_DEV_1")
                            logoutAndRestartApp(this, context)
                        }

                        4 -> {
                            settings.setCurrentUrlType("URL_TYPE_DEV_2")
                            logoutAndRestartApp(this, context)
                        }

                        5 -> {
                            settings.setCurrentUrlType("URL_TYPE_DEV_3")
                            logoutAndRestartApp(this, context)
                        }

                        6 -> {
                            settings.setCurrentUrlType("URL_TYPE_DEV_4")
                            logoutAndRestartApp(this, context)
                        }

                        7 -> {
                            settings.setCurrentUrlType("URL_TYPE_DEV_5")
                            logoutAndRestartApp(this, context)
                        }
                        8 -> {
                            settings.setCurrentUrlType("URL_TYPE_DEV_RICK")
                            logoutAndRestartApp(this, context)
                        }

                        9 -> {
                            settings.setCurrentUrlType("URL_TYPE_DEV_MORTY")
                            logoutAndRestartApp(this, context)
                        }

                        11 -> {
                            val currentOfferModel = settings.getCurrentOfferModel()
                            settings.setCurrentOfferModel(currentOfferModel)
                        }
                        12 -> {
                            val currentOfferModel = settings.getCurrentOfferModel()
                            settings.setCurrentOfferModel(currentOfferModel)
                        }
                        // Reads the stored push registration id and places it on the system
                        // clipboard as plain text; the first argument is only the clip's label.
                        13 -> {
                            val token = settings.getFirebaseRegistrationId()
                            val clipboard: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("Токен скопирован", token))
                        }
                    }
                    true
                }

                // The item ids here and in the other submenus must match the branches of the when
                // above; submenu headers use ids 0, 10 and 14, which have no branch.
                val endpointsSubMenu = popup.menu.addSubMenu(Menu.NONE, 0, 0, "Эндпоинт")
                endpointsSubMenu.add(Menu.FIRST, 1, Menu.FIRST, "PROD")
                endpointsSubMenu.add(Menu.FIRST, 2, Menu.FIRST, "DEV")
                endpointsSubMenu.add(Menu.FIRST, 3, Menu.FIRST, "DEV1")
                endpointsSubMenu.add(Menu.FIRST, 4, Menu.FIRST, "DEV2")
                endpointsSubMenu.add(Menu.FIRST, 5, Menu.FIRST, "DEV3")
                endpointsSubMenu.add(Menu.FIRST, 6, Menu.FIRST, "DEV4")
                endpointsSubMenu.add(Menu.FIRST, 7, Menu.FIRST, "DEV5")
                endpointsSubMenu.add(Menu.FIRST, 8, Menu.FIRST, "DEV_RICK")
                endpointsSubMenu.add(Menu.FIRST, 9, Menu.FIRST, "DEV_MORTY")

                val banersSubMenu = popup.menu.addSubMenu(Menu.NONE, 10, 0, "Категории")
                banersSubMenu.add(Menu.FIRST + 1, 11, Menu.FIRST, "Включить градиент категорий")
                banersSubMenu.add(Menu.FIRST + 1, 12, Menu.FIRST, "Выключить градиент категорий")

                popup.menu.add(Menu.FIRST + 2, 13, Menu.FIRST, "Копировать push-токен")
                // Toggle items start at 15, past every fixed id from 0 to 14, so they never
                // collide; three toggles get ids 15, 16 and 17.
                var index = 15
                val featureModelList = popup.menu.addSubMenu(Menu.NONE, 14, 0, "Feature Toggle")
                // When the toggle list or the list itself is null, the Feature Toggle submenu
                // stays empty. Each item shows only the key and its enabled flag, and selecting it
                // matches no branch.
                currentFeatureToggleList?.toggleList?.forEach {
                    featureModelList.add(Menu.FIRST + 3, index, Menu.FIRST, "${it.featureKey}: ${it.enabled}")
                    index += 1
                }

                popup.show() //showing popup menu

                // Returning true consumes the long click so no normal click follows it.
                true
            }
        }
    }

    /**
     * Logout runs only in non-RETAIL builds with a logged-in account user; otherwise the app
     * restarts at once.
     */
    private fun logoutAndRestartApp(debugUtil: DebugUtil, context: Context) {
        if (TalsalorBuildType.RETAIL != BuildConfig.TALSALOR_BUILD_TYPE && debugUtil.settings.getAccountUser() != null) {
            // Logout runs on the IO scheduler and the result is observed on the main thread. Both
            // the success and the error callback restart, so a failed logout still leads to a
            // restart.
            debugUtil.authInteractor.logout()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ restartApp(context) }, { restartApp(context) })
        } else {
            restartApp(context)
        }
    }

    /**
     * SAC builds relaunch into AuthorizationActivityDefault and all other builds into
     * AuthorizationActivity.
     */
    private fun restartApp(context: Context) {
        val i = if (TalsalorBuildType.SAC == BuildConfig.TALSALOR_BUILD_TYPE) {
            Intent(context, AuthorizationActivityDefault::class.java)
        } else {
            Intent(context, AuthorizationActivity::class.java)
        }
        // Perform a basic restart operation
        val mPendingIntentId = 123452
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so
        // repeated restarts leave only the newest one.
        val mPendingIntent = PendingIntent.getActivity(context.applicationContext,
            mPendingIntentId, i, PendingIntent.FLAG_CANCEL_CURRENT)
        val mgr = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm fires 3000 ms after the current wall-clock time; for example, set at T it
        // fires at T+3000. The system alarm service holds it, so it outlives the process that
        // exits on the next line.
        mgr[AlarmManager.RTC, System.currentTimeMillis() + 3000] = mPendingIntent
        exitProcess(0)
    }

    /**
     * Only admins see the push text; for everyone else this call does nothing.
     */
    fun showPushOnWindow(context: Context, pushString: String) {
        if (settings.isAdmin) {
            showVeryLongToast(context, pushString, 15000)
        }
    }

    /**
     * Inflates a layout that is not used further; showPopupWindow inflates its own copy, and the
     * lambda fills that one.
     */
    private fun showLogs(context: Context, viewGroup: ViewGroup?, debugUtil: DebugUtil) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popUpWindowLayout = inflater.inflate(R.layout.popup_logs, null)

        if (viewGroup != null) {
            // The lambda runs after the window is shown, so its content view already exists when
            // the log is loaded into it.
            debugUtil.showPopupWindow(inflater, viewGroup) { popupWindow ->
                val textViewLog = popupWindow.contentView.findViewById<TextView>(R.id.tv_log)
                val scrollView = popupWindow.contentView.findViewById<NestedScrollView>(R.id.sv_log)
                initLogProcess(textViewLog, scrollView)
                popupWindow.update()
            }
        }
    }

    /**
     * Runs the logcat read and fill synchronously on the calling thread. An IOException leaves the
     * text view unchanged.
     */
    private fun initLogProcess(textViewLog: TextView, scrollView: NestedScrollView) {
        try {
            // logcat -d dumps the current log buffer and exits instead of streaming, so the read
            // loop below ends.
            val process = Runtime.getRuntime().exec("logcat -d")
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
            val log = StringBuilder()
            var line = ""
            try {
                // Each pass stores the read line into line; the loop ends when readLine returns
                // null at the end of the stream.
                while (bufferedReader.readLine()?.let { line = it } != null) {
                    if (line.contains("curl")) {
                        // A line such as "D/OkHttp: curl -X GET u" becomes "D/OkHttp: \ncurl -X
                        // GET u" followed by a blank line, so each curl command starts on its own
                        // line.
                        log.append(line.replace("curl", "\ncurl") + "\n\n")
                    }
                }
            } finally {
                // The reader is closed and the process destroyed even when reading throws.
                bufferedReader.close()
                process.destroy()
            }
            textViewLog.text = log.toString()
            // Posting delays the scroll until after the new text has been laid out, so it reaches
            // the real bottom.
            scrollView.post { scrollView.fullScroll(NestedScrollView.FOCUS_DOWN) }
        } catch (e: IOException) {
        }
    }

    /**
     * The popup is sized to its content and centered over mainLayout; action, if given, receives
     * the window after it is shown.
     */
    private fun showPopupWindow(
            inflater: LayoutInflater,
            mainLayout: ViewGroup,
            action: ((window: PopupWindow) -> Unit?)? = null
    ) {
        val popUpWindowLayout = inflater.inflate(R.layout.popup_logs, null)

        val popupWindow = PopupWindow(popUpWindowLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        popupWindow.elevation = 5.0f
        popupWindow.isFocusable = true

        val imageButtonClose = popUpWindowLayout.findViewById<ImageButton>(R.id.ib_close)
        imageButtonClose.setOnClickListener { popupWindow.dismiss() }
        val textViewLog = popUpWindowLayout.findViewById<TextView>(R.id.tv_log)
        textViewLog.setTextIsSelectable(true)
        // Showing needs mainLayout to be attached to a window, because it supplies the window
        // token.
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        action?.invoke(popupWindow)
    }

    /**
     * A toast by itself lasts only LENGTH_SHORT, so a CountDownTimer re-shows it about once a
     * second until duration ends. For 15000 ms that means roughly fifteen ticks plus one final
     * show in onFinish.
     */
    private fun showVeryLongToast(context: Context, msg: String, duration: Long) {
        val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        toast.show()  //show the toast
        val countDownTimer: CountDownTimer = object : CountDownTimer(duration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                toast.show()
            }

            override fun onFinish() {
                toast.show()
            }
        }
        countDownTimer.start()
    }

    companion object {
        /**
         * Each overload appends the map to the message only when it is non-empty, and all of them
         * log at ERROR by default.
         */
        fun printStackTrace(ex: Exception, additionalInformation: HashMap<String?, String?> = HashMap(), logLevel: Int = Log.ERROR) {
            if (additionalInformation.isNotEmpty()) {
                Timber.log(logLevel, ex, "additionalInformation: $additionalInformation")
            } else {
                Timber.log(logLevel, ex)
            }
        }

        fun printStackTrace(t: Throwable, additionalInformation: HashMap<String?, String?> = HashMap(), logLevel: Int = Log.ERROR) {
            if (additionalInformation.isNotEmpty()) {
                Timber.log(logLevel, t, "additionalInformation: $additionalInformation")
            } else {
                Timber.log(logLevel, t)
            }
        }

        fun printStackTrace(s: String, additionalInformation: HashMap<String?, String?> = HashMap(), logLevel: Int = Log.ERROR) {
            if (additionalInformation.isNotEmpty()) {
                Timber.log(logLevel, "$s; additionalInformation: $additionalInformation")
            } else {
                Timber.log(logLevel, s)
            }
        }


        /**
         * enclosingClass and enclosingMethod are set only when oClass's class is declared inside
         * another class or method, such as an anonymous object created in a method; otherwise they
         * fall back to empty strings.
         */
        fun printStackTrace(t: Throwable, oClass: Any) {
            val className = oClass.javaClass.enclosingClass?.name ?: ""
            val methodName = oClass.javaClass.enclosingMethod?.name ?: ""
            printStackTrace(t, hashMapOf("className" to className, "methodName" to methodName))
        }

        /**
         * Uses the same enclosing-class and enclosing-method lookup as above, but logs a message
         * string instead of a throwable.
         */
        fun printStackTrace(s: String, oClass: Any) {
            val className = oClass.javaClass.enclosingClass?.name ?: ""
            val methodName = oClass.javaClass.enclosingMethod?.name ?: ""
            printStackTrace(s, hashMapOf("className" to className, "methodName" to methodName))
        }
    }
}
