/*
 * Wraps the bookmark endpoints of the API. Each call is subscribed on the io scheduler and logs
 * errors before passing them on. Network bookmarks are mapped to BookmarkModel through
 * BookmarksResponseMapper. Adding a bookmark first serializes its position with Moshi, then
 * returns the id from the server's reply.
 */
package ru.talsalor.data.repository.net

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ru.talsalor.data.mapper.BookmarksResponseMapper
import ru.talsalor.data.model.domain.BookmarkModel
import ru.talsalor.domain.repository.interfaces.net.BookmarkNetRepository
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

class BookmarkNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface
) : BookmarkNetRepository {

    override fun deleteBookmark(bookmarkId: Int): Completable {
        return talsalorApi.deleteBookmark(id = bookmarkId)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
    }

    override fun getBookmarks(): Single<List<BookmarkModel>> {
        return talsalorApi.getBookmarksForUser()
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { position -> position.map { BookmarksResponseMapper.mapFromNetModel(it) } }
    }

    override fun getBookmarksForItem(itemId: Int): Single<List<BookmarkModel>> {
        return talsalorApi.getBookmarksForBook(itemId)
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map { position -> position.map { BookmarksResponseMapper.mapFromNetModel(it) } }
    }

    override fun addBookmark(bookmarkModel: BookmarkModel): Single<Int> {
        // A new Moshi with the Kotlin reflection adapter is built on every call. The mapper uses
        // it to turn the model's position into the value sent as the third request argument.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val position = BookmarksResponseMapper.mapToNetModelPosition(moshi, bookmarkModel)
        return talsalorApi.addBookmark(
            bookmarkModel.itemId,
            bookmarkModel.chapterName,
            position
        )
            .subscribeOn(Schedulers.io())
            .doOnError { DebugUtil.printStackTrace(it, object {}) }
            .map {
                // The result is -1 when the response list is empty, so callers must read -1 as no
                // id. Only the first returned bookmark counts: a reply with ids 7 and 9 yields 7.
                var result = -1
                it.firstOrNull()?.also { bookmark ->
                    result = bookmark.id
                }
                result
            }
    }
}
