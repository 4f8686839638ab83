/*
 * Holds a conversation that is identified only by its string id.
 */
package io.jaldafen.android.data.data_entities

data class ConversationModel(val id: String)
