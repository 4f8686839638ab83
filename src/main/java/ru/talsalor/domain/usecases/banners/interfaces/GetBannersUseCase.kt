/*
 * Declares a use case that returns banner group models as an Observable, with the source type
 * defaulting to DB_AND_NET.
 */
package ru.talsalor.domain.usecases.banners.interfaces

import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.domain.common.SourceType

interface GetBannersUseCase {
    fun execute(sourceType: SourceType = SourceType.DB_AND_NET): Observable<AbstractGroupModel>
}
