/*
 * One row of a pop-up, holding its blocks in list order.
 */
package io.jaldafen.android.data.network.wss_responses

data class Row(val blocks: List<BlockPopUpNet>)
