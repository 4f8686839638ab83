package ru.talsalor.domain.usecases.progress.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType

/**
 * @suppress
 * Функционал перенесён в ProgressInteractor во избежание разделения логики внутри бизнес-слоя
 */
@Deprecated("Функционал перенесён в ProgressInteractor во избежание разделения логики внутри бизнес-слоя")
interface GetProgressUseCase {
    /**
     * Получить прогресс по элементам конкретной сущности
     * @param itemId Идентификатор сущности
     * @param itemType Тип сущности
     * @param sourceType Источник для выгрузки данных прогресса
     */
    fun execute(
        itemId: Int,
        itemType: ItemType,
        sourceType: SourceType = SourceType.DB_AND_NET
    ): Observable<List<ItemProgressModel>>

    /**
     * Получить данные по прогрессу
     * @param sourceType Источник для выгрузки данных прогресса
     */
    fun execute(sourceType: SourceType = SourceType.DB): Observable<ItemProgressModel>
}
