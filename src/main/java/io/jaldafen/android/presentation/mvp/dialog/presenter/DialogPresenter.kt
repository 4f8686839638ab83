/*
 * Drives a chat screen that renders inside a web view: each method reads or writes conversations,
 * messages and settings through reactive use cases and turns the result into a javascript call
 * that the view runs. attachView must come first. It stores the view and subscribes to new,
 * updated and created messages, filtered by viewModel.currentConversationId. start and open set
 * that id, and most other methods read it. One-off work goes into compositeDisposable and
 * listeners go into listeners; detachView disposes both. The nested consumers receive the
 * presenter and finish a flow for it, such as building the settings json for initDialogue or
 * updating an attachment's progress.
 */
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
import android.content.Context
import io.jaldafen.android.core.main.CarrotInternal
import io.jaldafen.android.data.repositories.ConversationsRepository
import io.jaldafen.android.data.repositories.MessagesRepository
import io.jaldafen.android.data.repositories.UserRepository
import io.jaldafen.android.domain.use_cases.conversations.createConversation
import io.jaldafen.android.domain.use_cases.conversations.getConversation
import io.jaldafen.android.domain.use_cases.conversations.getLastConversation
import io.jaldafen.android.domain.use_cases.conversations.onCreateConversation
import io.jaldafen.android.domain.use_cases.conversations.openConversation
import io.jaldafen.android.domain.use_cases.conversations.messages.getMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.getMessages
import io.jaldafen.android.domain.use_cases.conversations.messages.paginationMessages
import io.jaldafen.android.domain.use_cases.conversations.messages.selectBotBrunch
import io.jaldafen.android.domain.use_cases.conversations.messages.sendMessage
import io.jaldafen.android.domain.use_cases.conversations.messages.sendMessageWithAttachment
import io.zaldara.cqandroid_lib.network.responses.messages.Attachment
import org.json.JSONObject
import java.util.UUID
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

    /**
     * Log tag used by the presenter and by its nested consumers.
     */
    val tag = "DialogPresenter"

    /**
     * Null before attachView and after detachView. Every call goes through ?., so results that
     * arrive while detached are dropped.
     */
    var view: DialogView? = null

    /**
     * Holds currentConversationId. An empty id means no conversation is open: sendMessage then
     * creates one, and the created-conversation listener in attachView starts it.
     */
    val viewModel = DialogViewModel()

    /**
     * A var because CreateConversationByFileConsumer disposes it and puts a new one in its place.
     * By RxJava's rules, a disposed CompositeDisposable disposes anything added to it later at
     * once.
     */
    var compositeDisposable = CompositeDisposable()

    /** Listeners of new, updated and created messages, kept while the view is attached. */
    private val listeners = CompositeDisposable()

    fun updateHeader(admin: MessageFrom?) {
        view?.updateHeader(admin)
    }

    /**
     * Attaches the chat screen: messages that arrive, change or start a conversation reach it.
     */
    fun attachView(view: DialogView) {
        this.view = view
        // New messages of the open conversation are appended through addMessages on the main
        // thread, because they touch the view.
        listeners.add(
            CarrotInternal.getLibComponent().messagesRepository.newMessageObservable
                .filter { it.conversation == viewModel.currentConversationId }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showMessages(listOf(it), "addMessages") }, { Log.e(tag, it) })
        )
        // Updated messages are replaced whole in the web view. Updates without sourceJsonData are
        // skipped, since updateMessageObject embeds that json.
        listeners.add(
            MessagesRepository.getInstance().getUpdatedMessage()
                .filter { it.value?.conversation == viewModel.currentConversationId && it.value?.sourceJsonData != null }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ updateMessageObject(it.value!!) }, { Log.e(tag, it) })
        )
        // A newly created conversation is started only while none is open, so an open chat is not
        // switched away from.
        listeners.add(
            Observable.just(true).onCreateConversation()
                .filter { viewModel.currentConversationId.isEmpty() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ start(it.id) }, { Log.e(tag, it) })
        )
    }

    fun detachView() {
        // Both sets are disposed, so any result still pending never reaches the view.
        listeners.dispose()
        compositeDisposable.dispose()
        // Saves an empty id as the opened conversation.
        ConversationsRepository.getInstance().saveOpenedConversation("")
        view = null
    }

    /**
     * Shows the conversation with the id, or the user's last one when the id is empty; with none,
     * a new conversation's greeting.
     */
    fun start(conversationId: String?) {
        // For example, null or "" looks up the last conversation, while "abc" looks up
        // conversation "abc".
        val found = if (conversationId.isNullOrEmpty()) Observable.just(true).getLastConversation()
        else getConversation(Observable.just(true), conversationId)
        // take(1) handles only the first answer, so later emissions of the lookup do not reopen
        // the screen.
        compositeDisposable.add(
            found.take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ optional ->
                    val conversation = optional.value
                    // With no conversation found, settings are read once and
                    // NewConversationSettingsConsumer builds an empty chat with the greeting.
                    if (conversation == null) {
                        compositeDisposable.add(
                            getSettings(Observable.just(true)).take(1)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(NewConversationSettingsConsumer(this), { view?.showErrorSomething() })
                        )
                    } else {
                        open(conversation)
                    }
                }, { view?.showErrorSomething() })
        )
    }

    private fun open(conversation: DataConversation) {
        // Must be set before DoneConversationConsumer runs, because that consumer reloads by
        // currentConversationId.
        viewModel.currentConversationId = conversation.id
        DoneConversationConsumer(this).accept(conversation)
        // Opens the conversation, then loads its messages once; DoneMessagesConsumer uses them to
        // initialise the web view.
        compositeDisposable.add(
            Observable.just(true).openConversation(conversation.id)
                .map { conversation }
                .getMessages()
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DoneMessagesConsumer(this), { view?.showErrorSomething() })
        )
    }

    /**
     * Sends the text into the open conversation, or starts a conversation with it.
     */
    fun sendMessage(text: String) {
        // Blank text such as "  " is ignored, and the input is left as it is.
        if (text.isBlank()) return
        view?.clearInput()
        val conversationId = viewModel.currentConversationId
        // With no open conversation, the text goes into createConversation; an empty returned id
        // is shown as an error. Showing the new conversation is left to attachView's
        // created-conversation listener.
        if (conversationId.isEmpty()) {
            compositeDisposable.add(
                Observable.just(true).createConversation(text).take(1)
                    .subscribe({ id -> if (id.isEmpty()) view?.showErrorSomething() }, { Log.e(tag, it) })
            )
            return
        }
        // created is in whole seconds, e.g. 12345 ms gives "12".
        val message = localMessage(conversationId, text, null, (System.currentTimeMillis() / 1000).toString())
        // Shown before saving and sending, so the user sees the message at once.
        showMessages(listOf(message), "addMessages")
        // The message is saved locally, then sent, and SendNormalMessageConsumer receives the
        // result. On error the input is enabled again.
        compositeDisposable.add(
            saveMessage(Observable.just(true), Optional(message))
                .map { message }
                .sendMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SendNormalMessageConsumer(this, conversationId), { Log.e(tag, it); view?.enableInput() })
        )
    }

    /**
     * Sends the file into the open conversation; created is the local message's time.
     */
    fun sendMessageWithAttachment(file: File, created: String) {
        // Body is empty and the file becomes an attachment whose url is LOCAL_FILE_PREFIX plus its
        // path. The current id is used as it stands, even when empty.
        val message = localMessage(viewModel.currentConversationId, "", file, created)
        showMessages(listOf(message), "addMessages")
        // The message returned by the send is handed to MessagesRepository.updateMessage.
        compositeDisposable.add(
            saveMessage(Observable.just(true), Optional(message))
                .map { message }
                .sendMessageWithAttachment(LOCAL_FILE_PREFIX)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ sent -> MessagesRepository.getInstance().updateMessage(sent) }, { Log.e(tag, it) })
        )
    }

    fun createConversationByFile(file: File) {
        // The local message has no conversation id and a created time in seconds, and goes
        // straight to the consumer on the calling thread.
        CreateConversationByFileConsumer(this, file).accept(Optional(localMessage("", "", file, (System.currentTimeMillis() / 1000).toString())))
    }

    /**
     * Shows the page of older messages above the shown ones.
     */
    fun loadOlderMessages() {
        // Reads the current conversation once, pages its messages and prepends them with
        // addOlderMessages; an empty page changes nothing.
        compositeDisposable.add(
            getConversation(Observable.just(true), viewModel.currentConversationId).take(1)
                .filter(ConversationPresentPredicate)
                .map(ConversationValueMapper)
                .paginationMessages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ messages -> if (messages.isNotEmpty()) showMessages(messages, "addOlderMessages") }, { Log.e(tag, it) })
        )
    }

    /**
     * The user's vote on a rating message; it counts in an open conversation.
     */
    fun vote(messageId: String, vote: Int) {
        // VoteConsumer receives true only when the current conversation exists.
        compositeDisposable.add(
            getConversation(Observable.just(true), viewModel.currentConversationId).take(1)
                .map { it.value != null }
                .subscribe(VoteConsumer(this, messageId, vote), { Log.e(tag, it) })
        )
    }

    /**
     * The user's vote with a comment: the comment goes as a reply, then the vote.
     */
    fun voteWithComment(messageId: String, vote: Int, comment: String) {
        // The comment is built as a local message but is neither shown nor saved; it is sent
        // directly.
        val message = localMessage(viewModel.currentConversationId, comment, null, (System.currentTimeMillis() / 1000).toString())
        // Success means the returned status equals "loaded", the lowercased LOADED name. Errors
        // turn into false, so SendCommentVoteConsumer always gets a value.
        compositeDisposable.add(
            Observable.just(message).sendMessage()
                .map { it.status == MessageStatus.LOADED.name.lowercase(Locale.getDefault()) }
                .onErrorReturnItem(false)
                .subscribe(SendCommentVoteConsumer(this, messageId, vote))
        )
    }

    /**
     * The user's choice of a bot message's button: shown chosen at once, sent as the bot's branch;
     * the answer time is kept, and a choice the server refuses is undone.
     */
    fun selectBotButton(messageId: String, actionId: String, answer: String) {
        // A message that is not found ends the flow silently.
        compositeDisposable.add(
            getMessage(Observable.just(true), messageId).take(1)
                .filter { it.value != null }
                .map { it.value!! }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ message ->
                    updateBotButtons(message, actionId, answer)
                    // updateBotButtons runs before the request, so the choice shows at once. Each
                    // success item first goes to BotBrunchSuccessConsumer and then to
                    // BotButtonsConsumer; errors go to BotButtonsErrorConsumer.
                    compositeDisposable.add(
                        selectBotBrunch(Observable.just(true), messageId, actionId, answer)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(BotBrunchSuccessConsumer(this, message))
                            .subscribe(BotButtonsConsumer(this, message), BotButtonsErrorConsumer(this))
                    )
                }, { Log.e(tag, it) })
        )
    }

    fun autoReply(messageId: String, replied: Boolean) {
        // Runs synchronously on the caller's thread.
        AutoReplyConsumer(this, messageId).accept(replied)
    }

    fun downloadFile(messageId: String) {
        // DownloadFileConsumer receives the looked-up message, wrapped in its optional, once.
        compositeDisposable.add(
            getMessage(Observable.just(true), messageId).take(1)
                .subscribe(DownloadFileConsumer(this, messageId), { Log.e(tag, it) })
        )
    }

    fun openPicker(height: Int) {
        // Reads settings once and passes the picker height to OpenPickerConsumer; errors go to
        // PickerErrorConsumer.
        compositeDisposable.add(
            getSettings(Observable.just(true)).take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(OpenPickerConsumer(this, height), PickerErrorConsumer)
        )
    }

    fun openCalendly(context: Context, joinUrl: String, utm: String) {
        // CalendlyButtonConsumer receives the context, url and utm together with the settings,
        // once.
        compositeDisposable.add(
            getSettings(Observable.just(true)).take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CalendlyButtonConsumer(context, joinUrl, utm), { Log.e(tag, it) })
        )
    }

    /**
     * Keeps when the user answered the bot's message.
     */
    fun updateBotAnswerTime(message: MessageData) {
        // answer_time is stored in seconds since the epoch.
        updateMetaData(message) { it.put("answer_time", System.currentTimeMillis() / 1000) }
    }

    /**
     * Marks which of the bot message's buttons was chosen, with its answer; nulls make the buttons
     * choosable again.
     */
    fun updateBotButtons(message: MessageData, selectedButton: String?, answer: String?) {
        // JSONObject.NULL keeps the key with a json null, whereas putting a Kotlin null would
        // remove the key in org.json.
        updateMetaData(message) {
            it.put("selected_button", selectedButton ?: JSONObject.NULL)
            it.put("answer", answer ?: JSONObject.NULL)
        }
    }

    /**
     * Changes the message in place. A missing sourceJsonData or meta_data starts as an empty
     * object, and the result is passed to MessagesRepository.updateMessage.
     */
    private fun updateMetaData(message: MessageData, change: (JSONObject) -> Unit) {
        val json = message.sourceJsonData ?: JSONObject()
        val metaData = json.optJSONObject("meta_data") ?: JSONObject()
        change(metaData)
        // Putting meta_data back is needed when it was newly created above.
        json.put("meta_data", metaData)
        message.sourceJsonData = json
        MessagesRepository.getInstance().updateMessage(message)
    }

    private fun showMessages(messages: List<MessageData>, call: String) {
        // For example, two messages give javascript:window.webView.addMessages([{…},{…}]) from
        // their sourceJsonData.
        val json = JSONArray()
        messages.forEach { json.put(it.sourceJsonData) }
        view?.showMessage("javascript:window.webView.$call($json)")
    }

    private fun updateMessageObject(message: MessageData) {
        // The message json is inlined as a javascript object literal.
        view?.updateMessage("javascript:window.webView.updateMessageObject(${message.sourceJsonData})")
    }

    /**
     * The user's message as shown until the server has it: a text, or a file at its local path.
     */
    private fun localMessage(conversationId: String, text: String, file: File?, created: String): MessageData {
        // The "local_" prefix and a random UUID make an id that is used as both id and randomId.
        val id = "local_" + UUID.randomUUID().toString()
        // blockingFirst blocks the calling thread until the user repository emits.
        val userId = UserRepository.getInstance().user.blockingFirst().id
        return MessageData().also {
            it.id = id
            it.randomId = id
            it.conversation = conversationId
            it.body = text
            it.type = "reply"
            it.direction = "u2a"
            it.created = created
            it.messageFrom = MessageFrom().apply { this.id = userId }
            // The json repeats the fields because showMessages and the web view read
            // sourceJsonData, not the fields.
            val json = JSONObject().put("id", id).put("random_id", id).put("conversation", conversationId)
                .put("body", text).put("type", "reply").put("direction", "u2a").put("created", created)
                .put("from", JSONObject().put("id", userId))
            if (file != null) {
                val attachment = Attachment().apply { url = LOCAL_FILE_PREFIX + file.path; size = file.length() }
                it.attachments = arrayListOf(attachment)
                json.put("attachments", JSONArray().put(JSONObject().put("url", attachment.url).put("size", attachment.size).put("name", file.name)))
            }
            it.sourceJsonData = json
        }
    }

    companion object {
        /** What marks a local file's path as the url of a message's attachment until it is sent. */
        const val LOCAL_FILE_PREFIX = "file://"
    }

    object WebViewErrorConsumer : Consumer<Throwable> {

        /**
         * Any error it receives is dropped without logging.
         */
        override fun accept(throwable: Throwable) {
        }
    }

    /**
     * Builds the screen of a new conversation from settings: initDialogue with no messages, then
     * the welcome message.
     */
    class NewConversationSettingsConsumer(private val presenter: DialogPresenter) : Consumer<SettingsEntity?> {

        override fun accept(settingsEntity: SettingsEntity?) {

            if (settingsEntity != null) {
                presenter.updateHeader(null)

                //prepare json
                val rootJson = JsonObject()
                // Settings that are not a json object fail this cast. The exception goes to the
                // subscriber's error callback, which shows the generic error.
                val inputJson: JsonObject = JsonParser.parseString(settingsEntity.sourceData) as JsonObject

                val settings: JsonObject = prepareJsonSettings(inputJson)
                // Adds a fixed provider_name to the settings.
                if ("Carrot quest".isNotEmpty()) settings.addProperty("provider_name", "Carrot quest")

                rootJson.add("appSettings", settings)
                // An empty message list, because no conversation exists yet.
                rootJson.add("unstructuredMessagesData", JsonArray())
                val jsonParams = rootJson.toString()

                //create view
                val methodCall = "javascript:window.webView.initDialogue($jsonParams)"
                presenter.view?.initStartView(methodCall)
                // Loading and error states are cleared and the input is enabled 100 ms after
                // initDialogue is sent, on the main thread.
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
                            // If no welcome message is made, the array holds a null entry.
                            jsonArray.put(messageData.value?.sourceJsonData)
                            val jsonMessages = jsonArray.toString()
                            val methodCallMessages = "javascript:window.webView.addMessages($jsonMessages)"
                            presenter.view?.showMessage(methodCallMessages)
                        }, { error: Throwable ->
                            Log.e("Observable.getConversations() ", error) })
                )
            } else {
                // Thrown from onNext, this reaches the error callback passed in start, which shows
                // the generic error.
                throw Exception()
            }
        }
    }

    /**
     * Initialises the web view with settings and the loaded messages of an opened conversation; a
     * missing response shows the error.
     */
    class DoneMessagesConsumer(private val presenter: DialogPresenter) : Consumer<Optional<MessagesResponse>> {

        override fun accept(messages: Optional<MessagesResponse>) {

            val messagesValue = messages.value
            if (messagesValue == null) {
                presenter.view?.showErrorSomething()
            } else {
                presenter.compositeDisposable.add(
                    getSettings(Observable.just(true))
                        .observeOn(AndroidSchedulers.mainThread())
                        .take(1)
                        .subscribe({ settingsEntity: SettingsEntity? ->
                            if (settingsEntity != null) {

                                //prepare json
                                val rootJson = JsonObject()
                                // Same cast rule as in NewConversationSettingsConsumer: non-object
                                // settings end in the error callback below.
                                val inputJson: JsonObject = JsonParser().parse(settingsEntity.sourceData) as JsonObject
                                val settings: JsonObject = prepareJsonSettings(
                                    inputJson
                                )

                                if ("Carrot quest".isNotEmpty()) settings.addProperty("provider_name", "Carrot quest")

                                rootJson.add("appSettings", settings)
                                // The loaded messages go in as they arrived, unlike the empty
                                // array used for a new conversation.
                                rootJson.add("unstructuredMessagesData", messagesValue.sourceData)
                                val jsonParams: String = rootJson.toString()

                                //create view
                                val methodCall = "javascript:window.webView.initDialogue($jsonParams)"
                                presenter.view?.initStartView(methodCall)
                                presenter.compositeDisposable.add(
                                    Single.just(true)
                                        .delay(100L, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe { presenter.view?.hideLoadError(); presenter.view?.hideLoading(); presenter.view?.enableInput() }
                                )
                            } else {
                                // Handled by the error callback below, which shows the generic
                                // error.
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
            // The header is first shown from the conversation's stored lastAdmin, then refreshed
            // from the reload below.
            presenter.updateHeader(conversation.lastAdmin)

            // reload the conversation to refresh the header
            presenter.compositeDisposable.add(
                loadConversation(Observable.just(presenter.viewModel.currentConversationId))
                    .take(1)
                    .subscribe({ dataConversation ->

                        if (dataConversation != null && dataConversation.lastAdmin != null) {
                            // Replaced only when the reload has an admin; reload errors are
                            // ignored by the empty handler.
                            presenter.updateHeader(dataConversation.lastAdmin)
                        }
                    }) { }
            )
        }
    }

    class CreateConversationByFileConsumer(private val presenter: DialogPresenter, private val file: File) : Consumer<Optional<MessageData>> {

        override fun accept(messageDataOptional: Optional<MessageData>) {
            // Disposes every pending flow of the presenter, not only earlier file sends, and gives
            // it a new set.
            presenter.compositeDisposable.dispose()
            presenter.compositeDisposable = CompositeDisposable()

            // The local message is saved first, and createConversation then runs on that result
            // with the file.
            val observable = saveMessage(Observable.just(true), messageDataOptional)
            presenter.compositeDisposable.add(
                createConversation(observable, file)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }) { Log.e(presenter.tag, it); presenter.view?.showErrorSomething() }
            )
        }
    }

    /**
     * Turns download progress for one message into updateMessageAttachment calls on the view.
     */
    class DownloadProgressObserver(private val presenter: DialogPresenter, private val messageId: String) : DisposableObserver<Int>() {

        override fun onNext(progress: Int) {
            val params = HashMap<String, String>()

            // For example, 100 sends status "loaded" and 42 sends status "42".
            if (progress == 100) {
                params["status"] = MessageStatus.LOADED.name.lowercase(Locale.getDefault())
            } else {
                params["status"] = progress.toString()
            }

            val jsonParams = JsonUtil.createJsonParams(params)
            val method = "javascript:window.webView.updateMessageAttachment(\"$messageId\", $jsonParams)"

            presenter.view?.updateMessage(method)
        }

        override fun onError(throwable: Throwable) {

            Log.e(presenter.tag, throwable.toString())
            val params = HashMap<String, String>()
            // An empty status is reported when the download fails.
            params["status"] = ""

            val jsonParams = JsonUtil.createJsonParams(params)
            val method = "javascript:window.webView.updateMessageAttachment(\"$messageId\", $jsonParams)"

            presenter.view?.updateMessage(method)
        }

        /**
         * Nothing is sent on completion; the last progress value has already reached the view.
         */
        override fun onComplete() {
        }
    }

    /**
     * Passes only optionals that hold a conversation.
     */
    object HasValuePredicate : Predicate<Optional<DataConversation>> {

        override fun test(dataConversationOptional: Optional<DataConversation>): Boolean {
            return dataConversationOptional.value != null
        }
    }

    /**
     * Unwraps the conversation; an empty optional throws, so HasValuePredicate must filter first.
     */
    object ConversationExtractor : Function<Optional<DataConversation>, DataConversation> {

        override fun apply(dataConversation: Optional<DataConversation>): DataConversation {
            return dataConversation.value!!
        }
    }
}
