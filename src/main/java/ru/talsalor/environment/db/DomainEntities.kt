/*
 * Gives each Room row model a second name ending in DomainEntity, grouped under the database
 * heading it sits beneath: seventeen aliases for ContentDatabase and nine for UserDatabase.
 * Typealiases create no new types, so the compiler treats each alias and its model as the same
 * class, and the two can be passed to each other freely. Renaming or replacing a model means
 * changing only the right-hand side here. Code written against the alias names keeps compiling.
 */
package ru.talsalor.environment.db

import ru.talsalor.data.model.db.BadgeDbModel
import ru.talsalor.data.model.db.BannerDbModel
import ru.talsalor.data.model.db.BookmarkDbModel
import ru.talsalor.data.model.db.CategoryDbModel
import ru.talsalor.data.model.db.ContentDbModel
import ru.talsalor.data.model.db.ContentProgressDbModel
import ru.talsalor.data.model.db.CreatorDbModel
import ru.talsalor.data.model.db.FeatureListDbModel
import ru.talsalor.data.model.db.FileDbModel
import ru.talsalor.data.model.db.ItemBadgeDbModel
import ru.talsalor.data.model.db.ItemCategoryDbModel
import ru.talsalor.data.model.db.ItemCreatorDbModel
import ru.talsalor.data.model.db.ItemDbModel
import ru.talsalor.data.model.db.ItemLatestModel
import ru.talsalor.data.model.db.ItemProgressDbModel
import ru.talsalor.data.model.db.ItemRatingModel
import ru.talsalor.data.model.db.ItemRecommendationModel
import ru.talsalor.data.model.db.ModuleDbModel
import ru.talsalor.data.model.db.NoteDbModel
import ru.talsalor.data.model.db.OfferDbModel
import ru.talsalor.data.model.db.PriceDbModel
import ru.talsalor.data.model.db.PurchasedItemModel
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.db.SyncedBookmarkModel
import ru.talsalor.data.model.db.SyncedNoteModel
import ru.talsalor.data.model.db.WishlistItemModel

/*
 * The entities the two databases list: each is the row model its DAOs read and write.
 */

// ContentDatabase
typealias ContentDomainEntity = ContentDbModel
typealias ItemDomainEntity = ItemDbModel
typealias CategoryDomainEntity = CategoryDbModel
typealias CreatorDomainEntity = CreatorDbModel
typealias FileDomainEntity = FileDbModel
typealias BannerDomainEntity = BannerDbModel
typealias ItemCategoryDomainEntity = ItemCategoryDbModel
typealias ItemCreatorDomainEntity = ItemCreatorDbModel
typealias ModuleDomainEntity = ModuleDbModel
/**
 * The alias says feature toggle list but the model is FeatureListDbModel, so a text search for one
 * name will not find the other.
 */
typealias FeatureToggleListDomainEntity = FeatureListDbModel
typealias PriceDomainEntity = PriceDbModel
typealias BadgeDomainEntity = BadgeDbModel
typealias ItemBadgeDomainEntity = ItemBadgeDbModel
typealias ItemRatingDomainEntity = ItemRatingModel
typealias ItemLatestDomainEntity = ItemLatestModel
typealias OfferDomainEntity = OfferDbModel
typealias ItemRecommendationDomainEntity = ItemRecommendationModel

// UserDatabase
typealias BookmarkDomainEntity = BookmarkDbModel
typealias ItemProgressDomainEntity = ItemProgressDbModel
typealias ContentProgressDomainEntity = ContentProgressDbModel
/**
 * Here and in several aliases nearby, the model name ends in Model rather than DbModel. The alias
 * still points at the model that the user database lists.
 */
typealias PurchasedDomainEntity = PurchasedItemModel
typealias NoteDomainEntity = NoteDbModel
typealias WishlistDomainEntity = WishlistItemModel
/**
 * The plural alias names SyncedNotes and SyncedBookmarks point at singular models. Each alias
 * names one row type, not a collection.
 */
typealias SyncedNotesDomainEntity = SyncedNoteModel
typealias SyncedBookmarksDomainEntity = SyncedBookmarkModel
typealias StatDomainEntity = StatBundleDbModel
