package io.jaldafen.android.data.repositories

import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The user's conversations once loaded, and which one is open.
 */
class ConversationsRepository {
    private var conversations: ArrayList<DataConversation>? = null

    private val addedConversationSubject = PublishSubject.create<DataConversation>()

    val addedConversation: Observable<DataConversation>
        get() = addedConversationSubject

    var openedConversationId: String? = null
        private set

    var lastOpenedConversationId: String = ""
        private set

    /**
     * A copy of the loaded list, or null while nothing has been loaded.
     */
    fun getConversations(): ArrayList<DataConversation>? = conversations?.let { ArrayList(it) }

    fun saveConversations(conversations: List<DataConversation>) {
        this.conversations = ArrayList(conversations)
    }

    fun getConversationById(id: String): DataConversation? = conversations?.find { it.id == id }

    /**
     * Replaces a conversation with the same id or puts the new one first. Until the list is
     * loaded nothing is stored, since the load brings it anyway.
     */
    fun addConversation(conversation: DataConversation) {
        conversations?.let { list ->
            val index = list.indexOfFirst { it.id == conversation.id }
            if (index >= 0) list[index] = conversation else list.add(0, conversation)
        }
        addedConversationSubject.onNext(conversation)
    }

    fun updateConversation(id: String, conversation: DataConversation) {
        conversations?.let { list ->
            val index = list.indexOfFirst { it.id == id }
            if (index >= 0) list[index] = conversation
        }
    }

    fun saveOpenedConversation(id: String) {
        openedConversationId = id
        lastOpenedConversationId = id
    }

    companion object {
        private val repository = ConversationsRepository()

        fun getInstance(): ConversationsRepository = repository

        @get:JvmName("instance")
        val instance: ConversationsRepository
            get() = repository
    }
}
