/*
 * For version 8 to 9, clears the stored last update time and creates the badges table, with a
 * required name and url, only if it is absent.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.talsalor.environment.Settings

class Migration8To9(private val settings: Settings) : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        settings.setLastUpdateTime(null)
        database.execSQL("CREATE TABLE IF NOT EXISTS `badges` (`id` INTEGER PRIMARY KEY NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL)")
    }
}
