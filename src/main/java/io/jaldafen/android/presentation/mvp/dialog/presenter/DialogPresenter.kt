package io.jaldafen.android.presentation.mvp.dialog.presenter

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.zaldara.cqandroid_lib.network.responses.messages.MessageFrom
import io.zaldara.cqandroid_lib.network.responses.messages.MessagesResponse
import io.jaldafen.android.core.constants.MessageStatus
import io.jaldafen.android.core.util.JsonUtil
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.domain.entities.Optional
import io.jaldafen.android.domain.entities.SettingsEntity
import io.jaldafen.android.domain.use_cases.conversations.createConversation
import io.jaldafen.android.domain.use_cases.conversations.loadConversation
import io.jaldafen.android.domain.use_cases.conversations.messages.createWelcomeMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.saveMessage
import io.jaldafen.android.domain.use_cases.settings.getSettings
import io.jaldafen.android.presentation.mvp.dialog.view.DialogView
import io.jaldafen.android.presentation.mvp.utils.jsonUtils.prepareJsonSettings
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import java.io.File
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

class DialogPresenter() {

    val tag = "DialogPresenter"

    var view: DialogView? = null

    val viewModel = DialogViewModel()

    var compositeDisposable = CompositeDisposable()

    fun updateHeader(admin: MessageFrom?) {
        view?.updateHeader(admin)
    }

    /**
     * Ignores web view errors; nothing is logged or shown.
     */
    object WebViewErrorConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
        }
    }

    class NewConversationSettingsConsumer(private val presenter: DialogPresenter) : Consumer<SettingsEntity?> {

        override fun accept(settingsEntity: SettingsEntity?) {

            if (settingsEntity != null) {
                // A new conversation has no admin yet, so the header is reset.
                presenter.updateHeader(null)

                //prepare json
                val rootJson = JsonObject()
                // Throws if sourceData is not valid JSON, and the cast throws if its root is an
                // array or primitive rather than an object.
                val inputJson: JsonObject = JsonParser.parseString(settingsEntity.sourceData) as JsonObject

                val settings: JsonObject = prepareJsonSettings(inputJson)
                if ("Carrot quest".isNotEmpty()) settings.addProperty("provider_name", "Carrot quest")

                rootJson.add("appSettings", settings)
                // A new conversation starts with no messages; the welcome message is added
                // separately below.
                rootJson.add("unstructuredMessagesData", JsonArray())
                val jsonParams = rootJson.toString()

                //create view
                val methodCall = "javascript:window.webView.initDialogue($jsonParams)"
                presenter.view?.initStartView(methodCall)
                // Loading stays visible for at least 100 ms after initDialogue is sent. Hiding it
                // and enabling input run on the main thread.
                presenter.compositeDisposable.add(
                    Single.just(true)
                        .delay(100L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe { presenter.view?.hideLoadError(); presenter.view?.hideLoading(); presenter.view?.enableInput() }
                )

                //add welcome message
                presenter.compositeDisposable.add(
                    createWelcomeMessage(Observable.just(settingsEntity))
                        .observeOn(AndroidSchedulers.mainThread())
                        .take(1)
                        .subscribe({ messageData: Optional<MessageData> ->
                            val jsonArray = JSONArray()
                            jsonArray.put(messageData.value?.sourceJsonData)
                            val jsonMessages = jsonArray.toString()
                            val methodCallMessages = "javascript:window.webView.addMessages($jsonMessages)"
                            presenter.view?.showMessage(methodCallMessages)
                        }, { error: Throwable ->
                            Log.e("Observable.getConversations() ", error) })
                )
            } else {
                // Missing settings end with an exception, which reaches whatever error handling
                // the subscriber to this consumer has.
                throw Exception()
            }
        }
    }

    class DoneMessagesConsumer(private val presenter: DialogPresenter) : Consumer<Optional<MessagesResponse>> {

        override fun accept(messages: Optional<MessagesResponse>) {

            val messagesValue = messages.value
            // An empty response shows the generic error and skips loading settings.
            if (messagesValue == null) {
                presenter.view?.showErrorSomething()
            } else {
                // Settings are read only after messages arrive. take(1) stops later settings
                // emissions from initialising the dialogue again.
                presenter.compositeDisposable.add(
                    getSettings(Observable.just(true))
                        .observeOn(AndroidSchedulers.mainThread())
                        .take(1)
                        .subscribe({ settingsEntity: SettingsEntity? ->
                            if (settingsEntity != null) {

                                //prepare json
                                val rootJson = JsonObject()
                                val inputJson: JsonObject = JsonParser().parse(settingsEntity.sourceData) as JsonObject
                                val settings: JsonObject = prepareJsonSettings(
                                    inputJson
                                )

                                if ("Carrot quest".isNotEmpty()) settings.addProperty("provider_name", "Carrot quest")

                                rootJson.add("appSettings", settings)
                                // Hands the server's raw message data to the web view unchanged.
                                rootJson.add("unstructuredMessagesData", messagesValue.sourceData)
                                val jsonParams: String = rootJson.toString()

                                //create view
                                val methodCall = "javascript:window.webView.initDialogue($jsonParams)"
                                presenter.view?.initStartView(methodCall)
                                // Same 100 ms wait as for a new conversation before the view
                                // becomes usable.
                                presenter.compositeDisposable.add(
                                    Single.just(true)
                                        .delay(100L, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe { presenter.view?.hideLoadError(); presenter.view?.hideLoading(); presenter.view?.enableInput() }
                                )
                            } else {
                                // RxJava routes an exception thrown here to the error callback
                                // below, so missing settings show the generic error screen.
                                throw Exception()
                            }
                        },
                            { presenter.view?.showErrorSomething() })
                )
            }
        }
    }

    class DoneConversationConsumer(private val presenter: DialogPresenter) : Consumer<DataConversation> {

        override fun accept(conversation: DataConversation) {
            // Sets the header at once from the given conversation, then again after the reload.
            // The reload only overwrites when it returns a lastAdmin, so a null result keeps this
            // first value, and reload errors are ignored.
            presenter.updateHeader(conversation.lastAdmin)

            // reload the conversation to refresh the header
            presenter.compositeDisposable.add(
                loadConversation(Observable.just(presenter.viewModel.currentConversationId))
                    .take(1)
                    .subscribe({ dataConversation ->

                        if (dataConversation != null && dataConversation.lastAdmin != null) {
                            presenter.updateHeader(dataConversation.lastAdmin)
                        }
                    }) { }
            )
        }
    }

    class CreateConversationByFileConsumer(private val presenter: DialogPresenter, private val file: File) : Consumer<Optional<MessageData>> {

        override fun accept(messageDataOptional: Optional<MessageData>) {
            // Cancels every pending subscription of the presenter, including delayed loading and
            // welcome-message work, then installs a fresh container. A disposed
            // CompositeDisposable disposes anything added to it at once, so the replacement is
            // needed for the add below to run.
            presenter.compositeDisposable.dispose()
            presenter.compositeDisposable = CompositeDisposable()

            val observable = saveMessage(Observable.just(true), messageDataOptional)
            presenter.compositeDisposable.add(
                createConversation(observable, file)
                    .take(1)
                    .subscribe({ }) { }
            )
        }
    }

    class DownloadProgressObserver(private val presenter: DialogPresenter, private val messageId: String) : DisposableObserver<Int>() {

        override fun onNext(progress: Int) {
            val params = HashMap<String, String>()

            // Progress 100 is reported as the LOADED status in lowercase. Any other value is sent
            // as its number, for example 42 becomes "42".
            if (progress == 100) {
                params["status"] = MessageStatus.LOADED.name.lowercase(Locale.getDefault())
            } else {
                params["status"] = progress.toString()
            }

            val jsonParams = JsonUtil.createJsonParams(params)
            // messageId is placed inside a quoted JavaScript string; jsonParams is passed as an
            // object literal.
            val method = "javascript:window.webView.updateMessageAttachment(\"$messageId\", $jsonParams)"

            presenter.view?.updateMessage(method)
        }

        override fun onError(throwable: Throwable) {

            Log.e(presenter.tag, throwable.toString())
            val params = HashMap<String, String>()
            // An empty status marks the attachment download as failed.
            params["status"] = ""

            val jsonParams = JsonUtil.createJsonParams(params)
            val method = "javascript:window.webView.updateMessageAttachment(\"$messageId\", $jsonParams)"

            presenter.view?.updateMessage(method)
        }

        override fun onComplete() {
        }
    }

    object HasValuePredicate : Predicate<Optional<DataConversation>> {

        override fun test(dataConversationOptional: Optional<DataConversation>): Boolean {
            // Drops empty Optionals so that ConversationExtractor never sees a missing value.
            return dataConversationOptional.value != null
        }
    }

    object ConversationExtractor : Function<Optional<DataConversation>, DataConversation> {

        override fun apply(dataConversation: Optional<DataConversation>): DataConversation {
            // Only safe after filtering with HasValuePredicate; an empty Optional makes !! throw a
            // NullPointerException.
            return dataConversation.value!!
        }
    }
}
