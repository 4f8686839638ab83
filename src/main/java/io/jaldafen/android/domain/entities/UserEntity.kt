/*
 * The signed-in user as the use cases see it, copied from the auth response.
 */
package io.jaldafen.android.domain.entities

data class UserEntity(
    val id: String,
    val token: String?,
    val hasConversations: Boolean,
    val isBanned: Boolean,
    val conversationsUnread: Int
)
