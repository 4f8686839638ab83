/*
 * Adds a pending flag to purchased_items for version 7 to 8; existing rows get 0 through the NOT
 * NULL default.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class UserDbMigration7To8() : Migration(7,8) {
override fun migrate(database: SupportSQLiteDatabase) {
database.apply {
execSQL("ALTER TABLE purchased_items ADD COLUMN pending INTEGER DEFAULT 0 NOT NULL")
}
}
}
