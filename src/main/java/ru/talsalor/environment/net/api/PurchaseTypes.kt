/*
 * Maps each purchase kind to the lowercase text that toString returns.
 */
package ru.talsalor.environment.net.api

enum class PurchaseTypes(private val text: String) {
    PURCHASE("purchase"),
    SANDBOX("sandbox"),
    RESTORE("restore");

    override fun toString(): String {
        return text
    }
}
