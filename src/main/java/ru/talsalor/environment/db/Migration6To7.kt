/*
 * For version 6 to 7, clears the stored last update time and rebuilds item_images empty with a
 * required type column. The table must already exist, since DROP TABLE has no IF EXISTS, and all
 * its image rows are discarded.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.talsalor.environment.Settings

class Migration6To7(private val settings: Settings) : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        settings.setLastUpdateTime(null)

        database.apply {
            execSQL("DROP TABLE `item_images`")
            execSQL("CREATE TABLE `item_images` (`id` INTEGER PRIMARY KEY NOT NULL, `item_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `url` TEXT)")
        }
    }
}
