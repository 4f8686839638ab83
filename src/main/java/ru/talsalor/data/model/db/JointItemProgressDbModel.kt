/*
 * Room relation result: one progress row plus every ContentProgressDbModel row that has the same
 * item_id.
 */
package ru.talsalor.data.model.db

import androidx.room.Embedded
import androidx.room.Relation

data class JointItemProgressDbModel(
    @Embedded val itemProgress: ItemProgressDbModel,
    @Relation(parentColumn = "item_id", entityColumn = "item_id") val contentProgress: List<ContentProgressDbModel>
)
