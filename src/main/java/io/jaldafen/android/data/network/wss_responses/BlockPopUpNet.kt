/*
 * One block of a pop-up row: its type and background image link.
 */
package io.jaldafen.android.data.network.wss_responses

data class BlockPopUpNet(
    val type: String,
    val backgroundImageLink: String
)
