/*
 * Groups notes, bookmarks, progress records and item view models into one value; only items can be
 * reassigned after construction.
 */
package ru.talsalor.data.model.domain

import ru.talsalor.data.model.presentation.ItemViewModel

data class ItemStateModel(
    val notes: List<NoteModel> = listOf(),
    val bookmarks: List<BookmarkModel> = listOf(),
    val itemProgresses: List<ItemProgressModel> = listOf(),
    var items: List<ItemViewModel> = listOf()
)
