package ru.talsalor.data.model.db

data class ItemRecommendationModel(
    val itemId: Long,
    val order: Int
) {
    companion object {
        /**
         * Constant type tag, distinct from ItemRatingModel.TYPE_ID, which is 2.
         */
        const val TYPE_ID = 3
    }
}
