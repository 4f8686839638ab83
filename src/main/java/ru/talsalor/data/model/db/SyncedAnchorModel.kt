package ru.talsalor.data.model.db

/**
 * Only willBeDeleted can change after construction; subclasses compare all five fields.
 */
abstract class SyncedAnchorModel(
    val localId: Int,
    val serverId: Int,
    val itemId: Int,
    val isActual: Boolean,
    var willBeDeleted: Boolean = false
)
