/*
 * Room database with only the pop-up table at schema version 1; `popUpDao` gives its DAO.
 */
package io.jaldafen.android.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import io.jaldafen.android.data.db.popup.PopUpDao
import io.jaldafen.android.data.db.popup.PopUpDbEntity

@Database(entities = [PopUpDbEntity::class], version = 1, exportSchema = false)
abstract class CarrotSdkDB : RoomDatabase() {
    abstract fun popUpDao(): PopUpDao
}
