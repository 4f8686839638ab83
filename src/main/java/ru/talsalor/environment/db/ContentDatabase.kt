package ru.talsalor.environment.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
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

/**
 * Raising the version replaces the database rather than migrating it. No migrations are added to
 * the builder below, so every cached content table is recreated empty.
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

        private lateinit var INSTANCE: ContentDatabase

        fun getInstance(context: Context): ContentDatabase {
            // Each call builds a new Room database object and replaces INSTANCE. The lock only
            // serialises that build and assignment, so callers should keep the returned database
            // instead of calling this repeatedly.
            synchronized(ContentDatabase::class) {
                // The application context is used so the database never holds an Activity beyond
                // its lifetime.
                INSTANCE =
                        Room.databaseBuilder(
                                context.applicationContext,
                                ContentDatabase::class.java,
                                "content_data.db"
                        ) // TODO: Migrations
                                .fallbackToDestructiveMigration()
                                .build()
            }
            return INSTANCE
        }
    }
}
