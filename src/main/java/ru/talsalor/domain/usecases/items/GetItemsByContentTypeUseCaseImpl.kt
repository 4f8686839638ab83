/*
 * Declares a use case that maps a page size, an offset and a ContentType to an Observable of
 * ItemGroupModel. It holds the item database and network repositories, the badge use case and a
 * network state receiver. execute picks its result with a when over the content type. Two private
 * helpers take the same paging parameters and return Single lists of ItemViewModel.
 */
package ru.talsalor.domain.usecases.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.presentation.ItemGroupModel
import ru.talsalor.data.model.presentation.ItemViewModel
import ru.talsalor.domain.common.ContentType
import ru.talsalor.domain.common.ContentType.*
import ru.talsalor.domain.repository.interfaces.local.ItemDbRepository
import ru.talsalor.domain.repository.net.ItemNetRepository
import ru.talsalor.domain.usecases.badges.interfaces.GetBadgeUseCase
import ru.talsalor.domain.usecases.items.interfaces.GetItemsByContentTypeUseCase
import ru.talsalor.environment.receivers.NetworkStateReceiver

/**
 * The dependencies match those of the collection use case, plus the network state receiver that
 * execute queries first.
 */
class GetItemsByContentTypeUseCaseImpl(
        private val itemDbRepository: ItemDbRepository,
        private val itemNetRepository: ItemNetRepository,
        private val getBadgeUseCase: GetBadgeUseCase,
        private val networkStateReceiver: NetworkStateReceiver
) : GetItemsByContentTypeUseCase {

    /**
     * The when has a branch for each listed ContentType value and an else branch for any other
     * value.
     */
    override fun execute(limit: Int, offset: Int, contentType: ContentType): Observable<ItemGroupModel> {
        networkStateReceiver.isInternetAvailable()
        return when (contentType) {
            UNKNOWN -> TODO()
            BESTSELLERS_BOOKS -> TODO()
            MOST_READABLE_BOOKS -> TODO()
            NEW_BOOKS -> TODO()
            RECOMMENDATIONS -> TODO()
            ALL_DOCUMENTS -> TODO()
            ALL_AUDIOS -> TODO()
            ALL_VIDEOS -> TODO()
            ALL_COURSES -> TODO()
            ITEMS_BY_CATEGORY -> TODO()
            ITEMS_BY_COLLECTION -> TODO()
            COLLECTIONS -> TODO()
            BANNERS -> TODO()
            WISHLIST -> TODO()
            MY_BOOKS_AND_HYBRIDS -> TODO()
            MY_AUDIOS -> TODO()
            MY_VIDEOS -> TODO()
            MY_DOCUMENTS -> TODO()
            MY_COURSES -> TODO()
            ARCHIVE -> TODO()
            LAST_CONSUMED_ITEMS -> TODO()
            SEARCH -> TODO()
            SEARCHED_ITEMS_IN_DB -> TODO()
            SEARCHED_ITEMS_IN_DB_WITHOUT_ARCHIVE -> TODO()
            SEARCHED_BOOKS_IN_NET -> TODO()
            SEARCHED_AUDIOS_IN_NET -> TODO()
            SEARCHED_VIDEOS_IN_NET -> TODO()
            SEARCHED_DOCUMENTS_IN_NET -> TODO()
            SEARCHED_COURSES_IN_NET -> TODO()
            else -> TODO()
        }
    }

    /**
     * Takes the same paging and content type arguments as execute, for reads from the database
     * repository.
     */
    private fun loadItemsByContentTypeFromDb(limit: Int, offset: Int, contentType: ContentType): Single<List<ItemViewModel>> {
        TODO()
    }

    /**
     * Takes the same arguments as its database counterpart, for reads from the network repository.
     */
    private fun loadItemsByContentTypeFromNet(limit: Int, offset: Int, contentType: ContentType): Single<List<ItemViewModel>> {
        TODO()
    }
}
