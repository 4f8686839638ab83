/*
 * For version 4 to 5, clears the stored last update time and adds the category_images table; IF
 * NOT EXISTS lets the step pass when the table is already there, keeping its rows.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.talsalor.environment.Settings

class Migration4To5(private val settings: Settings) : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        settings.setLastUpdateTime(null)
        database.execSQL("CREATE TABLE IF NOT EXISTS `category_images` (`id` INTEGER PRIMARY KEY NOT NULL, `categoryId` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `url` TEXT)")
    }
}
