/*
 * Converts categories between the database model and the presentation model. Children are stored
 * only as a list of ids, so they are not restored on reading.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.model.db.CategoryDbModel
import ru.talsalor.data.model.presentation.CategoryModel

object CategoryDbMapper {

    /**
     * Children always come back as an empty list, whatever child ids were stored; parent is copied
     * as stored.
     */
    fun mapFromDbModel(input: CategoryDbModel): CategoryModel {
        return CategoryModel(
            id = input.id,
            name = input.name,
            color = input.color,
            weight = input.weight,
            type = input.type,
            children = listOf(),
            parent = input.parent,
            isCompilation = input.isCompilation,
            count = input.count,
            images = input.images
        )
    }

    /**
     * Records each direct child only by its id; the children's own children are not visited here.
     */
    fun mapToDbModel(input: CategoryModel): CategoryDbModel {
        return CategoryDbModel(
            id = input.id,
            name = input.name,
            color = input.color,
            weight = input.weight,
            type = input.type,
            children = input.children.map { it.id },
            parent = input.parent,
            isCompilation = input.isCompilation,
            count = input.count,
            images = input.images
        )
    }
}
