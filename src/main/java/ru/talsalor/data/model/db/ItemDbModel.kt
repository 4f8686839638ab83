/*
 * Represents one catalog item both as a row of the items table and as JSON handled by a
 * Moshi-generated adapter. Its list properties each occupy a single column, which Room stores only
 * through type converters.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ru.talsalor.data.model.domain.ImageModel
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.domain.RelatedItemModel

/**
 * The id is the primary key without autoGenerate, so every row needs an id supplied by the caller.
 */
@Entity(
    tableName = "items"
)
@JsonClass(generateAdapter = true)
data class ItemDbModel(
    @PrimaryKey
    val id: Int, // Уникально
    val type: String,
    val subType: String,
    val name: String,
    val description: String,
    val tags: List<String>,
    val badges: List<Int>,
    val isActive: Boolean,
    val children: List<Int>,
    var external: String,

    val images: List<ImageModel>,
    val relatedItems: List<RelatedItemModel>
) {
    /**
     * Room and Moshi both skip these per-type detail fields, so they stay null after loading or
     * parsing until set by hand. Because they are declared outside the constructor, they play no
     * part in equals, hashCode, copy or toString.
     */
    @Json(ignore = true)
    @Ignore
    var collection: ItemModel.Collection? = null

    @Json(ignore = true)
    @Ignore
    var game: ItemModel.Game? = null

    @Json(ignore = true)
    @Ignore
    var book: ItemModel.Book? = null

    @Json(ignore = true)
    @Ignore
    var audio: ItemModel.Audio? = null

    @Json(ignore = true)
    @Ignore
    var video: ItemModel.Video? = null

    @Json(ignore = true)
    @Ignore
    var test: ItemModel.Test? = null

    @Json(ignore = true)
    @Ignore
    var document: ItemModel.Document? = null

    @Json(ignore = true)
    @Ignore
    var course: ItemModel.Course? = null

    @Json(ignore = true)
    @Ignore
    var hybrid: ItemModel.Hybrid? = null
}
