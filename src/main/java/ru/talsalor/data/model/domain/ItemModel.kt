/*
 * Combines one item row from Room with its child rows, all matched on the item's id, into a single
 * model. Fields marked @Ignore are not read from the database; they keep their defaults unless the
 * code that receives the model sets them. The in-app id and price are derived from the first price
 * row when the model is built. The nested classes describe the extra details for each kind of
 * item, and most of them can be read from JSON and passed as Parcelable.
 */
package ru.talsalor.data.model.domain

import android.os.Parcelable
import androidx.room.Embedded
import androidx.room.Ignore
import androidx.room.Relation
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import ru.talsalor.data.model.db.BadgeDbModel
import ru.talsalor.data.model.db.CategoryDbModel
import ru.talsalor.data.model.db.ContentDbModel
import ru.talsalor.data.model.db.CreatorDbModel
import ru.talsalor.data.model.db.FileDbModel
import ru.talsalor.data.model.db.ItemBadgeDbModel
import ru.talsalor.data.model.db.ItemCategoryDbModel
import ru.talsalor.data.model.db.ItemCreatorDbModel
import ru.talsalor.data.model.db.ItemDbModel
import ru.talsalor.data.model.db.ItemLatestModel
import ru.talsalor.data.model.db.ItemRatingModel
import ru.talsalor.data.model.db.ItemRecommendationModel
import ru.talsalor.data.model.db.ModuleDbModel
import ru.talsalor.data.model.db.PriceDbModel

data class ItemModel(
    @Embedded var itemDbModel: ItemDbModel? = null,

    @Relation(parentColumn = "id", entityColumn = "itemId") var categoryIds: List<ItemCategoryDbModel> = listOf(),
    @Relation(parentColumn = "id", entityColumn = "itemId") var creatorIds: List<ItemCreatorDbModel> = listOf(),
    @Relation(parentColumn = "id", entityColumn = "itemId") var badgeIds: List<ItemBadgeDbModel> = listOf(),

    @Relation(parentColumn = "id", entityColumn = "item_id") var priceModels: List<PriceDbModel> = listOf(),
    @Relation(parentColumn = "id", entityColumn = "itemId") var fileModels: List<FileDbModel> = listOf(),

    @Relation(parentColumn = "id", entityColumn = "item_id") var itemRatingModel: List<ItemRatingModel> = listOf(),
    @Relation(parentColumn = "id", entityColumn = "item_id") var itemLatestModel: List<ItemLatestModel> = listOf(),
    @Relation(parentColumn = "id", entityColumn = "item_id") var itemRecommendationModel: List<ItemRecommendationModel> = listOf(),

    @Relation(parentColumn = "id", entityColumn = "item_id") var moduleModels: List<ModuleDbModel> = listOf(),
    @Relation(parentColumn = "id", entityColumn = "itemId") var contentModels: List<ContentDbModel> = listOf(),

    @Ignore var categoryModels: List<CategoryDbModel> = listOf(),
    @Ignore var creatorModels: List<CreatorDbModel> = listOf(),
    @Ignore var badgeModels: List<BadgeDbModel> = listOf(),

    // Falls back to the item id when the first price has no in-app id
    @Ignore var inAppId: String =
        if (priceModels.isNotEmpty()) priceModels[0].inAppId
            ?: itemDbModel?.id?.toString() ?: ""
        else itemDbModel?.id?.toString() ?: "",
    @Ignore var price: Int = if (priceModels.isNotEmpty()) priceModels[0].referencePrice.toInt() else 0,
    @Ignore var inWishlist: Boolean = false,
    @Ignore var purchased: Boolean = false,
    @Ignore var archived: Boolean = false,

    @Ignore var readProgress: List<ItemProgressModel> = listOf(),

    @Ignore var isActive: Boolean = true,

    @Ignore var pending: Boolean = false
) {
    // Each annotated nested class gets a Moshi-generated adapter and a Parcelable implementation.
    // Every field has a default, so a JSON object that lacks a key, or a call with no arguments,
    // still produces an instance.
    @JsonClass(generateAdapter = true)
    @Parcelize
    data class Book(
        val year: Int = 0,
        val key: String = "",
        val progress: Double = 0.0,
        val paperPages: Int = 0
    ) : Parcelable

    // Carries the same fields as Book plus a time string.
    @JsonClass(generateAdapter = true)
    @Parcelize
    data class Hybrid(
        val year: Int = 0,
        val key: String = "",
        val time: String = "",
        val progress: Double = 0.0,
        val paperPages: Int = 0
    ) : Parcelable

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class Document(
        val year: Int = 0,
        val paperPages: Int = 0
    ) : Parcelable

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class Audio(
        val year: Int = 0,
        val duration: Float = 0F
    ) : Parcelable

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class Video(
        val year: Int = 0,
        val duration: Float = 0F,
        val progress: Double = 0.0
    ) : Parcelable

    // Modules are carried as a nested list, so they are serialized together with the course.
    @JsonClass(generateAdapter = true)
    @Parcelize
    data class Course(
        val year: Int = 0,
        val duration: Float = 0F,
        val modules: List<ModuleModel> = listOf()
    ) : Parcelable

    @JsonClass(generateAdapter = true)
    @Parcelize
    data class Game(
        val url: String = ""
    ) : Parcelable

    // A testId of -1 is the value left when none is supplied.
    @JsonClass(generateAdapter = true)
    @Parcelize
    data class Test(
        val testId: Int = -1,
        val topInfo: String = "",
        val bottomInfo: String = "",
        val questions: List<TestQuestionModel> = listOf()
    ) : Parcelable


    // Has neither @JsonClass nor @Parcelize, so Moshi gets no generated adapter for it and it
    // cannot be put in a Bundle as a Parcelable.
    data class Collection(
        val children: List<Int> = listOf()
    )
}
