/*
 * Chooses which progress lists to request, each constant carrying its request parameter values;
 * ALL sends none and INVENTORY_AND_WISHLIST sends both.
 */
package ru.talsalor.domain.common

enum class ProgressFilter constructor(val requestParam: List<String>) {

    ALL(
        requestParam = emptyList(),
    ),
    INVENTORY_ONLY(
        requestParam = listOf("inventory"),
    ),
    WISHLIST_ONLY(
        requestParam = listOf("wishlist"),
    ),
    INVENTORY_AND_WISHLIST(
        requestParam = listOf("inventory", "wishlist"),
    );
}
