/*
 * For version 9 to 10, clears the stored last update time and creates item_recommendations if
 * absent; item_id is the primary key, so each item holds one order value.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.talsalor.environment.Settings

class Migration9To10(private val settings: Settings) : Migration(9, 10) {
    override fun migrate(database: SupportSQLiteDatabase) {
        settings.setLastUpdateTime(null)
        database.execSQL("CREATE TABLE IF NOT EXISTS `item_recommendations` (`item_id` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`item_id`))")
    }
}
