package ru.talsalor.data.model.db

/**
 * currency defaults to RUB and id to 0 when not given.
 */
data class PriceDbModel(
        val inAppId: String?,
        val priceTier: Int,
        val referencePrice: Double,
        val itemId: Int,
        var currency: String = CURRENCY_RUB,
        var id: Int = 0
) {

    companion object {
        const val CURRENCY_RUB = "RUB"
    }

}
