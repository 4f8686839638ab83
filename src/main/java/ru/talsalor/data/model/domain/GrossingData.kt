/*
 * Groups three lists of database item models; each is a read-only property fixed to an empty list,
 * since no constructor sets it.
 */
package ru.talsalor.data.model.domain

import ru.talsalor.data.model.db.ItemLatestModel
import ru.talsalor.data.model.db.ItemRatingModel
import ru.talsalor.data.model.db.ItemRecommendationModel

class GrossingData {
    val popular: List<ItemRatingModel> = emptyList()
    val latest: List<ItemLatestModel> = emptyList()
    val recommendations: List<ItemRecommendationModel> = emptyList()
}
