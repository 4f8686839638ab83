/*
 * Room table row for a pop-up, keyed by id, with its state, raw JSON body, expiration time and
 * background color.
 */
package io.jaldafen.android.data.db.popup

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PopUpDbEntity(
    @PrimaryKey var id: String,
    val state: String,
    var bodyJson: String,
    val expirationTime: Long,
    val backgroundColor: String
)
