/*
 * Sets the app-wide AppCompat night mode from a variant number, falling back to a mode chosen by
 * Android version.
 */
package ru.talsalor.other.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode

object ThemeHelper {

    /**
     * 1 forces light, 2 forces dark, and any other value, such as 0, uses
     * getDefaultSystemNightMode.
     */
    fun applyTheme(applicationContext: Context, themeVariant: Int) {
        when (themeVariant) {
            1 -> {
                setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
            2 -> {
                setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            else -> {
                setDefaultNightMode(getDefaultSystemNightMode(applicationContext))
            }
        }
    }

    fun getDefaultSystemNightMode(applicationContext: Context): Int {
        // True only on API 28 with developer options switched on.
        val developerOptionsEnabled: Boolean = Settings.Global.getInt(
            applicationContext.contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
            0) != 0 && Build.VERSION.SDK_INT == Build.VERSION_CODES.P
        // API 26 gives MODE_NIGHT_AUTO_BATTERY; API 28 with developer options on, or API 29 and
        // later, gives MODE_NIGHT_FOLLOW_SYSTEM.
        val isAtLeastQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        // follow the system setting where it is available, otherwise fall back to battery saver mode
        return if (!developerOptionsEnabled && !isAtLeastQ) AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
        else AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }

}
