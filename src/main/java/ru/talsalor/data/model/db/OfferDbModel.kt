/*
 * Room entity for the offers table, keyed by id, that Moshi can also read and write as JSON
 * through OfferDbModelJsonAdapter; config, titles and colors may be null, and every other field is
 * required.
 */
package ru.talsalor.data.model.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass
import ru.talsalor.data.model.domain.FullOfferModel

@Entity(tableName = "offers")
@JsonClass(generateAdapter = true)
data class OfferDbModel(
    @PrimaryKey val id: Int,
    val suffix: String,

    val packageName: String,
    val applicationTitle: String,
    val applicationIconUrl: String,

    val config: FullOfferModel.OfferConfigModel?,
    val titles: FullOfferModel.OfferTitlesModel?,
    val colors: FullOfferModel.OfferColorsModel?
)
