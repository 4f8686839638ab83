package ru.talsalor.data.model.presentation

import ru.talsalor.domain.common.ContentType

/**
 * Родительская модель отдельной ячейки/массива ячеек
 */
sealed class AbstractGroupModel(
    open val title: String? = "",
    open val id: Int = -1,
    open var contentType: ContentType = ContentType.UNKNOWN
) {
    // Уникальность для ячеек в наборе
    val uniqueId get() = id * 33 + (contentType.code * 33)
}
