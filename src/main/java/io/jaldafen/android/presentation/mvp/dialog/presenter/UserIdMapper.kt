/*
 * Maps a user entity to its id string so it can be used as an Rx map function.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.jaldafen.android.domain.entities.UserEntity
import io.reactivex.functions.Function

internal object UserIdMapper : Function<UserEntity, String> {

    override fun apply(x: UserEntity): String {
        return x.id
    }

}
