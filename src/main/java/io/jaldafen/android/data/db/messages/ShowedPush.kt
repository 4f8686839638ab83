/*
 * Room entity whose only column, id, is the primary key, so each id is stored once.
 */
package io.jaldafen.android.data.db.messages

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ShowedPush(@PrimaryKey var id: String)
