package io.jaldafen.android.data.service

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import io.zaldara.cqandroid_lib.CarrotLib
import io.zaldara.cqandroid_lib.wss.Channel
import io.zaldara.cqandroid_lib.wss.ChannelEnum
import io.jaldafen.android.core.main.CarrotInternal
import io.zaldara.cqandroid_lib.models.User
import io.zaldara.cqandroid_lib.network.responses.BaseResponse
import io.jaldafen.android.data.network.ErrorResponse
import io.jaldafen.android.data.network.wss_responses.ConversationTypingResponse
import io.jaldafen.android.data.repositories.MessagesRepository
import io.jaldafen.android.data.repositories.old.UserRepository
import io.jaldafen.android.domain.entities.UserEntity
import io.jaldafen.android.domain.use_cases.user.getCurrentUser
import io.jaldafen.android.models.UserProperty
import io.jaldafen.android.core.util.files.download_files.DownloadUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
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
                connectRealtime(user)
            }
            .onErrorResumeNext { error: Throwable -> Observable.error(readError(error)) }
    }

    /**
     * Opens the user's websocket: replies, changed replies and typing in the user's conversations,
     * and pop-ups.
     */
    private fun connectRealtime(user: User) {
        val channels = listOf(ChannelEnum.conversation_reply, ChannelEnum.conversation_reply_changed, ChannelEnum.conversation_typing, ChannelEnum.popup)
            .map { Channel(it.name, listOf(user.id)) } + Channel(ChannelEnum.ping.name, null)
        val component = CarrotInternal.getLibComponent()
        CarrotLib.getLibComponents().wssService
            .connect(user.token, appId, channels, listOf(WssMessagesObserver(gson, component.messagesRepository, component.sdkDataBase)))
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
     * Downloads the attachment of the message to the device (DownloadUtil.localFile), reporting
     * progress in percent; 100 once the file is complete.
     */
    fun downloadFile(messageId: String, url: String?, size: Long, observer: Observer<Int>) {
        val target = url?.let { DownloadUtil.localFile(it) }
        if (target == null) {
            observer.onError(IllegalArgumentException("Message $messageId has no file to download"))
            return
        }
        carrotLib.downloadFile(url)
            .flatMap { body ->
                Observable.create<Int> { emitter ->
                    val total = if (size > 0) size else body.contentLength()
                    val partial = File(target.path + ".part")
                    target.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        partial.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var done = 0L
                            var read = input.read(buffer)
                            while (read >= 0) {
                                output.write(buffer, 0, read)
                                done += read
                                if (total > 0) emitter.onNext(((done * 99) / total).toInt())
                                read = input.read(buffer)
                            }
                        }
                    }
                    partial.renameTo(target)
                    emitter.onNext(100)
                    emitter.onComplete()
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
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
