/*
 * Loads the spine list for one item from the API on the io scheduler and converts each net model
 * with SpineMapperWithOffer, keeping the server's order and count.
 */
package ru.talsalor.data.repository.net

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.SpineMapperWithOffer
import ru.talsalor.data.model.domain.SpineItem
import ru.talsalor.domain.repository.interfaces.net.SpineNetRepository
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

class SpineNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface
) : SpineNetRepository {

    override fun getSpine(itemId: Int): Single<List<SpineItem>> {
        return talsalorApi.getSpine(itemId)
            .subscribeOn(Schedulers.io())
            .doOnError {
                // The failure is only logged and then passed on, so subscribers still get the
                // error and no mapping runs.
                DebugUtil.printStackTrace(it, object {})
            }
            .map { spineNetModelList ->
                spineNetModelList.map { spineNetModel ->
                    SpineMapperWithOffer.map(spineNetModel)
                }
            }
    }
}
