/*
 * Codes category tap sources as fixed integers, independent of declaration order.
 */
package ru.talsalor.environment.analytics

enum class CategoryClick(val value: Int) {
    FROM_BANNER(0),
    FROM_CATALOG(1)
}
