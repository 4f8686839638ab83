package io.jaldafen.android.presentation.mvp.dialog.presenter

import io.reactivex.observers.DisposableObserver

/**
 * Shows the download progress of the consumer's message in the chat's web view.
 */
class DownloadFileObserver(consumer: DownloadFileConsumer) : DisposableObserver<Int>() {
    private val progress = DialogPresenter.DownloadProgressObserver(consumer.presenter, consumer.messageId)

    override fun onNext(percent: Int) = progress.onNext(percent)

    override fun onError(throwable: Throwable) = progress.onError(throwable)

    override fun onComplete() = progress.onComplete()
}
