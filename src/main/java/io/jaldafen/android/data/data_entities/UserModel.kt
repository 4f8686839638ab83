/*
 * Holds a user that is identified only by its string id.
 */
package io.jaldafen.android.data.data_entities

data class UserModel(
    val id: String
) {
}
