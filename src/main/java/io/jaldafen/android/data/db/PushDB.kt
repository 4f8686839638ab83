/*
 * Room database with only the table of shown push ids at schema version 1; `showedPushDao` gives
 * its DAO.
 */
package io.jaldafen.android.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import io.jaldafen.android.data.db.messages.ShowedPush
import io.jaldafen.android.data.db.messages.ShowedPushDao

@Database(entities = [ShowedPush::class], version = 1, exportSchema = false)
abstract class PushDB : RoomDatabase() {
    abstract fun showedPushDao(): ShowedPushDao
}
