/*
 * Declares network calls that fetch the user profile, upload statistic bundles, and change the
 * avatar from a File, which emits a Boolean result.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.io.File
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.domain.AccountUser

interface UserNetRepository {

    fun getProfile(): Single<List<AccountUser>>

    fun sendStatistics(statistics: List<StatBundleDbModel>): Completable

    fun changeAvatar(avatar: File): Single<Boolean>
}
