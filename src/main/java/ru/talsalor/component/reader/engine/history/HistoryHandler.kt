/*
 * Keeps reading-history entries in a last-in-first-out stack, so the most recently pushed position
 * is the first one returned by pop.
 */
package ru.talsalor.component.reader.engine.history

import ru.talsalor.component.reader.engine.model.HistoryEntry
import java.util.Stack

/**
 * Класс для работы с историей чтения.
 */
class HistoryHandler {

    private val historyStack = Stack<HistoryEntry>()

    fun isEmpty(): Boolean {
        return historyStack.isEmpty()
    }

    @Suppress("unused")
    fun getStackAsList(): ArrayList<HistoryEntry> {
        return ArrayList<HistoryEntry>().apply {
            addAll(historyStack)
        }
    }

    fun pop(): HistoryEntry? {
        // Checks for emptiness first, so an empty history gives null rather than an exception from
        // Stack.pop.
        return if (isEmpty()) null else historyStack.pop()
    }

    fun push(entry: HistoryEntry) {
        historyStack.push(entry)
    }

    /**
     * Appends in the collection's iteration order, so its last element becomes the next entry
     * popped.
     */
    fun addItems(historyCollection: Collection<HistoryEntry>) {
        historyStack.addAll(historyCollection)
    }
}
