package ru.talsalor.data.model.db

data class ItemRatingModel(
    val bookId: Long,
    val order: Int
) {
    companion object {
        /**
         * Constant type tag, distinct from ItemRecommendationModel.TYPE_ID, which is 3.
         */
        const val TYPE_ID = 2
    }
}
