/*
 * Carries a pop-up's id, its raw JSON body and its state string together.
 */
package io.jaldafen.android.data.data_entities.popup

data class PopUpModel(
    val id: String,
    val bodyJson: String,
    val state: String
) {
}
