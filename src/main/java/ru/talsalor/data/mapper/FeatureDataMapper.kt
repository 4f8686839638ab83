/*
 * Converts an offer's feature toggle list between the database model, the domain model and the
 * server response. The offer id travels with the list.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.domain.FeatureModel
import ru.talsalor.data.model.domain.FeatureToggleList
import ru.talsalor.data.model.db.FeatureListDbModel
import ru.talsalor.data.model.net.FeatureResponse

object FeatureDataMapper {

    fun mapFromDbModel(input: FeatureListDbModel): FeatureToggleList {
        return FeatureToggleList(
            offerId = input.offerId,
            toggleList = input.featureToggleList
        )
    }

    fun mapToDbModel(input: FeatureToggleList): FeatureListDbModel {
        return FeatureListDbModel(
            offerId = input.offerId,
            featureToggleList = input.toggleList,
        )
    }

    /**
     * The server list carries no offer id, so the caller passes it in. Each response entry becomes
     * one FeatureModel holding its id, key and enabled flag, kept in the same order.
     */
    fun mapFromNetModel(offerId: Int, input: List<FeatureResponse>): FeatureToggleList {
        return FeatureToggleList(
            offerId = offerId,
            toggleList = input.map {
                FeatureModel(
                    featureId = it.feature_id,
                    featureKey = it.feature_key,
                    enabled = it.enabled
                )
            }
        )
    }
    fun mapToNetModel(input: FeatureToggleList): FeatureResponse {
        return FeatureResponse()
    }
}
