/*
 * For version 5 to 6, clears the stored last update time and creates banners if absent, with every
 * column but id nullable; the step to version 11 later recreates it with stricter columns.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.talsalor.environment.Settings

class Migration5To6(private val settings: Settings) : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        settings.setLastUpdateTime(null)
        database.execSQL("CREATE TABLE IF NOT EXISTS `banners` (`id` INTEGER PRIMARY KEY NOT NULL, `target_id` INTEGER, `target_type` TEXT, `image_urls` TEXT, `weight` INTEGER, `color` TEXT)")
    }
}
