/*
 * Contract for switching the launcher icon to a given id as a Completable.
 */
package ru.talsalor.domain.usecases.appicon.interfaces

import io.reactivex.rxjava3.core.Completable

interface ChangeAppIconUseCase {
    fun execute(appIconIdToEnable: Int): Completable
}
