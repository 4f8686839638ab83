/*
 * Defines the Room database in user_data.db for bookmark, progress, purchase, note, wishlist, sync
 * and statistics entities, kept apart from the content cache. getInstance builds it from the
 * application context under a lock on the class. It registers the two user-data migrations, which
 * take an install at version 7 or 8 through to the declared version 9.
 */
package ru.talsalor.environment.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import ru.talsalor.environment.db.dao.BookmarkDao
import ru.talsalor.environment.db.dao.ContentProgressDao
import ru.talsalor.environment.db.dao.ItemProgressDao
import ru.talsalor.environment.db.dao.NoteDao
import ru.talsalor.environment.db.dao.PurchasedDao
import ru.talsalor.environment.db.dao.StatDao
import ru.talsalor.environment.db.dao.SyncedBookmarksDao
import ru.talsalor.environment.db.dao.SyncedNotesDao
import ru.talsalor.environment.db.dao.WishlistDao

@Database(
        entities =
        arrayOf(
                BookmarkDomainEntity::class,
                ItemProgressDomainEntity::class,
                ContentProgressDomainEntity::class,
                PurchasedDomainEntity::class,
                NoteDomainEntity::class,
                WishlistDomainEntity::class,
                SyncedNotesDomainEntity::class,
                SyncedBookmarksDomainEntity::class,
                StatDomainEntity::class
         ),
        version = 9,
        exportSchema = false
)
/**
 * TagsConverter is the only converter registered here, and Room uses it for every entity and DAO
 * in this database.
 */
@TypeConverters(TagsConverter::class)
abstract class UserDatabase : RoomDatabase() {

    abstract fun bookmarkDao(): BookmarkDao

    abstract fun progressDao(): ItemProgressDao

    abstract fun progressContentDao(): ContentProgressDao

    abstract fun purchasedDao(): PurchasedDao

    abstract fun noteDao(): NoteDao

    abstract fun wishlistDao(): WishlistDao
    abstract fun syncedNotesDao(): SyncedNotesDao
    abstract fun syncedBookmarksDao(): SyncedBookmarksDao
    abstract fun statDao(): StatDao


    companion object {

        /**
         * Set by each getInstance call and read only there after the assignment, so the lateinit
         * field is never read before it is set.
         */
        private lateinit var INSTANCE: UserDatabase

        fun getInstance(context: Context): UserDatabase {
            // Each call builds a new database object and replaces INSTANCE. A version change the
            // migrations do not cover erases the stored user data.
            synchronized(UserDatabase::class) {
                // The 7-to-8-to-9 chain lets Room keep existing rows for installs at version 7 or
                // 8. Unlike the content migrations, these take no Settings, since they only add
                // columns.
                INSTANCE =
                        Room.databaseBuilder(
                                context.applicationContext,
                                UserDatabase::class.java,
                                "user_data.db"
                        )
                                .addMigrations(UserDbMigration7To8(), UserDbMigration8To9())
                                .fallbackToDestructiveMigration()
                                .build()
            }
            return INSTANCE
        }
    }
}
