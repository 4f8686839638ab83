/*
 * Moves the content database from version 10 to 11 by clearing the stored last update time and
 * recreating banners empty, now with required target_type, target_url and weight columns.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.talsalor.environment.Settings

class Migration10To11(private val settings: Settings) : Migration(10, 11) {
    override fun migrate(database: SupportSQLiteDatabase) {
        settings.setLastUpdateTime(null)

        database.apply {
            execSQL("DROP TABLE `banners`")
            execSQL("CREATE TABLE `banners` (`id` INTEGER PRIMARY KEY NOT NULL, `target_id` INTEGER, `target_type` TEXT NOT NULL, `target_url` TEXT NOT NULL, `image_urls` TEXT, `weight` INTEGER NOT NULL, `color` TEXT)")
        }
    }
}
