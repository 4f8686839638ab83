/*
 * Converts a category response and all its nested children into presentation models. It recurses
 * through the children, so the whole subtree is built in one call, and every level gets the same
 * category type list.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.mapper.interfaces.CategoryMapperInterface
import ru.talsalor.data.model.domain.ImageModel
import ru.talsalor.data.model.net.CategoryDataResponse
import ru.talsalor.data.model.presentation.CategoryModel

object CategoryResponseMapper : CategoryMapperInterface<CategoryDataResponse, CategoryModel> {

    /**
     * Each level gets its own mutable copy of categoryTypes. Parent is always -1, children
     * included, so no parent links are set here. A null is_compilation becomes false.
     */
    override fun map(input: CategoryDataResponse, categoryTypes: List<String>): CategoryModel {
        return CategoryModel(
            id = input.id,
            name = input.name,
            color = input.color,
            weight = input.weight,
            type = categoryTypes.toMutableList(),
            children = input.children.map { mapp(it, categoryTypes) },
            parent = -1,
            isCompilation = input.is_compilation ?: false,
            count = input.count,
            images = input.images.map { ImageModel(it.url, it.width, it.height, it.mime) }
        )
    }

    /**
     * Calls map with the same arguments and adds no logic of its own.
     */
    private fun mapp(input: CategoryDataResponse, categoryTypes: List<String>): CategoryModel {
        return map(input, categoryTypes)
    }
}
