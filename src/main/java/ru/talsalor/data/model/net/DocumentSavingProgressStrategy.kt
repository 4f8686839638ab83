/*
 * Sends a document's progress to the server. saveProgress wraps the item's overall percent and
 * updatedAt in PositionDocument and GeneralDocumentPosition, then passes them with the item id and
 * the document type value to setDocumentProgress. Unlike the course strategy, it sends no
 * per-content entries.
 */
package ru.talsalor.data.model.net

import io.reactivex.rxjava3.core.Completable
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.net.api.TalsalorApiInterface

class DocumentSavingProgressStrategy constructor(private val talsalorApi: TalsalorApiInterface) :
    SavingProgressStrategy() {
    override fun saveProgress(itemProgress: ItemProgressModel): Completable =
        talsalorApi.setDocumentProgress(
            itemProgress.itemId,
            ItemType.DOCUMENT.value,
            getData(itemProgress)
        )

    private fun getData(itemProgress: ItemProgressModel): GeneralDocumentPosition =
        GeneralDocumentPosition(
            PositionDocument(
                itemProgress.percent,
                itemProgress.updatedAt
            )
        )
}
