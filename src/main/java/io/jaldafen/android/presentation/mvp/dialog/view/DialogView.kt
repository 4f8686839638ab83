package io.jaldafen.android.presentation.mvp.dialog.view

import io.zaldara.cqandroid_lib.network.responses.messages.MessageFrom
import io.zaldara.imagepicker.Picker

/**
 * The chat screen driven by DialogPresenter. Its messages are shown by a web view; the String
 * arguments are the "javascript:window.webView..." calls to run there.
 */
interface DialogView {
    fun initStartView(methodCall: String)

    fun showMessage(methodCall: String)

    fun updateMessage(methodCall: String)

    fun hideLoadError()

    fun hideLoading()

    fun enableInput()

    fun showErrorSomething()

    fun clearInput()

    fun updateHint(hint: String?)

    fun showPicker(picker: Picker)

    /**
     * Shows the agent who answers the conversation; null shows the app's own header.
     */
    fun updateHeader(admin: MessageFrom?)
}
