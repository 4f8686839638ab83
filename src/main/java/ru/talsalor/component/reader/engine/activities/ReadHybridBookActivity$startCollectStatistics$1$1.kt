/*
 * On each call, builds a hybrid-book statistics record from the engine's current listening or
 * reading position. That position is read from the activity's second page web view.
 */
package ru.talsalor.component.reader.engine.activities

import ru.talsalor.component.reader.engine.engine_data.ReaderEngine
import ru.talsalor.component.reader.engine.model.BookData
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.domain.common.ItemType

internal class StatBundleProvider(
    private val engine: ReaderEngine,
    private val activity: ReadHybridBookActivity,
    private val bookData: BookData
) : () -> StatBundleDbModel {

    override fun invoke(): StatBundleDbModel {
        // Requires pageWebViews[1] to be non-null, or the !! throws.
        val pair = engine.getCurrentListeningOrReadingPosition(
            activity,
            activity.pageWebViews[1]!!
        )
        // pair.second is stored as a Double and a null pair.first becomes 0; the other fields stay
        // fixed.
        return StatBundleDbModel(
            0, bookData.itemId, ItemType.HYBRID.value, pair.second.toDouble(),
            0.0, 0, null, 0L, 0, pair.first ?: 0, 0.0
        )
    }
}
