package ru.talsalor.component.reader.engine.model

/**
 * Starts at chapter 0, 0 percent; percent is Double here, while HistoryEntry uses Float.
 */
@Suppress("CanBeParameter")
class ChapterPosition {
    /**
     * Номер главы.
     */
    var chapterIndex = 0

    /**
     * Процент чтения в главе.
     */
    var percentInChapter = 0.0
}
