/*
 * Defines the Room database that caches content in content_data.db and hands out one DAO per table
 * group. Callers get it only through getInstance, which takes a lock on the class, builds a fresh
 * database object and stores it in INSTANCE before returning it. Each numbered migration is given
 * the same Settings. Besides changing tables, every migration clears the last update time kept
 * there, so a schema step and that timestamp change together.
 */
package ru.talsalor.environment.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import ru.talsalor.environment.db.dao.BadgeDao
import ru.talsalor.environment.db.dao.BannerDao
import ru.talsalor.environment.db.dao.CategoryDao
import ru.talsalor.environment.db.dao.ContentDao
import ru.talsalor.environment.db.dao.CreatorDao
import ru.talsalor.environment.db.dao.FeatureToggleListDao
import ru.talsalor.environment.db.dao.FileDao
import ru.talsalor.environment.db.dao.ItemBadgeDao
import ru.talsalor.environment.db.dao.ItemCategoryDao
import ru.talsalor.environment.db.dao.ItemCreatorDao
import ru.talsalor.environment.db.dao.ItemDao
import ru.talsalor.environment.db.dao.ItemLatestDao
import ru.talsalor.environment.db.dao.ItemRatingDao
import ru.talsalor.environment.db.dao.ItemRecommendationDao
import ru.talsalor.environment.db.dao.ModuleDao
import ru.talsalor.environment.db.dao.OfferDao
import ru.talsalor.environment.db.dao.PriceDao
import ru.talsalor.environment.Settings
import ru.talsalor.other.room.FeatureListToString
import ru.talsalor.other.room.ImageListToString
import ru.talsalor.other.room.ListOfIntToString
import ru.talsalor.other.room.ListToString
import ru.talsalor.other.room.OfferColorsModelConverter
import ru.talsalor.other.room.OfferConfigModelConverter
import ru.talsalor.other.room.OfferTitlesModelConverter
import ru.talsalor.other.room.RelatedItemListToString

/**
 * Raising the version replaces the database rather than migrating it, except for the steps the
 * migrations below cover; every other upgrade recreates the cached content tables empty.
 */
@Database(
        entities =
        arrayOf(
                ContentDomainEntity::class,
                ItemDomainEntity::class,
                CategoryDomainEntity::class,
                CreatorDomainEntity::class,
                FileDomainEntity::class,
                BannerDomainEntity::class,
                ItemCategoryDomainEntity::class,
                ItemCreatorDomainEntity::class,
                ModuleDomainEntity::class,
                FeatureToggleListDomainEntity::class,
                PriceDomainEntity::class,
                BadgeDomainEntity::class,
                ItemBadgeDomainEntity::class,
                ItemRatingDomainEntity::class,
                ItemLatestDomainEntity::class,
                OfferDomainEntity::class,
                ItemRecommendationDomainEntity::class
        ),
        version = 23,
        exportSchema = false
)
/**
 * Room applies these converters to every entity and DAO of this database, turning field types it
 * cannot store directly into column values and back.
 */
@TypeConverters(
        ListToString::class,
        ListOfIntToString::class,
        ImageListToString::class,
        RelatedItemListToString::class,
        FeatureListToString::class,
        OfferConfigModelConverter::class,
        OfferTitlesModelConverter::class,
        OfferColorsModelConverter::class
)
/**
 * Room generates the implementation of this abstract class and of each DAO accessor below, and
 * each accessor returns a DAO bound to this database object.
 */
abstract class ContentDatabase : RoomDatabase() {

    abstract fun contentDao(): ContentDao

    abstract fun fileDao(): FileDao

    abstract fun moduleDao(): ModuleDao

    abstract fun bannerDao(): BannerDao

    abstract fun categoryDao(): CategoryDao

    abstract fun itemCategoryDao(): ItemCategoryDao

    abstract fun itemCreatorDao(): ItemCreatorDao

    abstract fun itemDao(): ItemDao

    abstract fun creatorDao(): CreatorDao

    abstract fun featureToggleListDao(): FeatureToggleListDao

    abstract fun priceDao(): PriceDao

    abstract fun badgeDao(): BadgeDao

    abstract fun itemBadgeDao(): ItemBadgeDao

    abstract fun itemRatingDao(): ItemRatingDao

    abstract fun itemLatestDao(): ItemLatestDao

    abstract fun offerDao(): OfferDao

    abstract fun itemRecommendationDao(): ItemRecommendationDao

    companion object {

        /**
         * Holds the object built by the latest getInstance call; it is read only in getInstance
         * after the assignment, so the lateinit field is never read uninitialized.
         */
        private lateinit var INSTANCE: ContentDatabase

        /**
         * Builds a new database object on every call, even when one already exists. The default
         * argument creates a new Settings from the context each time. build() does not open the
         * file, so the migrations run on the first query, not here.
         */
        fun getInstance(context: Context, settings: Settings = Settings(context)): ContentDatabase {
            // The lock on the class object keeps two callers from building and assigning INSTANCE
            // at the same time.
            synchronized(ContentDatabase::class) {
                // Room uses the migrations only when they chain from the installed version to the
                // declared version; when no chain exists, fallbackToDestructiveMigration makes it
                // drop and recreate all tables instead of throwing. Passing the application
                // context keeps the database from holding an Activity.
                INSTANCE =
                        Room.databaseBuilder(
                                context.applicationContext,
                                ContentDatabase::class.java,
                                "content_data.db"
                        )
                                .addMigrations(
                                        Migration1To2(settings), Migration2To3(settings), Migration3To4(settings),
                                        Migration4To5(settings), Migration5To6(settings), Migration6To7(settings),
                                        Migration7To8(settings), Migration8To9(settings), Migration9To10(settings),
                                        Migration10To11(settings)
                                )
                                .fallbackToDestructiveMigration()
                                .build()
            }
            return INSTANCE
        }
    }
}
