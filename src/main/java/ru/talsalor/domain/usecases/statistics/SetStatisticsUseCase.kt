package ru.talsalor.domain.usecases.statistics

import io.reactivex.rxjava3.core.Completable
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.usecases.statistics.SetStatisticsUseCaseImpl.Companion.Action

/**
 * statBundle may stay null only with ACTION_SEND_ALL. ACTION_SEND_FOR_ITEM dereferences it and
 * throws synchronously when it is null.
 */
interface SetStatisticsUseCase {
    /**
     * Сохранить или отправить данные статистики
     * @param statBundle Данные, которые нужно отправить
     * @param sourceType Куда сохраняются или откуда отправляются данные
     * @param action Действие, совершаемое при вызове ([SetStatisticsUseCaseImpl.Companion.Action])
     */
    fun execute(
        statBundle: StatBundleDbModel? = null,
        sourceType: SourceType = SourceType.DB_AND_NET,
        action: Action = Action.ACTION_SEND_FOR_ITEM
    ): Completable
}
