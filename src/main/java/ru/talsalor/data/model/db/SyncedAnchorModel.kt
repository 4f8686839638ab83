/*
 * Columns shared by the synced bookmark and note entities, which inherit these fields and map them
 * into their own tables.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo

abstract class SyncedAnchorModel(
    @ColumnInfo(name = "local_id") val localId: Int,
    @ColumnInfo(name = "server_id") val serverId: Int,
    @ColumnInfo(name = "item_id") val itemId: Int,
    @ColumnInfo(name = "is_actual") val isActual: Boolean,
    @ColumnInfo(name = "will_be_deleted") var willBeDeleted: Boolean = false
)
