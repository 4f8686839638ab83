/*
 * Repeats the 1-to-2 steps for version 2 to 3: both item link tables are emptied, keeping their
 * schema, and the stored last update time is cleared.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.talsalor.environment.Settings

class Migration2To3(private val settings: Settings) : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            execSQL("DELETE FROM `item_categoryes`")
            execSQL("DELETE FROM `item_creators`")
        }
        settings.setLastUpdateTime(null)
    }
}
