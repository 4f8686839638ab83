/*
 * Declares the contract for refreshing feature toggles as a Completable.
 */
package ru.talsalor.domain.usecases.features.interfaces

import io.reactivex.rxjava3.core.Completable

interface GetFeatureToggleListUseCase {
    fun execute(): Completable

    enum class ActionType {
        UPDATE_CURRENT_FEATURE_TOGGLE_LIST
    }
}
