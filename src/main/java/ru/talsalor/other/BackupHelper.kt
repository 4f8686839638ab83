/*
 * Registers the shared preferences file for Android key-value backup, and lets app code signal the
 * backup manager when the preferences change.
 */
package ru.talsalor.other

import android.app.backup.BackupAgentHelper
import android.app.backup.BackupManager
import android.app.backup.SharedPreferencesBackupHelper
import android.content.Context

class BackupHelper : BackupAgentHelper() {

    override fun onCreate() {
        val prefs = SharedPreferencesBackupHelper(this, PREFS)
        addHelper(PREFS_BACKUP_KEY, prefs)
    }

    companion object {
        const val PREFS = "user_preferences"
        const val PREFS_BACKUP_KEY = "prefs"

        /**
         * dataChanged only schedules a backup pass and does not run it immediately.
         */
        fun requestBackup(context: Context) {
            BackupManager(context).dataChanged()
        }
    }
}
