package ru.talsalor.data.model.db

import com.squareup.moshi.JsonClass
import ru.talsalor.data.model.domain.FullOfferModel

/**
 * OfferDbModelJsonAdapter reads and writes this; only config, titles and colors may be absent.
 */
@JsonClass(generateAdapter = true)
data class OfferDbModel(
    val id: Int,
    val suffix: String,

    val packageName: String,
    val applicationTitle: String,
    val applicationIconUrl: String,

    val config: FullOfferModel.OfferConfigModel?,
    val titles: FullOfferModel.OfferTitlesModel?,
    val colors: FullOfferModel.OfferColorsModel?
)
