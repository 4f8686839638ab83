/*
 * For version 7 to 8, clears the stored last update time and rebuilds four content tables empty
 * with stricter NOT NULL columns: item_images, categories, items and category_images. Each table
 * must exist beforehand, because no DROP uses IF EXISTS.
 */
package ru.talsalor.environment.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ru.talsalor.environment.Settings

class Migration7To8(private val settings: Settings) : Migration(7, 8) {
    override fun migrate(database: SupportSQLiteDatabase) {
        settings.setLastUpdateTime(null)

        database.apply {
            execSQL("DROP TABLE `item_images`")
            execSQL("CREATE TABLE `item_images` (`id` INTEGER PRIMARY KEY NOT NULL, `item_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `url` TEXT NOT NULL)")

            // categories is recreated before category_images, so the new foreign key below refers
            // to a table that is already in place.
            execSQL("DROP TABLE `categories`")
            execSQL("CREATE TABLE `categories` (`id` INTEGER PRIMARY KEY NOT NULL, `name` TEXT NOT NULL, `weight` INTEGER NOT NULL, `type` TEXT NOT NULL, `is_compilation` INTEGER NOT NULL, `count` INTEGER NOT NULL)")

            execSQL("DROP TABLE `items`")
            execSQL("CREATE TABLE `items` (`id` INTEGER PRIMARY KEY NOT NULL, `badges` TEXT NOT NULL, `external` TEXT, `children` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `active` INTEGER NOT NULL, `type` TEXT NOT NULL, `tags` TEXT NOT NULL)")

            // The old table from version 5 named the column categoryId; the rebuilt one calls it
            // category_id, makes url required and declares that deleting a category row cascades
            // to its image rows.
            execSQL("DROP TABLE `category_images`")
            execSQL("CREATE TABLE `category_images` (`id` INTEGER PRIMARY KEY NOT NULL, `category_id` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `url` TEXT NOT NULL, CONSTRAINT `categories` FOREIGN KEY (category_id) REFERENCES categories(`id`) ON DELETE CASCADE)")
        }
    }
}
