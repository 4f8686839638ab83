/*
 * Downloads every file of one item in turn and reports progress as a Flowable of (item id,
 * progress, status) triples. downloadItem checks connectivity and fetches the item. It then checks
 * free space and records the item in the inventory before handing its files, each paired with its
 * index, to createDownloadFlowable. That method runs one request per file through
 * initializeDirectoryOrFileForItemFlowable and initializeFileDownloadFlowable, streams each body
 * to disk through the ForwardingSource from prepareForwardingSource, and completes the emitter
 * after the item's last file. Progress also drives one shared ProgressNotificator, throttled by
 * minRefreshPeriod, and network failures are retried at two levels.
 */
package ru.talsalor.domain.usecases.items

import android.annotation.SuppressLint
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.Flowables
import io.reactivex.rxjava3.kotlin.zipWith
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlin.KotlinNullPointerException
import okhttp3.ResponseBody
import okhttp3.internal.http2.StreamResetException
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.sink
import retrofit2.Response
import ru.talsalor.TalsalorApp
import ru.talsalor.data.model.db.FileDbModel
import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.interactors.interfaces.InventoryInteractor
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.items.interfaces.DownloadItemUseCase
import ru.talsalor.environment.net.download.ProgressNotificator
import ru.talsalor.environment.net.download.getTempFilePath
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.other.ItemFilesUtils
import ru.talsalor.other.util.DebugUtil
import ru.talsalor.other.util.FileUtils
import ru.talsalor.presentation.global.ErrorType

/**
 * The three notification strings are used only to build the notificator below.
 */
class DownloadItemUseCaseImpl(
    private val itemNetRepository: ItemNetRepository,
    private val inventoryInteractor: InventoryInteractor,
    private val networkStateReceiver: NetworkStateReceiver,
    notificationChannelId: String,
    notificationChannelName: String,
    notificationChannelDescription: String,
) : DownloadItemUseCase {
    /**
     * A single notificator is shared by every download of this instance; its progress, finish and
     * cancel calls are keyed by item id.
     */
    private val progressNotificator = ProgressNotificator(
        channelId = notificationChannelId,
        channelName = notificationChannelName,
        channelDescription = notificationChannelDescription
    )

    /**
     * Each triple carries the item id, a percentage from 0 to 100 and a status string, which is
     * "0" while bytes arrive. Failures surface as exceptions whose message is an ErrorType code.
     */
    @SuppressLint("CheckResult")
    override fun downloadItem(itemId: Int): Flowable<Triple<Int, Float, String>> {
        return Single.fromSupplier {
            // This runs on the io scheduler set by subscribeOn; when offline, the Single fails
            // with the code as its message and no request is made.
            if (!networkStateReceiver.isInternetAvailable())
                throw Exception(ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION.code)
            else ErrorType.NO_ERROR
        }.subscribeOn(Schedulers.io())
            .flatMapPublisher { errorType ->
                Flowables.zip(
                    Flowable.just(errorType),
                    itemNetRepository.getItemById(itemId)
                        .onErrorReturnItem(listOf()).toFlowable()
                )
            }.flatMap { (errorType, items) ->
                if (errorType == ErrorType.NO_ERROR) {
                    // onErrorReturnItem turns a failed item lookup into an empty list, so an empty
                    // list here is reported below as a connectivity error rather than as the
                    // original failure.
                    if (items.isNotEmpty()) {
                        // Only the first returned item is used for the space check, the inventory
                        // call and the download.
                        val freeSpaceAvailable =
                            ItemFilesUtils.freeSpaceForItemAvailable(items.first())
                        when {
                            items.isEmpty() -> {
                                Flowable.just(Triple(itemId, 0f, "3"))
                            }

                            // freeSpaceForItemAvailable returns a pair whose first value is the
                            // yes/no answer; a negative answer fails the stream with the
                            // NO_FREE_SPACE code before anything is written or recorded.
                            !freeSpaceAvailable.first -> {
                                throw Exception(ErrorType.NO_FREE_SPACE.code)
                            }

                            else -> {
                                // The inventory change must complete before andThen subscribes to
                                // the download, so a failing inventory call stops the download. A
                                // missing itemDbModel sends id -1 and an empty type string.
                                inventoryInteractor.execute(
                                    itemId = items.first().itemDbModel?.id ?: -1,
                                    googleId = items.first().inAppId,
                                    itemType = ItemType.getEnumFromString(items.first().itemDbModel?.type ?: ""),
                                    actionType = InventoryInteractor.ActionType.PUT_TO_INVENTORY
                                ).andThen(
                                    downloadItemFile(items.first())
                                )
                            }
                        }
                    } else {
                        throw Exception(ErrorType.INTERNET_NOT_AVAILABLE_WITH_ACTION.code)
                    }
                } else {
                    return@flatMap Flowable.just(Triple(itemId, 0f, "3"))
                }
            }
    }

    /**
     * Minimum number of milliseconds between two progress emissions and notification updates from
     * one file's source.
     */
    private val minRefreshPeriod = 275L

    /**
     * Pairs each file with its position, 0 to n-1, and gathers all the pairs into one list, so a
     * single create-based Flowable downloads them in order.
     */
    @SuppressLint("CheckResult")
    private fun downloadItemFile(
        itemModel: ItemModel
    ): Flowable<Triple<Int, Float, String>> {

        val downloadObservable = Flowable
            .fromIterable(itemModel.fileModels)
            .subscribeOn(Schedulers.io())

        val interest = Flowable.range(0, itemModel.fileModels.size)

        // toList waits for every pair, so three files yield one emission [(f0,0),(f1,1),(f2,2)]
        // and flatMap builds exactly one download Flowable.
        return downloadObservable.zipWith(interest).toList().toFlowable()
            .flatMap { fileModel ->
                createDownloadFlowable(fileModel, itemModel)
            }
    }

    /**
     * Bridges the sequential per-file pipeline into one emitter with LATEST backpressure, so a
     * slow consumer sees only the newest progress triple. The inner pipeline is subscribed inside
     * create, and its Disposable is kept so that cancellation can stop it.
     */
    @SuppressLint("CheckResult")
    private fun createDownloadFlowable(
        list: MutableList<Pair<FileDbModel, Int>>,
        itemModel: ItemModel,
    ): Flowable<Triple<Int, Float, String>> {
        // This counter is shared by all files of this call and never reset, so retries add up
        // across files.
        var retryTimes = 0
        return Flowable.create({ emitter ->
            var innerDisposable: Disposable? = null
            // This first cancellable disposes the inner pipeline if the consumer cancels before
            // the first file's own cancellable replaces it.
            emitter.setCancellable { if (emitter.isCancelled) innerDisposable?.dispose() }
            // filter drops files that have not started once the consumer cancels. concatMap keeps
            // the files strictly one after another, which the index-based progress relies on.
            innerDisposable = Flowable.fromIterable(list)
                .filter { !emitter.isCancelled }
                .concatMap { fileModel ->
                    initializeDirectoryOrFileForItemFlowable(
                        itemModel,
                        fileModel
                    ).concatMap { outputFileOrDirectory ->
                        initializeFileDownloadFlowable(
                            itemModel, fileModel, outputFileOrDirectory
                        ).concatMap {
                            val (responseObservable, destination, fileModelPair) = it
                            // After cancellation the file is neither read nor written; the step
                            // still emits 0 so the chain goes on.
                            if (!emitter.isCancelled) {

                                // Получаем размер файла в байтах
                                var fileSize = 0L
                                // If reading the length throws, the prepared destination is
                                // removed: the whole folder for audio, the single file otherwise.
                                // fileSize then stays 0, and so does a length of 0 or -1, so this
                                // file's progress stays at its base share.
                                try {
                                    fileSize = responseObservable.body()?.contentLength() ?: 0L
                                } catch (e: Throwable) {
                                    when (ItemType.getEnumFromString(itemModel.itemDbModel?.type)) {
                                        ItemType.AUDIO -> {
                                            FileUtils.clearFolder(destination.parentFile)
                                        }

                                        else -> {
                                            destination.delete()
                                        }
                                    }
                                }


                                // Создаем временный файл
                                val tempFile =
                                    destination.sink().buffer() // Создаем Sink для исходящего файла и буферизируем запись

                                // This stays null when the response has no body; nothing is then
                                // written and the destination is closed empty.
                                var forwardingSource: ForwardingSource? = null

                                responseObservable.body()?.let { notNullBody ->
                                    forwardingSource = prepareForwardingSource(
                                        itemModel, fileModelPair, fileSize, emitter,
                                        notNullBody.source()
                                    ) // Создаем форвардин сурсу
                                }

                                // Replaces the earlier cancellable for this file. On cancellation
                                // it stops the pipeline, removes the notification and pushes a
                                // final triple with 0 and status "3". In every case it then closes
                                // the body and the sink, ignoring close errors.
                                emitter.setCancellable {
                                    if (emitter.isCancelled) {
                                        innerDisposable?.dispose()
                                        progressNotificator.cancelNotification(
                                            id = itemModel.itemDbModel?.id ?: -1
                                        )
                                        // Возвращаем стандартный эмит
                                        emitter.onNext(
                                            Triple(
                                                itemModel.itemDbModel?.id ?: -1,
                                                0f,
                                                "3"
                                            )
                                        )
                                    }
                                    try {
                                        responseObservable.body()?.close()
                                        tempFile.close()
                                    } catch (e: Exception) {
                                        // Ошибку закрытия игнорируем
                                    }
                                }

                                // writeAll pulls the whole body through the forwarding source,
                                // which emits progress as bytes are read.
                                try {
                                    forwardingSource?.let { source ->
                                        tempFile.writeAll(source) // Записываем результат
                                    }
                                    tempFile.close() // Закрываем файл
                                    val fileModel = fileModelPair.first
                                    val lastFileId = itemModel.fileModels.lastOrNull()?.id
                                    // Completion is tied to the id of the item's last file model,
                                    // not to how many files were processed here; earlier files
                                    // only end this step.
                                    if (fileModel.id == lastFileId) {
                                        // When cancelled, the progress notification is cancelled
                                        // instead of showing the finish one.
                                        if (!emitter.isCancelled) {
                                            emitter.onComplete()
                                            progressNotificator.showFinishNotification(
                                                id = fileModel.itemId,
                                                itemType = itemModel.itemDbModel?.type ?: "",
                                                title = itemModel.itemDbModel?.name ?: "",
                                                operation = ProgressNotificator.Operation.DOWNLOADING
                                            )
                                        } else progressNotificator.cancelNotification(
                                            id = itemModel.itemDbModel?.id ?: -1
                                        )
                                    }
                                } catch (e: Exception) {
                                    // Errors after cancellation are swallowed; otherwise they go
                                    // to retryWhen below.
                                    if (!emitter.isCancelled) {
                                        throw e
                                    }
                                } finally {
                                    // This runs on success, failure and cancellation alike, so the
                                    // response is released before the next file starts or a retry
                                    // runs.
                                    responseObservable.body()?.close()
                                }
                            }
                            // A single placeholder value; progress reaches the consumer only
                            // through the emitter.
                            return@concatMap Flowable.just(0)
                        }.subscribeOn(Schedulers.io())
                            .retryWhen { throwable ->
                                return@retryWhen throwable.flatMap { e ->
                                    DebugUtil.printStackTrace(
                                        e,
                                        hashMapOf(
                                            "className" to (object {}.javaClass.enclosingClass?.name ?: ""),
                                            "methodName" to (object {}.javaClass.enclosingMethod?.name ?: "")
                                        )
                                    )
                                    // Повторяем при сбоях соединения; таймаут - не более 10 раз
                                    if (e is NullPointerException ||
                                        e is KotlinNullPointerException ||
                                        e is StreamResetException ||
                                        e is SSLException ||
                                        e is SocketTimeoutException && retryTimes < 10
                                    ) {
                                        // && binds tighter than ||, so the limit of 10 applies
                                        // only to SocketTimeoutException; the null-pointer,
                                        // stream-reset and SSL cases retry without a limit. Every
                                        // retry of any kind raises retryTimes, so three earlier
                                        // SSL retries leave seven timeout retries. Each retry
                                        // waits two seconds and resubscribes this file's request
                                        // chain, which reopens the destination sink and rewrites
                                        // it from the start.
                                        retryTimes++
                                        return@flatMap Flowable.just(0).delay(2, TimeUnit.SECONDS)
                                    }
                                    // Any other error ends the download. The consumer gets a
                                    // generic Throwable instead of the original error, and this
                                    // item's notification is removed. The original error then ends
                                    // the inner pipeline, where the subscriber below only logs it.
                                    if (!emitter.isCancelled) {
                                        emitter.onError(Throwable("Ошибка скачивания"))
                                    }
                                    progressNotificator.cancelNotification(id = fileModel.first.itemId)
                                    return@flatMap Flowable.error(e)
                                }
                            }
                    }
                }.subscribe({}, {
                    DebugUtil.printStackTrace(it)
                })
        }, BackpressureStrategy.LATEST)
    }

    /**
     * Resolves where a file is written. For audio items the temp path is a folder holding one file
     * per file model, named after the model. For other items the temp path itself is the file, and
     * any existing copy is deleted first. itemDbModel must be non-null for the !! to pass.
     */
    private fun initializeDirectoryOrFileForItemFlowable(
        itemModel: ItemModel,
        fileModel: Pair<FileDbModel, Int>
    ): Flowable<File> {
        return Flowable.fromCallable {
            val fileTempPath = File(getTempFilePath(TalsalorApp.instance, itemModel.itemDbModel!!.id))
            when (ItemType.getEnumFromString(itemModel.itemDbModel?.type)) {
                ItemType.AUDIO -> {
                    if (!fileTempPath.exists()) {
                        fileTempPath.mkdirs()
                    }
                    return@fromCallable File(fileTempPath, fileModel.first.name ?: "")
                }
                else -> {
                    if (fileTempPath.exists()) {
                        fileTempPath.delete()
                    }
                    return@fromCallable fileTempPath
                }
            }
        }
    }

    /**
     * Zips the response with the destination and the file pair, so the writer gets all three as
     * one triple; each just() emits once, so the zip emits once per request. The hybrid flag is
     * true only when the item type equals ItemType.HYBRID.value.
     */
    private fun initializeFileDownloadFlowable(
        itemModel: ItemModel,
        fileModel: Pair<FileDbModel, Int>,
        outputFileOrDirectory: File
    ): Flowable<Triple<Response<ResponseBody>, File, Pair<FileDbModel, Int>>> {
        return Flowables.zip(
            itemNetRepository.downloadItem(
                fileModel.first.itemId,
                fileModel.first.id!!,
                itemModel.itemDbModel?.type == ItemType.HYBRID.value
            ).subscribeOn(Schedulers.io())
                .toFlowable()
                .retryWhen { errors ->
                    errors.flatMap { error ->
                        if (!networkStateReceiver.isInternetAvailable()) {
                            // While the device reports no internet, the failed request is retried
                            // every two seconds with no limit.
                            return@flatMap Flowable.just(0).delay(2, TimeUnit.SECONDS)
                        } else {
                            // When internet is available, the error passes on to the per-file
                            // retryWhen in createDownloadFlowable.
                            return@flatMap Flowable.error(error)
                        }
                    }
                },
            Flowable.just(outputFileOrDirectory),
            Flowable.just(fileModel)
        )
    }

    /**
     * Wraps the body source so that every read updates the item-wide progress, with equal shares
     * for the item's n files. With 4 files, file index 2 half read gives 0.5/4 + 2/4 = 0.625,
     * which is sent to the emitter as 62.5.
     */
    private fun prepareForwardingSource(
        itemModel: ItemModel,
        fileModel: Pair<FileDbModel, Int>,
        fileSize: Long,
        emitter: FlowableEmitter<Triple<Int, Float, String>>,
        source: BufferedSource
    ): ForwardingSource {
        return object : ForwardingSource(source) {
            /**
             * These counters belong to each wrapper, so every file starts at zero bytes, and its
             * first read always emits because lastUpdateTime starts at 0.
             */
            private var totalBytesRead = 0L
            private var lastUpdateTime = 0L

            // Переопределяем метод read для считывания данных из источника
            override fun read(sink: Buffer, byteCount: Long): Long {
                // Считываем данные из источника
                val bytesRead = super.read(sink, byteCount)
                // Увеличиваем общее количество прочитанных байтов
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0L
                // Вычисляем процент завершения скачивания
                val coefficient = (100f / itemModel.fileModels.size)
                // coefficient / 100 is 1/n, so the file's own fraction is scaled to its share; an
                // unknown or zero size keeps that part at 0.
                val percentDownloaded =
                    (coefficient / 100)
                        .times(if (fileSize > 0L) totalBytesRead.toFloat() / fileSize.toFloat() else 0f)
                        .let {
                            // Adds the shares of the files before this one; index 0 adds nothing.
                            if (fileModel.second != 0) {
                                it + (fileModel.second.toFloat() / (itemModel.fileModels.size))
                            } else {
                                it
                            }
                        }
                if (!emitter.isCancelled) {
                    val currentTime = System.currentTimeMillis()
                    // Throttles to one emission per minRefreshPeriod. Reads inside the window,
                    // including the one that ends a file, are not reported, so a file's last
                    // emitted value can fall short of its full share.
                    if (currentTime - lastUpdateTime >= minRefreshPeriod) { // Прошло достаточно времени с последнего эмита
                        // Отправляем текущий процент скачивания и статус
                        emitter.onNext(
                            Triple(
                                fileModel.first.itemId,
                                100f * percentDownloaded,
                                "0"
                            )
                        )

                        // The notification takes the 0-to-1 fraction, while the emitter above gets
                        // it times 100.
                        progressNotificator.showProgressNotification(
                            itemId = fileModel.first.itemId,
                            itemType = itemModel.itemDbModel?.type ?: "",
                            itemName = itemModel.itemDbModel?.name ?: "",
                            itemProgressPercent = percentDownloaded,
                            operation = ProgressNotificator.Operation.DOWNLOADING
                        )

                        lastUpdateTime = currentTime
                    }
                }
                // Возвращаем количество прочитанных байтов
                return bytesRead
            }
        }
    }
}
