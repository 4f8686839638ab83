package ru.talsalor.data.model.db

data class ContentDbModel(
    val id: Int,
    val itemId: Int,
    val moduleId: Int,
    val sort: Int,
    val title: String,
    val duration: Float,
    val fileIds: List<Int>,
) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var fileModels: List<FileDbModel> = emptyList()
}
