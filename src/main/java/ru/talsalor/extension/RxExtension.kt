/*
 * Kotlin extensions for RxJava 3: registering disposables with a DisposableManager, turning stream
 * outcomes into UseCaseResult values so failures arrive as items instead of terminating the chain,
 * filtering those results, and converting types between RxJava 2 and 3 through RxJavaBridge. The
 * asUseCaseResult wrappers come first in a chain, and the passOnly filters then read isSuccess or
 * isError on what they produce.
 */
package ru.talsalor.extension

import hu.akarnokd.rxjava3.bridge.RxJavaBridge
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import ru.talsalor.data.model.domain.UseCaseResult
import ru.talsalor.other.rx.DisposableManager

operator fun DisposableManager.plusAssign(disposable: Disposable) {
    add(disposable)
}

/**
 * A null manager is allowed; the disposable is then returned untracked.
 */
fun Disposable.addTo(compositeDisposable: DisposableManager?): Disposable =
    this.also { compositeDisposable?.add(it) }

fun Disposable.removeFrom(compositeDisposable: DisposableManager) =
    this.also { compositeDisposable.remove(it) }

/**
 * Completion has no value, so success carries a one-element list holding a placeholder Any.
 */
fun Completable.asUseCaseResult(): Single<UseCaseResult<Any>> {
    return this.toSingleDefault(UseCaseResult.fromData(listOf(Any())))
        .onErrorReturn { UseCaseResult.fromError(it) }
}

fun <T : Any> Single<List<T>>.asUseCaseResult(): Single<UseCaseResult<T>> {
    return this
        .map { UseCaseResult.fromData(it) }
        .onErrorReturn { UseCaseResult.fromError(it) }
}

/**
 * After an error, one error result is emitted and the stream completes, so later upstream items
 * never arrive.
 */
fun <T : Any> Observable<List<T>>.asUseCaseResult(): Observable<UseCaseResult<T>> {
    return this
        .map { UseCaseResult.fromData(it) }
        .onErrorResumeNext { error -> Observable.just(UseCaseResult.fromError(error)) }
}

fun <T> Observable<UseCaseResult<T>>.passOnlySuccess(): Observable<UseCaseResult<T>> {
    return this.filter { it.isSuccess() }
}

/**
 * filter yields a Maybe; defaultIfEmpty turns it back into a Single, replacing any failed result,
 * including its original error, with a new error built from messageOnError.
 */
fun <T> Single<UseCaseResult<T>>.passOnlySuccess(messageOnError: String): Single<UseCaseResult<T>> {
    return this
        .filter { it.isSuccess() }
        .defaultIfEmpty(UseCaseResult.fromError(messageOnError))
}

/**
 * Null or empty data is treated as a failure.
 */
fun <T> Single<UseCaseResult<T>>.passOnlySuccessAndNotEmpty(messageOnError: String): Single<UseCaseResult<T>> {
    return this
        .filter { it.isSuccess() && it.data?.isNotEmpty() == true }
        .defaultIfEmpty(UseCaseResult.fromError(messageOnError))
}

/**
 * A missing serverErrorMessage becomes an empty string.
 */
fun <T> Observable<UseCaseResult<T>>.passOnlyError(): Observable<String> {
    return this.filter { it.isError() }.map { it.serverErrorMessage ?: "" }
}

fun <T : Any> io.reactivex.Flowable<T>.toV3Flowable(): Flowable<T> =
    this.`as`(RxJavaBridge.toV3Flowable())

fun <T : Any> io.reactivex.Observable<T>.toV3Observable(): Observable<T> =
    this.`as`(RxJavaBridge.toV3Observable())

fun <T : Any> io.reactivex.Single<T>.toV3Single(): Single<T> =
    this.`as`(RxJavaBridge.toV3Single())

fun io.reactivex.Completable.toV3Completable(): Completable =
    this.`as`(RxJavaBridge.toV3Completable())

// V3 to V2
fun <T : Any> Flowable<T>.toV2Flowable(): io.reactivex.Flowable<T> =
    this.to(RxJavaBridge.toV2Flowable())

fun <T : Any> Observable<T>.toV2Observable(): io.reactivex.Observable<T> =
    this.to(RxJavaBridge.toV2Observable())

fun <T : Any> Single<T>.toV2Single(): io.reactivex.Single<T> =
    this.to(RxJavaBridge.toV2Single())

fun Completable.toV2Completable(): io.reactivex.Completable =
    this.to(RxJavaBridge.toV2Completable())
