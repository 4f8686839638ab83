/*
 * Holds one review's author name, data string and review text.
 */
package ru.talsalor.component.itemdetail.common

data class PersonReview (
    val name:String,
    val data:String,
    val text:String
)
