/*
 * Reads and writes banner rows through the banner DAO of ContentDatabase and converts between
 * BannerDbModel and BannerModel with BannerMapper. Every operation here swallows failures: reads
 * fall back to an empty list and writes complete normally.
 */
package ru.talsalor.data.repository.local.db

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.BannerMapper
import ru.talsalor.data.model.db.BannerDbModel
import ru.talsalor.data.model.presentation.BannerModel
import ru.talsalor.domain.repository.interfaces.local.BannerDbRepository
import ru.talsalor.environment.db.ContentDatabase

class BannerDbRepositoryImpl(private val contentDatabase: ContentDatabase) : BannerDbRepository {

    /**
     * Subscription moves to the io scheduler and each emitted list is mapped row by row. An error
     * from the DAO or from the mapper produces one empty list and ends the stream.
     */
    override fun getBanners(): Observable<List<BannerModel>> =
        contentDatabase.bannerDao().getBanners()
            .subscribeOn(Schedulers.io())
            .map { dbModels ->
                dbModels.map { dbModel ->
                    BannerMapper.mapFromDbModel(dbModel)
                }
            }
            .onErrorReturnItem(emptyList())

    /**
     * onErrorComplete hides a failed upsert, so the caller cannot tell it apart from success.
     */
    override fun upsertBanners(bannerDbModels: List<BannerDbModel>): Completable =
        Completable.fromCallable { contentDatabase.bannerDao().upsert(bannerDbModels) }.onErrorComplete()

    override fun clearBanners(): Completable =
        Completable.fromCallable { contentDatabase.bannerDao().clearTable() }.onErrorComplete()

    override fun clearAndUpsertBanners(bannerModels: List<BannerModel>): Completable =
        Completable.fromAction {
            // Clearing first leaves the table holding exactly the given banners afterwards. The
            // mapping to DB models runs inside the action after the clear, so a mapper exception
            // is also turned into normal completion.
            contentDatabase.bannerDao().clearTable()
            contentDatabase.bannerDao().upsert(
                bannerModels.map { bannerModel -> BannerMapper.mapToDbModel(bannerModel) }
            )
        }.onErrorComplete()
}
