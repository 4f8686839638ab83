package ru.talsalor.component.reader.engine.model

/**
 * Данные книги.
 *
 * @param itemId          ИД в БД
 * @param isHybrid        признак гибридной книги
 * @param fileKey         ключ преобразованного файла
 * @param bookName        название книги
 * @param bookAuthor      автор книги
 */
data class BookData(
    val itemId: Int = -1,
    val isHybrid: Boolean = true,
    val fileKey: String = "",
    val bookName: String = "",
    val bookAuthor: String = ""
)
