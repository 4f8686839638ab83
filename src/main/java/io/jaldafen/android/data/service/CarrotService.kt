package io.jaldafen.android.data.service

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import io.zaldara.cqandroid_lib.CarrotLib
import io.zaldara.cqandroid_lib.models.User
import io.zaldara.cqandroid_lib.network.responses.BaseResponse
import io.jaldafen.android.data.network.ErrorResponse
import io.jaldafen.android.data.network.wss_responses.ConversationTypingResponse
import io.jaldafen.android.data.repositories.MessagesRepository
import io.jaldafen.android.data.repositories.old.UserRepository
import io.jaldafen.android.domain.entities.UserEntity
import io.jaldafen.android.domain.use_cases.user.getCurrentUser
import io.jaldafen.android.models.UserProperty
import io.reactivex.Observable
import retrofit2.HttpException
import io.jaldafen.android.data.repositories.UserRepository as SessionUserRepository

/**
 * The SDK's work with the chat server for one app. userRepository and gson are set by the SDK
 * component (CarrotService_MembersInjector) before init.
 */
class CarrotService(private val context: Context, private val appId: String) {
    lateinit var userRepository: UserRepository

    lateinit var gson: Gson

    lateinit var carrotLib: CarrotLib
        private set

    private lateinit var apiKey: String

    fun init(apiKey: String) {
        this.apiKey = apiKey
        carrotLib = CarrotLib(context, userRepository)
    }

    /**
     * Authorises the app's user. The user and its token are stored for later requests and become
     * the current user of the use cases.
     */
    fun auth(userId: String, authKey: String): Observable<User> {
        return carrotLib.auth(apiKey, userId, authKey)
            .map { response -> response.data }
            .doOnNext { user ->
                userRepository.saveUser(user)
                SessionUserRepository.getInstance().saveUser(
                    UserEntity(user.id, user.token, user.hasConversations, user.isBanned, user.conversationsUnread)
                )
            }
            .onErrorResumeNext { error: Throwable -> Observable.error(readError(error)) }
    }

    /**
     * Sends the property for the current user, once one is authorised.
     */
    fun setUserProperty(userProperty: UserProperty): Observable<BaseResponse<JsonElement>> {
        return Observable.just(true).getCurrentUser()
            .take(1)
            .flatMap { user -> carrotLib.setUserProps(user.id, gson.toJson(listOf(userProperty))) }
    }

    /**
     * Sends the event with its JSON parameters for the current user, once one is authorised.
     */
    fun trackEvent(eventName: String, params: String): Observable<BaseResponse<JsonElement>> {
        return Observable.just(true).getCurrentUser()
            .take(1)
            .flatMap { user -> carrotLib.trackEvent(user.id, eventName, params) }
    }

    /**
     * An agent is typing: the typing preview takes the place of the previous one and is emitted
     * as an updated message; the finished reply later replaces it (addNewMessage).
     */
    fun adminTyping(typing: ConversationTypingResponse) {
        MessagesRepository.getInstance().replaceMessageTyping(typing)
    }

    /**
     * An HTTP error becomes one carrying the error text of the response's meta.
     */
    private fun readError(error: Throwable): Throwable {
        val body = (error as? HttpException)?.response()?.errorBody()?.string() ?: return error
        val errorResponse = gson.fromJson(body, ErrorResponse::class.java)
        return Exception(errorResponse?.error ?: error.message, error)
    }
}
