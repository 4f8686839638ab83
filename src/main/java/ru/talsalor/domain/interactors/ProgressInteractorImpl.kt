/*
 * Merges user progress records from a local database repository and a network repository, keeping
 * whichever side has the later updatedAt and writing that record back to the side that is behind.
 * Public methods build RxJava chains from private helpers that pick a repository by SourceType,
 * run on the io scheduler, and turn errors into empty lists or completed Completables. Reads zip
 * the DB and NET sides, reduce them to a Triple of result list plus DB and server update flags,
 * then flatMap into a save whose failure still yields the result. The shared
 * settings.isAudioPlayerPositionSynced flag is cleared whenever the network copy of a single item
 * wins.
 */
package ru.talsalor.domain.interactors

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ru.talsalor.data.model.domain.ContentProgressModel
import ru.talsalor.data.model.domain.ItemProgressModel
import ru.talsalor.domain.common.ItemType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.interactors.interfaces.ProgressInteractor
import ru.talsalor.domain.repository.interfaces.local.ProgressDbRepository
import ru.talsalor.domain.repository.interfaces.net.ProgressNetRepository
import ru.talsalor.environment.Settings
import ru.talsalor.environment.receivers.NetworkStateReceiver
import ru.talsalor.extension.safeLet

/**
 * Holds no mutable state of its own; the only shared state it writes is the audio-position flag in
 * settings, and every chain it returns is cold until subscribed.
 */
class ProgressInteractorImpl(
        private val progressDbRepository: ProgressDbRepository,
        private val progressNetRepository: ProgressNetRepository,
        private val networkStateReceiver: NetworkStateReceiver,
        private val settings: Settings
) : ProgressInteractor {
    /**
     * Flattens each list emitted by the DB repository into single records; a repository error
     * becomes an empty list, so the stream then ends with no further items instead of failing.
     */
    override fun observeProgressFromDb(): Observable<ItemProgressModel> {
        val dbObservable: Observable<ItemProgressModel> = getProgressDbObserver()
        return dbObservable
    }

    /**
     * For NET_AND_DB and DB_AND_NET both full lists are loaded together and newer network records
     * are copied into the DB; DB_AND_NET returns the DB list and NET_AND_DB the network list. DB
     * or NET alone are read directly with no write.
     */
    override fun getAllProgress(sourceType: SourceType): Single<List<ItemProgressModel>> {
        val result: Single<List<ItemProgressModel>> = when (sourceType) {
            SourceType.NET_AND_DB,
            SourceType.DB_AND_NET ->
                Single.zip(
                        getAllProgressFromSource(SourceType.DB),
                        getAllProgressFromSource(SourceType.NET),
                        { dbProgressList, netProgressList ->
                            val progressListToUpdateInDb = netProgressList.filter { netProgressModel ->
                                val dbEqualModel = dbProgressList.find { it.itemId == netProgressModel.itemId }
                                // A network record is copied only if the DB lacks its itemId or
                                // holds an older updatedAt; equal timestamps are skipped. Example:
                                // DB has item 5 at 100, network has item 5 at 120 and item 7, so
                                // both network records are written.
                                dbEqualModel == null || dbEqualModel.updatedAt < netProgressModel.updatedAt
                            }
                            // The Triple carries all three lists into the flatMap so the returned
                            // list can be picked after the merge.
                            Triple(dbProgressList, netProgressList, progressListToUpdateInDb)
                        }
                )
                        .subscribeOn(Schedulers.io())
                        .flatMap { (dbProgressList, netProgressList, progressListToUpdateInDb) ->
                            val dbUpdateObservable: Completable = when {
                                // An empty update list skips the repository call.
                                progressListToUpdateInDb.isNotEmpty() ->
                                    saveAllProgressToSource(
                                            progressListToUpdateInDb,
                                            SourceType.DB
                                    )
                                else -> Completable.complete()
                            }
                            // For DB_AND_NET this is the DB list read before the save, so it does
                            // not include the newer network records written in the same chain.
                            val result: Single<List<ItemProgressModel>> = when (sourceType) {
                                SourceType.DB_AND_NET -> Single.just(dbProgressList)
                                else -> Single.just(netProgressList)
                            }
                            // The list is emitted only after the DB save finishes; a save error
                            // still emits it.
                            result.flatMap { resultList ->
                                dbUpdateObservable
                                        .toSingleDefault(resultList)
                                        .onErrorReturnItem(resultList)
                            }
                        }
            // Single sources go straight to the repository with no merge.
            SourceType.DB,
            SourceType.NET -> getAllProgressFromSource(sourceType)
        }
        return result
    }

    /**
     * Delegates to saveAllProgressToSource; combined source types complete without writing, and
     * NET completes without writing while offline.
     */
    override fun saveAllProgress(progressList: List<ItemProgressModel>, sourceType: SourceType): Completable {
        val saveCompletable: Completable = saveAllProgressToSource(progressList, sourceType)
        return saveCompletable
    }

    /**
     * Emits twice: first the DB list as stored, then the merged result. The DB is queried again
     * inside the zip, so the second emission reflects the DB state at that later subscription.
     */
    override fun getProgressForAudioItem(itemId: Int): Flowable<List<ItemProgressModel>> {
        val localObservable: Flowable<List<ItemProgressModel>> = getProgressFromSource(itemId, ItemType.AUDIO, SourceType.DB).toFlowable()
        val progressFlowable: Flowable<List<ItemProgressModel>> = localObservable.concatWith(
                Single.zip(
                        getProgressFromSource(itemId, ItemType.AUDIO, SourceType.DB),
                        getProgressFromSource(itemId, ItemType.AUDIO, SourceType.NET),
                        { dbProgressList, netProgressList ->
                            val dbProgress = dbProgressList.firstOrNull()
                            val netProgress = netProgressList.firstOrNull()
                            // Defaults: the winner is written to DB unless a branch below turns
                            // that off; the server is written only when the DB copy is newer.
                            var needToUpdateProgressInServer = false
                            var needToUpdateProgressInDb = true
                            val resultProgressList: List<ItemProgressModel>
                            when {
                                // Nothing on either side: empty result and no write.
                                dbProgress == null && netProgress == null -> {
                                    needToUpdateProgressInDb = false
                                    resultProgressList = arrayListOf()
                                }
                                // Only the DB has a record: the second emission is empty and
                                // nothing is written, so the DB record reaches subscribers only
                                // through the first emission.
                                dbProgress != null && netProgress == null -> {
                                    needToUpdateProgressInDb = false
                                    resultProgressList = arrayListOf()
                                }
                                // Only the network has a record: it is returned and, with the DB
                                // flag still true, saved to the DB.
                                dbProgress == null && netProgress != null -> {
                                    resultProgressList = arrayListOf(netProgress)
                                }
                                dbProgress != null && netProgress != null ->
                                    when {
                                        // The network copy is newer: the audio position is marked
                                        // unsynced and the network record is saved to the DB.
                                        netProgress.updatedAt > dbProgress.updatedAt -> {
                                            settings.isAudioPlayerPositionSynced = false
                                            resultProgressList = arrayListOf(netProgress)
                                        }
                                        netProgress.updatedAt < dbProgress.updatedAt -> {
                                            resultProgressList = arrayListOf(dbProgress)
                                            needToUpdateProgressInDb = false
                                            needToUpdateProgressInServer = true
                                        }
                                        else -> {
                                            // Equal timestamps, zero or not, give an empty result
                                            // and no write.
                                            if (dbProgress.updatedAt == 0L && netProgress.updatedAt == 0L) {
                                                resultProgressList = arrayListOf()
                                            } else {
                                                resultProgressList = arrayListOf()
                                            }
                                            needToUpdateProgressInDb = false
                                        }
                                    }
                                else -> {
                                    // The four cases above cover every null combination; this
                                    // branch lets the compiler see resultProgressList as always
                                    // assigned.
                                    resultProgressList = arrayListOf()
                                }
                            }

                            Triple(resultProgressList, needToUpdateProgressInDb, needToUpdateProgressInServer)
                        })
                        .flatMap { (progress, updateDb, updateNet) ->
                            val completable = when {
                                // The branches above never set both flags at once, so at most one
                                // side is written here, and only when the result is not empty.
                                updateDb && progress.isNotEmpty() -> {
                                    saveProgressToSource(progress.first(), SourceType.DB)
                                }
                                updateNet && progress.isNotEmpty() -> {
                                    saveProgressToSource(progress.first(), SourceType.NET)
                                }
                                updateDb -> {
                                    if (progress.isNotEmpty() && updateNet) {
                                        if (progress.isNotEmpty()) {
                                            saveProgressToSource(progress.first(), SourceType.DB)
                                                    .andThen(saveProgressToSource(progress.first(), SourceType.NET))
                                        } else {
                                            Completable.complete()
                                        }
                                    } else {
                                        Completable.complete()
                                    }
                                }
                                else ->
                                    Completable.complete()
                            }
                            // Subscribers get the merged list only when it was saved to the DB,
                            // otherwise an empty list; a save error still emits that value.
                            Single.just(progress).flatMap {
                                val result = if (updateDb) progress else listOf()
                                completable.toSingleDefault(result).onErrorReturnItem(result)
                            }
                        })
        return progressFlowable
    }

    /**
     * Loads one item from DB and NET together and merges them; a COURSE is merged per content
     * entry, other types per item. sourceType matters only when just the DB has a record, and
     * contentIdList narrows the content of the result before it is saved.
     */
    override fun getProgressForItem(
            itemId: Int,
            itemType: ItemType,
            sourceType: SourceType,
            contentIdList: List<Int>?
    ): Single<List<ItemProgressModel>> {
        val resultObservable: Single<List<ItemProgressModel>> =
                Single.zip(
                        getProgressFromSource(itemId, itemType, SourceType.DB),
                        getProgressFromSource(itemId, itemType, SourceType.NET),
                        { dbProgressList, netProgressList ->
                            val dbProgress = dbProgressList.firstOrNull()
                            val netProgress = netProgressList.firstOrNull()
                            var needToUpdateProgressInDb = false
                            // Defaults: no DB write, server write on; most branches below turn the
                            // server write off.
                            var needToUpdateProgressInServer = true

                            val resultProgressList: List<ItemProgressModel>
                            when {
                                // Nothing on either side: empty result and no write.
                                dbProgress == null && netProgress == null -> {
                                    resultProgressList = arrayListOf()
                                    needToUpdateProgressInServer = false
                                }
                                // Only the DB has a record: it is returned and pushed to the
                                // server only for NET_AND_DB or DB_AND_NET. Example: sourceType DB
                                // leaves it unsaved.
                                dbProgress != null && netProgress == null -> {
                                    resultProgressList = arrayListOf(dbProgress)
                                    if (sourceType != SourceType.DB_AND_NET &&
                                            sourceType != SourceType.NET_AND_DB
                                    ) {
                                        needToUpdateProgressInServer = false
                                    }
                                }
                                // Only the network has a record: it is returned and saved to the
                                // DB.
                                dbProgress == null && netProgress != null -> {
                                    resultProgressList = arrayListOf(netProgress)
                                    needToUpdateProgressInDb = true
                                    needToUpdateProgressInServer = false
                                }
                                else ->
                                    if (itemType == ItemType.COURSE) {
                                        // Builds a new model from the DB itemId and itemType with
                                        // an empty content list; its other fields come from the
                                        // ItemProgressModel constructor. Each network content
                                        // entry is matched to a DB entry by contentId.
                                        val finalProgress = ItemProgressModel(
                                                dbProgress!!.itemId,
                                                dbProgress.itemType
                                        ).apply {
                                            contentProgress = arrayListOf()
                                        }
                                        // The server flag is set again only if some DB content
                                        // entry is newer than its network match.
                                        needToUpdateProgressInServer = false
                                        // Only network entries drive the loop, so DB content
                                        // entries with no network match are left out of the merged
                                        // model, while unmatched network entries are added as they
                                        // are.
                                        netProgress!!.contentProgress.forEach { contentNetProgress ->
                                            dbProgress.contentProgress.find {
                                                it.contentId == contentNetProgress.contentId
                                            }
                                                    ?.let { contentDbProgress ->
                                                        when {
                                                            // The DB entry is newer: it is kept and the server
                                                            // must be updated.
                                                            contentDbProgress.updatedAt > contentNetProgress.updatedAt -> {
                                                                needToUpdateProgressInServer = true
                                                                (finalProgress.contentProgress as ArrayList<ContentProgressModel>).add(
                                                                        contentDbProgress
                                                                )
                                                            }
                                                            // The network entry is newer: it is kept and the DB
                                                            // must be updated; with mixed entries both flags can
                                                            // end up true.
                                                            contentDbProgress.updatedAt < contentNetProgress.updatedAt -> {
                                                                needToUpdateProgressInDb = true
                                                                (finalProgress.contentProgress as ArrayList<ContentProgressModel>).add(
                                                                        contentNetProgress
                                                                )
                                                            }
                                                            else ->
                                                                (finalProgress.contentProgress as ArrayList<ContentProgressModel>).add(
                                                                        contentDbProgress
                                                                )
                                                        }
                                                    }
                                                    ?: run {
                                                        (finalProgress.contentProgress as ArrayList<ContentProgressModel>).add(contentNetProgress)
                                                    }
                                        }
                                        // The merged course model is the single result.
                                        resultProgressList = arrayListOf(finalProgress)
                                    } else {
                                        when {
                                            // Local progress is newer: keep it and push it to the server
                                            dbProgress!!.updatedAt > netProgress!!.updatedAt -> {
                                                resultProgressList = arrayListOf(dbProgress)
                                            }
                                            dbProgress.updatedAt < netProgress.updatedAt -> {
                                                // The network copy is newer: the audio position is
                                                // marked unsynced and the network record is saved to
                                                // the DB.
                                                settings.isAudioPlayerPositionSynced = false
                                                resultProgressList = arrayListOf(netProgress)
                                                needToUpdateProgressInDb = true
                                                needToUpdateProgressInServer = false
                                            }
                                            else -> {
                                                // Equal timestamps, zero or not, return the DB
                                                // record with no write.
                                                if (dbProgress.updatedAt == 0L && netProgress.updatedAt == 0L) {
                                                    resultProgressList = arrayListOf(dbProgress)
                                                } else {
                                                    resultProgressList = arrayListOf(dbProgress)
                                                }
                                                needToUpdateProgressInServer = false
                                            }
                                        }
                                    }
                            }
                            // The flags and the list travel together into the save step.
                            Triple(resultProgressList, needToUpdateProgressInDb, needToUpdateProgressInServer)

                        }
                )
                        .subscribeOn(Schedulers.io())
                        // Фильтрация контентов курса, которые были в списке контентов апдейта
                        .flatMap { (resultList, updateDb, updateNet) ->
                            safeLet(contentIdList, resultList.firstOrNull()) { contentIdList, currentProgress ->
                                currentProgress.contentProgress = currentProgress.contentProgress.filter { (content_id) ->
                                    val containsContent = contentIdList.firstOrNull { it == content_id } != null
                                    containsContent
                                }
                            }

                            // Branches are checked in order, so when both flags are set only the
                            // DB write runs; an empty result list means no write.
                            val updateBdObservable: Completable = when {
                                updateDb && resultList.isNotEmpty() -> saveProgressToSource(
                                        resultList.first(),
                                        SourceType.DB
                                )
                                // Reached when only the server flag is set, such as a newer DB
                                // copy or a DB-only record requested with a combined source type.
                                updateNet && resultList.isNotEmpty() -> saveProgressToSource(
                                        resultList.first(),
                                        SourceType.NET
                                )
                                updateDb -> if (resultList.isNotEmpty() && updateNet) {
                                    if (resultList.isNotEmpty()) {
                                        saveProgressToSource(
                                                resultList.first(),
                                                SourceType.DB)
                                                .andThen(saveProgressToSource(resultList.first(), SourceType.NET

                                                ))
                                    } else {
                                        Completable.complete()
                                    }
                                } else {
                                    Completable.complete()
                                }
                                else -> Completable.complete()
                            }

                            // Unlike the audio path, the full result is emitted whatever the
                            // flags; a save error still emits it.
                            Single.just(resultList).flatMap {
                                updateBdObservable.toSingleDefault(it).onErrorReturnItem(it)
                            }
                        }
        return resultObservable
    }

    /**
     * Mutates the passed model: a COURSE has its content narrowed to contentIdList, when one is
     * given, and its percent recomputed. The model is then written to the DB and then to the
     * server, which is skipped offline.
     */
    override fun saveProgressForItem(
            itemProgress: ItemProgressModel,
            contentIdList: List<Int>?
    ): Completable {
        when (ItemType.getEnumFromString(itemProgress.itemType)) {
            ItemType.COURSE -> {
                contentIdList?.let { contentIdList ->
                    itemProgress.contentProgress =
                            itemProgress.contentProgress.filter { (contentId) ->
                                val contentContains =
                                        contentIdList.firstOrNull { it == contentId } != null
                                contentContains
                            }
                }
                // Percent is recomputed after the filter. Example: 4 remaining entries, 3 with
                // percent at least 80, give 75.0.
                itemProgress.percent = getConsumedPercent(itemProgress.contentProgress)
            }
            else -> {
            }
        }

        val resultObservable: Completable = when {
            // A non-positive itemId completes with no write at all.
            itemProgress.itemId <= 0 -> Completable.complete()
            else -> saveProgressToSource(itemProgress, SourceType.DB)
                    .andThen(saveProgressToSource(itemProgress, SourceType.NET))
        }
        return resultObservable
    }

    /**
     * Backs observeProgressFromDb; the DB repository stream is switched to the io scheduler here.
     */
    private fun getProgressDbObserver(): Observable<ItemProgressModel> {
        val dbObservable: Observable<ItemProgressModel> =
                progressDbRepository
                        .getAllProgressForUser()
                        .subscribeOn(Schedulers.io())
                        .onErrorReturnItem(listOf())
                        .flatMapIterable { progressList -> progressList }
        return dbObservable
    }

    /**
     * Combined source types return an empty list here, which is why getAllProgress splits them
     * into DB and NET before calling.
     */
    private fun getAllProgressFromSource(sourceType: SourceType): Single<List<ItemProgressModel>> {
        // Network state is read once, when the chain is built, not at subscription; a Single built
        // offline returns an empty list even if the device is online by the time it runs.
        val isNetAvailable = networkStateReceiver.isInternetAvailable()
        val resultObservable: Single<List<ItemProgressModel>> = when (sourceType) {
            SourceType.DB ->
                getAllProgressFromDb()
            SourceType.NET ->
                if (isNetAvailable) {
                    getAllProgressFromNet()
                } else {
                    Single.just(listOf())
                }
            else -> Single.just(listOf())
        }
        return resultObservable
    }

    /**
     * The DB side takes the first list the repository emits, or an empty list if it completes
     * without emitting; offline NET and combined types give an empty list.
     */
    private fun getProgressFromSource(
            itemId: Int,
            itemType: ItemType,
            sourceType: SourceType
    ): Single<List<ItemProgressModel>> {
        // Read when the chain is built, as in getAllProgressFromSource.
        val isNetAvailable = networkStateReceiver.isInternetAvailable()
        val resultObservable: Single<List<ItemProgressModel>> = when (sourceType) {
            SourceType.DB ->
                getProgressFromDB(itemId, itemType).first(listOf())
            SourceType.NET ->
                if (isNetAvailable) {
                    getProgressFromNet(itemId, itemType)
                } else {
                    Single.just(listOf())
                }
            else -> Single.just(listOf())
        }
        return resultObservable
    }

    /**
     * An offline NET save and combined source types complete without writing, so callers cannot
     * tell a skipped save from a done one.
     */
    private fun saveAllProgressToSource(
            progressList: List<ItemProgressModel>,
            sourceType: SourceType
    ):
            Completable {
        val isNetAvailable = networkStateReceiver.isInternetAvailable()
        val resultObservable: Completable = when (sourceType) {
            SourceType.DB ->
                saveAllProgressToDb(progressList)
            SourceType.NET ->
                if (isNetAvailable) {
                    saveAllProgressToNet(progressList)
                } else {
                    Completable.complete()
                }
            else -> Completable.complete()
        }
        return resultObservable
    }

    /**
     * Same selection as saveAllProgressToSource for a single record; network state is read when
     * the chain is built.
     */
    private fun saveProgressToSource(
            itemProgressModel: ItemProgressModel,
            sourceType: SourceType
    ):
            Completable {
        val isNetAvailable = networkStateReceiver.isInternetAvailable()
        val resultObservable: Completable = when (sourceType) {
            SourceType.DB ->
                saveProgressToDb(itemProgressModel)
            SourceType.NET ->
                if (isNetAvailable) {
                    saveProgressToNet(itemProgressModel)
                } else {
                    Completable.complete()
                }
            else -> Completable.complete()
        }
        return resultObservable
    }

    /**
     * The repository returns an Observable that can emit more than once; getProgressFromSource
     * keeps only its first list.
     */
    private fun getProgressFromDB(itemId: Int, itemType: ItemType): Observable<List<ItemProgressModel>> {
        val observable: Observable<List<ItemProgressModel>> =
                progressDbRepository.getProgressForItem(itemId, itemType)
                        .subscribeOn(Schedulers.io())
                        .onErrorReturnItem(listOf())
        return observable
    }

    /**
     * A response slower than 2 seconds or an error becomes an empty list, which the merges treat
     * the same as no network record. Example: a timeout on an item the DB holds, requested with a
     * combined source type, pushes the DB copy to the server.
     */
    private fun getProgressFromNet(itemId: Int, itemType: ItemType): Single<List<ItemProgressModel>> {
        val observable: Single<List<ItemProgressModel>> =
                progressNetRepository.getProgressForItem(itemId, itemType)
                        .subscribeOn(Schedulers.io())
                        .timeout(2, TimeUnit.SECONDS)
                        .onErrorReturnItem(listOf())
        return observable
    }

    /**
     * Takes the first list the stream emits, with an empty list as the default and as the error
     * fallback.
     */
    private fun getAllProgressFromDb(): Single<List<ItemProgressModel>> {
        val observable: Single<List<ItemProgressModel>> = progressDbRepository
                .getAllProgressForUser()
                .subscribeOn(Schedulers.io())
                .first(listOf())
                .onErrorReturnItem(listOf())
        return observable
    }

    /**
     * Errors become an empty list, so the merge in getAllProgress then writes nothing to the DB.
     */
    private fun getAllProgressFromNet(): Single<List<ItemProgressModel>> {
        val observable: Single<List<ItemProgressModel>> = progressNetRepository
                .getAllProgressForUser()
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(listOf())
        return observable
    }

    /**
     * Errors are turned into completion, so an andThen that follows, such as the server save in
     * saveProgressForItem, still runs.
     */
    private fun saveProgressToDb(itemProgressModel: ItemProgressModel): Completable {
        val observable: Completable = progressDbRepository.saveProgressForItem(itemProgressModel)
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
        return observable
    }

    /**
     * Errors are turned into completion, so the chains that use it never fail on a server error.
     */
    private fun saveProgressToNet(itemProgressModel: ItemProgressModel): Completable {
        val observable: Completable = progressNetRepository.setProgress(itemProgressModel)
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
        return observable
    }

    /**
     * Errors are turned into completion, so getAllProgress still emits its list when the bulk DB
     * write fails.
     */
    private fun saveAllProgressToDb(progressList: List<ItemProgressModel>): Completable {
        val observable: Completable =
                progressDbRepository.saveAllProgressForUser(progressList)
                        .subscribeOn(Schedulers.io())
                        .onErrorComplete()
        return observable
    }

    private fun saveAllProgressToNet(progressList: List<ItemProgressModel>): Completable {
        val observable: Completable = Completable.complete()
        return observable
    }

    /**
     * Returns the share of content entries whose percent is at least 80, as a value from 0 to 100.
     */
    private fun getConsumedPercent(progressList: List<ContentProgressModel>): Double {
        // An empty list would otherwise yield 0 / 0 = NaN
        if (progressList.isEmpty()) {
            return 0.0
        }
        val completedContent = progressList.filter {
            it.percent >= 80.00
        }
        // Example: 5 entries with 2 at or above 80 give 2 / 5 * 100 = 40.0; coerceIn keeps the
        // value within 0 to 100.
        return ((completedContent.size.toDouble() / progressList.size.toDouble()) * 100)
                .coerceIn(0.00, 100.00)
    }
}
