/*
 * Holds one comment's author, text, date and whether it may be deleted.
 */
package ru.talsalor.data.model.domain

class Comment(
    val id: Int,
    val authorEmail: String?,
    val authorName: String?,
    val text: String?,
    val date: String?,
    val isCanDelete: Boolean
)
