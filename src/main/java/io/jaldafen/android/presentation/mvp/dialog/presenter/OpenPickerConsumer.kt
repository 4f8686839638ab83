/*
 * Configures a Picker with a size limit, accent color, start height and allowed file extensions,
 * installs an observer for chosen files, then asks the view to show it. For each file the picker
 * emits, the observer reads the current conversation once. If a conversation exists, the file is
 * sent as an attachment with a value derived from its lastUpdate. Otherwise the presenter creates
 * a new conversation from the file. Each lookup is added to the presenter's compositeDisposable,
 * so it is disposed with the presenter's other subscriptions.
 */
package io.jaldafen.android.presentation.mvp.dialog.presenter

import android.graphics.Color
import io.zaldara.cqandroid_lib.network.responses.conversation.DataConversation
import io.zaldara.imagepicker.Picker
import io.jaldafen.android.core.util.Log
import io.jaldafen.android.domain.entities.Optional
import io.jaldafen.android.domain.entities.SettingsEntity
import io.jaldafen.android.domain.use_cases.conversations.getConversation
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File

class OpenPickerConsumer(
    private val presenter: DialogPresenter,
    private val height: Int
) : Consumer<SettingsEntity?> {
    override fun accept(settingsEntity: SettingsEntity?) {
        // Settings are written onto the instance returned by getInstance, overwriting any values
        // it already held.
        val picker = Picker.getInstance()
        picker.imageMaxSize = 10
        // The accent color changes only when both settings and appColor are present, and appColor
        // gets a '#' prefix for parsing.
        settingsEntity?.appColor?.let { picker.accentColor = Color.parseColor("#" + it) }
        picker.startHeightPicker = height
        // Extensions are listed in lowercase without dots.
        picker.allowFileTypes = arrayListOf(
            "jpg", "jpeg", "png", "gif", "txt",
            "pdf", "rar", "zip", "html", "csv",
            "docx", "doc", "xlsx", "xls", "sig"
        )

        picker.finishSelectObserver = object : Observer<File> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(file: File) {
                // take(1) uses only the first conversation emission for each file, so a later
                // conversation update does not send the same file again.
                presenter.compositeDisposable.add(
                    getConversation(Observable.just(true), presenter.viewModel.currentConversationId)
                        .take(1)
                        .subscribe(object : Consumer<Optional<DataConversation?>?> {
                            override fun accept(dataConversationOptional: Optional<DataConversation?>?) {
                                if (dataConversationOptional?.value != null) {
                                    // The second argument is lastUpdate plus one, so "1000"
                                    // becomes "1001". lastUpdate must be present and numeric, or
                                    // this line throws.
                                    presenter.sendMessageWithAttachment(
                                        file,
                                        (dataConversationOptional.value!!.lastUpdate!!.toLong() + 1).toString()
                                    )
                                } else {
                                    presenter.createConversationByFile(file)
                                }
                            }
                        })
                )
            }

            override fun onError(e: Throwable) {
                Log.e("DialogActivity", e.toString());
            }

            override fun onComplete() {}
        }
        // If the view is null, the picker is configured but not shown.
        presenter.view?.showPicker(picker)
    }
}
