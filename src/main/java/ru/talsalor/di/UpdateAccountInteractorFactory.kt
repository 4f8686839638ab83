/*
 * Builds the UpdateAccountInteractorImpl for Koin, wiring in the user network repository, the
 * inventory, wishlist, bookmark and notes update use cases, and the progress interactor. It also
 * supplies the item refresh, push token, offer and feature toggle use cases and Settings. Eleven
 * of its twelve arguments are resolved from the scope, and the remaining one is a Boolean computed
 * from BuildConfig.
 */
package ru.talsalor.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import ru.talsalor.TalsalorBuildType
import ru.talsalor.BuildConfig
import ru.talsalor.domain.interactors.UpdateAccountInteractorImpl
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.interactors.interfaces.UpdateAccountInteractor
import ru.talsalor.domain.repository.interfaces.net.UserNetRepository
import ru.talsalor.domain.usecases.bookmarks.interfaces.UpdateBookmarksUseCase
import ru.talsalor.domain.usecases.features.interfaces.GetFeatureToggleListUseCase
import ru.talsalor.domain.usecases.inventory.interfaces.UpdateInventoryUseCase
import ru.talsalor.domain.usecases.items.interfaces.RefreshItemsUseCase
import ru.talsalor.domain.usecases.notes.interfaces.UpdateNotesUseCase
import ru.talsalor.domain.usecases.offers.interfaces.GetOfferUseCase
import ru.talsalor.domain.usecases.token.interfaces.RegisterPushTokenUseCase
import ru.talsalor.domain.usecases.wishlist.interfaces.UpdateWishlistUseCase
import ru.talsalor.environment.Settings

internal object UpdateAccountInteractorFactory : Function2<Scope, DefinitionParameters, UpdateAccountInteractor> {
    /**
     * The arguments are positional, and the build type flag sits between
     * GetFeatureToggleListUseCase and Settings. Any added or reordered constructor parameter in
     * UpdateAccountInteractorImpl therefore needs the same change in this call.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UpdateAccountInteractor {
        // The boolean is true only when TALSALOR_BUILD_TYPE is RETAIL. It comes from BuildConfig,
        // which is fixed at build time, so Koin cannot override it and it never changes at
        // runtime.
        return UpdateAccountInteractorImpl(
            scope.get<UserNetRepository>(),
            scope.get<UpdateInventoryUseCase>(),
            scope.get<UpdateWishlistUseCase>(),
            scope.get<UpdateBookmarksUseCase>(),
            scope.get<UpdateNotesUseCase>(),
            scope.get<ProgressInteractor>(),
            scope.get<RefreshItemsUseCase>(),
            scope.get<RegisterPushTokenUseCase>(),
            scope.get<GetOfferUseCase>(),
            scope.get<GetFeatureToggleListUseCase>(),
            BuildConfig.TALSALOR_BUILD_TYPE == TalsalorBuildType.RETAIL,
            scope.get<Settings>(),
        )
    }
}
