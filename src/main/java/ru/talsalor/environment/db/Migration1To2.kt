/*
 * When the content database moves from version 1 to 2, empties the item_categoryes and
 * item_creators link tables, keeping their schema, and clears the stored last update time.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.talsalor.environment.Settings

open class Migration1To2(private val settings: Settings) : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            execSQL("DELETE FROM `item_categoryes`")
            execSQL("DELETE FROM `item_creators`")
        }
        settings.setLastUpdateTime(null)
    }
}
