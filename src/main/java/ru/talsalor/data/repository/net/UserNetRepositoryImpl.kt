/*
 * Sends user requests to the API: it uploads an avatar as a multipart form, loads the profile and
 * pushes statistics bundles. Every call logs errors through DebugUtil without swallowing them.
 * Profile mapping fills in credentials from the account user held in Settings, so the results
 * depend on what Settings holds when the mapping runs.
 */
package ru.talsalor.data.repository.net

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import ru.talsalor.data.mapper.ProfileDataMapper
import ru.talsalor.data.mapper.StatisticsJsonMapper
import ru.talsalor.data.model.db.StatBundleDbModel
import ru.talsalor.data.model.domain.AccountUser
import ru.talsalor.domain.repository.interfaces.net.UserNetRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

class UserNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface,
    private val settings: Settings
) : UserNetRepository {

    override fun changeAvatar(avatar: File): Single<Boolean> {
        val requestFile: RequestBody =
            avatar.asRequestBody("multipart/form-data".toMediaTypeOrNull())

        // The part is named "avatar" and uses the file's own name as its filename, and OkHttp
        // reads the file only when the body is written.
        val body: MultipartBody.Part =
            MultipartBody.Part.createFormData("avatar", avatar.name, requestFile)

        val description: RequestBody =
            "avatar".toRequestBody("multipart/form-data".toMediaTypeOrNull())
        return talsalorApi.changeAvatar(description, body)
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
            .toSingleDefault(true)
    }

    override fun getProfile(): Single<List<AccountUser>> {
        // settings.accountUser is read again for each entry, and when there is no account user the
        // mapper gets offerId 0 and empty token strings.
        return talsalorApi.getProfile()
            .subscribeOn(Schedulers.io())
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
            .map { profileDataResponseList ->
                profileDataResponseList.map { profileDataResponse ->
                    ProfileDataMapper.map(
                        profileDataResponse,
                        settings.accountUser?.offerId ?: 0,
                        settings.accountUser?.token ?: "",
                        settings.accountUser?.refreshToken ?: "",
                        ""
                    )
                }
            }
    }


    override fun sendStatistics(statistics: List<StatBundleDbModel>): Completable {
        // The list must not be empty, because first() throws NoSuchElementException at once,
        // before any Completable exists. Only the first bundle's itemId goes into the request,
        // while StatisticsJsonMapper serializes all the bundles.
        val firstBundle = statistics.first()
        return talsalorApi.sendStatistics(firstBundle.itemId, StatisticsJsonMapper.map(statistics))
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
    }
}
