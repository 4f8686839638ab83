/*
 * Declares local banner storage: writes take database models or presentation models, reads emit
 * presentation models, and one call combines clearing with upserting in a single Completable.
 */
package ru.talsalor.domain.repository.interfaces.local

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import ru.talsalor.data.model.db.BannerDbModel
import ru.talsalor.data.model.presentation.BannerModel

interface BannerDbRepository {

    fun upsertBanners(bannerDbModels: List<BannerDbModel>): Completable

    fun clearBanners(): Completable

    fun getBanners(): Observable<List<BannerModel>>

    fun clearAndUpsertBanners(bannerModels: List<BannerModel>): Completable
}
