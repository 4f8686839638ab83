/*
 * Base for use cases that expose their work as an RxJava Observable: subclasses build the stream,
 * and execute adds schedulers, subscribes the caller's observer and hands the subscription to the
 * base class.
 */
package ru.talsalor.domain.common.base

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.observers.DisposableObserver

abstract class ObservableUseCase<Results : Any, Params>(
    threadExecutor: ThreadExecutor,
    postExecutionThread: PostExecutionThread
) : BaseReactiveUseCase(threadExecutor, postExecutionThread) {
    abstract fun buildUseCaseObservable(params: Params? = null): Observable<Results>

    fun execute(observer: DisposableObserver<Results>, params: Params? = null) {
        val dObservable = this.buildUseCaseObservableWithSchedulers(params).subscribeWith(observer)
        addDisposable(dObservable);
    }

    private fun buildUseCaseObservableWithSchedulers(params: Params?): Observable<Results> {
        // Work runs on the executor scheduler, and observeOn delivers the results on the
        // post-execution scheduler.
        return this.buildUseCaseObservable(params)
            .subscribeOn(threadExecutorScheduler)
            .observeOn(postExecutionThreadScheduler)
    }
}
