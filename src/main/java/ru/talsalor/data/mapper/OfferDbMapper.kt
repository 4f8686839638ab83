/*
 * Converts offers between the database model and the full domain model in both directions.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.db.OfferDbModel
import ru.talsalor.data.model.domain.FullOfferModel

object OfferDbMapper {
    /**
     * Null config, titles or colors read from the database are replaced with default-constructed
     * domain models, so the mapped offer holds no null in these three fields.
     */
    fun mapFromDbModel(input: OfferDbModel): FullOfferModel =
        with(input) {
            FullOfferModel(
                id,
                suffix,
                packageName,
                applicationTitle,
                applicationIconUrl,
                config ?: FullOfferModel.OfferConfigModel(),
                titles ?: FullOfferModel.OfferTitlesModel(),
                colors ?: FullOfferModel.OfferColorsModel(),
            )
        }

    fun mapToDbModel(input: FullOfferModel): OfferDbModel =
        with(input) {
            OfferDbModel(
                id,
                suffix,
                packageName,
                applicationTitle,
                applicationIconUrl,
                config,
                titles,
                colors,
            )
        }
}
