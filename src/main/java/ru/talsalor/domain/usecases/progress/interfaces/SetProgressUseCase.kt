package ru.talsalor.domain.usecases.progress.interfaces

import io.reactivex.rxjava3.core.Completable
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.SourceType

/**
 * @suppress
 * Функционал перенесён в ProgressInteractor во избежание разделения логики внутри бизнес-слоя
 */
@Deprecated("Функционал перенесён в ProgressInteractor во избежание разделения логики внутри бизнес-слоя")
interface SetProgressUseCase {
    /**
     * Обновить прогресс
     * @param itemProgressModel Данные для обновления
     * @param sourceType Источник, с которого будет произведено обновление
     * @return Completable
     */
    fun setProgress(
        itemProgressModel: ItemProgressModel,
        sourceType: SourceType? = null
    ): Completable
}
