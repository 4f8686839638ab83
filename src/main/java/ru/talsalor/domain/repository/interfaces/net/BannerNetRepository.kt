/*
 * Declares a network fetch of banners as presentation models in a Single.
 */
package ru.talsalor.domain.repository.interfaces.net

import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.presentation.BannerModel

interface BannerNetRepository {

    fun getBanners(): Single<List<BannerModel>>
}
