/*
 * A received pop-up: body, rows of blocks, expiry date and background colour.
 */
package io.jaldafen.android.data.network.wss_responses

data class PopUpMessage(
    val id: String,
    val body: String,
    val blocks: List<Row>,
    val expirationDate: Long,
    val backgroundColor: String
)
