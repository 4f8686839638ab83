/*
 * Clears the stored last update time and adds is_compilation to categories for version 3 to 4;
 * existing rows get 0, and the column is not marked NOT NULL.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.talsalor.environment.Settings

class Migration3To4(private val settings: Settings) : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        settings.setLastUpdateTime(null)
        database.execSQL("ALTER TABLE categories ADD COLUMN is_compilation INTEGER DEFAULT 0")
    }
}
