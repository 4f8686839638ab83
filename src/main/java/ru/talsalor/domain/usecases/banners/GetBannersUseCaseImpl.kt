/*
 * Loads banners from the local store, the network, or both, in an order set by SourceType, and
 * wraps each emitted list in a BannerGroupModel with no title, id -1 and the BANNERS content type.
 * When the current offer's config sets bannersEnabled to false, both sources give an empty list
 * without calling either repository. Network results replace the stored banners through
 * clearAndUpsertBanners before they are emitted.
 */
package ru.talsalor.domain.usecases.banners

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.data.model.presentation.AbstractGroupModel
import ru.talsalor.data.model.presentation.BannerGroupModel
import ru.talsalor.data.model.presentation.BannerModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.SourceType
import ru.talsalor.domain.repository.interfaces.local.BannerDbRepository
import ru.talsalor.domain.repository.interfaces.net.BannerNetRepository
import ru.talsalor.domain.usecases.banners.interfaces.GetBannersUseCase
import ru.talsalor.environment.Settings

class GetBannersUseCaseImpl(
    private val bannerDbRepository: BannerDbRepository,
    private val bannerNetRepository: BannerNetRepository,
    private val settings: Settings
) : GetBannersUseCase {

    override fun execute(sourceType: SourceType): Observable<AbstractGroupModel> {
        return when (sourceType) {
            // Concat subscribes to the DB source only after the network Single succeeds, so the DB
            // read comes after the stored banners are replaced.
            SourceType.NET_AND_DB -> {
                Single.concat(
                    loadBannersFromNet(),
                    loadBannersFromDb()
                ).toObservable()
            }

            SourceType.DB_AND_NET -> {
                Single.concat(
                    loadBannersFromDb(),
                    loadBannersFromNet()
                ).toObservable()
            }

            SourceType.DB -> loadBannersFromDb().toObservable()

            SourceType.NET -> loadBannersFromNet().toObservable()
        }.map { banners ->
            BannerGroupModel(
                title = null,
                id = -1,
                contentType = ContentType.BANNERS,
                banners = banners.toMutableList()
            )
        }
    }

    private fun loadBannersFromDb(): Single<List<BannerModel>> {
        // A null offer, config or flag is not equal to false, so banners load by default; only an
        // explicit false turns them off.
        return if (settings.getCurrentOfferModel()?.config?.bannersEnabled == false) {
            Single.just(emptyList())
        } else {
            // first takes one snapshot of the stored list, or an empty list if the source
            // completes without emitting.
            bannerDbRepository.getBanners().first(emptyList())
        }
    }

    private fun loadBannersFromNet(): Single<List<BannerModel>> {
        return if (settings.getCurrentOfferModel()?.config?.bannersEnabled == false) {
            Single.just(emptyList())
        } else {
            bannerNetRepository
                .getBanners()
                .subscribeOn(Schedulers.io())
                .flatMap { banners ->
                    return@flatMap bannerDbRepository
                        .clearAndUpsertBanners(banners)
                        .toSingleDefault(banners)
                }
                // A failed request gives an empty list and leaves the stored banners as they are.
                .onErrorReturnItem(emptyList())
        }
    }
}
