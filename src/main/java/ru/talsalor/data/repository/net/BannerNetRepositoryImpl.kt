/*
 * Fetches banners from the API on the io scheduler, logs any error and still passes it to the
 * subscriber, maps each network item through BannerMapper, and returns the banners ordered by
 * weight, highest first.
 */
package ru.talsalor.data.repository.net

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.BannerMapper
import ru.talsalor.data.model.presentation.BannerModel
import ru.talsalor.domain.repository.interfaces.net.BannerNetRepository
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

class BannerNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface
) : BannerNetRepository {

    override fun getBanners(): Single<List<BannerModel>> {
        return talsalorApi.getBanners()
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { responseList ->
                responseList.map {
                    // The sort is stable, so banners with equal weight keep the order the server
                    // sent them in.
                    BannerMapper.mapFromNetModel(it)
                }.sortedByDescending { banner ->
                    banner.weight
                }
            }
    }
}
