/*
 * Maps an input against category type strings, which default to every ItemType value.
 */
package ru.talsalor.data.mapper.interfaces

import ru.talsalor.domain.common.ItemType

interface CategoryMapperInterface<T1, T2> {
    fun map(input: T1, categoryTypes: List<String> = ItemType.ALL_TYPES.map { it.value }): T2
}
