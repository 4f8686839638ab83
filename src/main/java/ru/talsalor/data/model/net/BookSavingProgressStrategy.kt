/*
 * Saves a book's reading position through the API, returning the request as a Completable.
 */
package ru.talsalor.data.model.net

import io.reactivex.rxjava3.core.Completable
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.environment.net.api.TalsalorApiInterface

/**
 * СТРАТЕГИЯ СОХРАНЕНИЯ ЧИТАЛКИ
 * Данная стратегия работает через интерфейс TalsalorApiInterface
 */
class BookSavingProgressStrategy(
    private val talsalorApi: TalsalorApiInterface,
) : SavingProgressStrategy() {

    /**
     * The call sends the model's itemId, the BOOK type value and a body built by getData.
     */
    override fun saveProgress(itemProgress: ItemProgressModel): Completable = talsalorApi.setBookProgress(
        item_id = itemProgress.itemId, //id
        item_type = ItemType.BOOK.value,
        body = getData(itemProgress),//Получаем даиные для сохранения
    )

    /**
     * Only cfi, percent and updatedAt are copied into the nested PositionBook, so other fields of
     * the model are not sent.
     */
    private fun getData(itemProgress: ItemProgressModel): GeneralBookPosition = GeneralBookPosition(
        //generate book data format
        position = PositionBook(
            cfi = itemProgress.cfi,
            percent = itemProgress.percent,
            updated_at = itemProgress.updatedAt
        )
    )
}
