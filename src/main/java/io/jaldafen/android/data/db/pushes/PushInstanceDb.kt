/*
 * Lazily builds a single Room PushDB and returns that same instance from every getDb call after
 * the first.
 */
package io.jaldafen.android.data.db.pushes

import android.content.Context
import androidx.room.Room
import io.jaldafen.android.data.db.PushDB

class PushInstanceDb {
    companion object {
        private var context: Context? = null
        private var db: PushDB? = null

        fun getDb(context: Context): PushDB {
            // Only the first context passed in is kept; later ones are ignored here.
            if (Companion.context == null) {
                Companion.context = context
            }
            if (db == null) {
                // Queries may run on the main thread, and a schema version change drops and
                // rebuilds the data instead of migrating it.
                db = Room.databaseBuilder(
                    context,
                    PushDB::class.java,
                    "carrot_pushes_sdk.db"
                ).allowMainThreadQueries().fallbackToDestructiveMigration().build()
            }
            return db!!
        }
    }

    private var appContext: Context? = null

}
