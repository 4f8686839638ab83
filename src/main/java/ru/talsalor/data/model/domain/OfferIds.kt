/*
 * Holds fixed integer offer identifiers as compile-time constants under readable names.
 */
package ru.talsalor.data.model.domain

object OfferIds {
    const val RETAIL = 1
    const val SBERBANK_STANDALONE = 297
    const val SBERBANK_WITH_OLD_LOGIN = 309
    const val RTK_1 = 911
    const val RTK_2 = 914

    const val SINGLEAPP = 373
}
