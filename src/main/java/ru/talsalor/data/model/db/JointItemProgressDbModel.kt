package ru.talsalor.data.model.db

/**
 * Pairs one item's progress record with its content progress entries, possibly none.
 */
data class JointItemProgressDbModel(
    val itemProgress: ItemProgressDbModel,
    val contentProgress: List<ContentProgressDbModel>
)
