/*
 * Saves item progress to the database, the network or both, depending on the source type. Network
 * failures are turned into completion, so only database errors can fail the returned Completable.
 * The deprecation annotation points callers to ProgressInteractor.
 */
package ru.talsalor.domain.usecases.progress

import io.reactivex.rxjava3.core.Completable
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.ProgressDbRepository
import ru.talsalor.domain.repository.interfaces.net.ProgressNetRepository
import ru.talsalor.domain.usecases.progress.interfaces.SetProgressUseCase

@Deprecated("Функционал перенесён в ProgressInteractor во избежание разделения логики внутри бизнес-слоя")
class SetProgressUseCaseImpl(
    private val progressDbRepository: ProgressDbRepository,
    private val progressNetRepository: ProgressNetRepository
) : SetProgressUseCase {
    override fun setProgress(itemProgressModel: ItemProgressModel, sourceType: SourceType?): Completable {
        // NET and NET_AND_DB fall through to the else branch and save only to the network.
        return when (sourceType) {
            // A null source type behaves like DB_AND_NET. The network save starts only after the
            // database save completes, so a database error skips it.
            null, SourceType.DB_AND_NET -> saveProgressToDb(itemProgressModel).andThen(saveProgressToNet(itemProgressModel))
            SourceType.DB -> saveProgressToDb(itemProgressModel)
            else -> saveProgressToNet(itemProgressModel)
        }
    }

    private fun saveProgressToDb(itemProgressModel: ItemProgressModel): Completable {
        return progressDbRepository.saveProgressForItem(itemProgressModel)
    }

    private fun saveProgressToNet(itemProgressModel: ItemProgressModel): Completable {
        return progressNetRepository.setProgress(itemProgressModel).onErrorComplete()
    }

}
