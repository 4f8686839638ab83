/*
 * Plain value pair of an Int level and a nullable name.
 */
package ru.talsalor.data.model.domain

data class SpineItem(
    val level: Int,
    val name: String?
)
