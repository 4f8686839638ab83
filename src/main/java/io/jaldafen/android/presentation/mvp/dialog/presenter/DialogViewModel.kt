package io.jaldafen.android.presentation.mvp.dialog.presenter

/**
 * What the chat screen shows: the id of its conversation, empty before one is started.
 */
class DialogViewModel {
    var currentConversationId: String = ""
}
