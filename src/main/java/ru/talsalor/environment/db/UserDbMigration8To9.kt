/*
 * For version 8 to 9, adds an updated_at column to the four progress tables and to statistics.
 * DEFAULT 0 is needed because SQLite rejects adding a NOT NULL column without a non-null default,
 * and existing rows read 0.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class UserDbMigration8To9() : Migration(8,9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.apply {
            execSQL("ALTER TABLE progress_audio ADD COLUMN updated_at INTEGER DEFAULT 0 NOT NULL")
            execSQL("ALTER TABLE progress_data ADD COLUMN updated_at INTEGER DEFAULT 0 NOT NULL")
            execSQL("ALTER TABLE progress_data_rn ADD COLUMN updated_at INTEGER DEFAULT 0 NOT NULL")
            execSQL("ALTER TABLE progress_video ADD COLUMN updated_at INTEGER DEFAULT 0 NOT NULL")
            execSQL("ALTER TABLE statistics ADD COLUMN updated_at INTEGER DEFAULT 0 NOT NULL")
        }
    }
}
