package ru.talsalor.data.model.db

data class ModuleDbModel(
    val id: Int,
    val itemId: Int,
    val sort: Int,
    val title: String,
    val description: String,
    val contentIds: List<Int>
) {
    /**
     * Outside the constructor, so equals, hashCode and copy() ignore it; starts empty.
     */
    var contentModels: List<ContentDbModel> = listOf()
}
