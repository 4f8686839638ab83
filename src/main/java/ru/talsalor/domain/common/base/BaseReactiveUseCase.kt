/*
 * Base for use cases that subscribe on a worker scheduler and deliver on a post-execution
 * scheduler. It keeps every subscription, so one dispose() call stops them all.
 */
package ru.talsalor.domain.common.base

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Holds the two schedulers a use case runs on and the subscriptions it started.
 */
abstract class BaseReactiveUseCase(
    threadExecutor: ThreadExecutor,
    postExecutionThread: PostExecutionThread
) {
    protected val threadExecutorScheduler: Scheduler = Schedulers.from(threadExecutor)

    protected val postExecutionThreadScheduler: Scheduler = postExecutionThread.getScheduler()

    private val disposables = CompositeDisposable()

    protected fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun dispose() {
        // clear, unlike dispose, leaves the container reusable, so addDisposable still works after
        // dispose().
        disposables.clear()
    }
}
