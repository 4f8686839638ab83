package io.jaldafen.android.core.constants

/**
 * Delivery state of a message shown in the chat; sent as the lowercase name.
 */
enum class MessageStatus {
    LOADED,
    WARNING
}
