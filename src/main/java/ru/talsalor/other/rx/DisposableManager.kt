/*
 * Wraps a single CompositeDisposable that is created on demand. This lets subscriptions be
 * collected, removed and cleared, and the manager can be reused after dispose.
 */
package ru.talsalor.other.rx

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class DisposableManager {
    private var compositeDisposable: CompositeDisposable? = null

    fun add(disposable: Disposable) {
        // Recreates the container after dispose, because adding to a disposed composite would
        // immediately dispose the new item.
        if (compositeDisposable == null || compositeDisposable?.isDisposed == true) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable?.add(disposable)
    }

    fun remove(disposable: Disposable) {
        if (compositeDisposable == null || compositeDisposable?.isDisposed == true) {
            return
        }
        compositeDisposable?.remove(disposable)
    }

    fun dispose() {
        if (compositeDisposable != null && compositeDisposable?.isDisposed == false) {
            compositeDisposable?.dispose()
        }
        // Clearing the reference lets the next add start a fresh container.
        compositeDisposable = null
    }
}
