/*
 * Manages locally stored bookmarks: Single reads for the full list, one bookmark and the highest
 * id, an Observable for a book's bookmarks, and deletes either by local id or by a server id
 * looked up in synced_bookmarks.
 */
package ru.talsalor.environment.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import ru.talsalor.data.model.db.BookmarkDbModel

@Dao
interface BookmarkDao {
    @Transaction
    @Query("SELECT * FROM bookmark")
    fun getAllBookmarks(): Single<List<BookmarkDbModel>>

    /**
     * bookId is matched against book_id.
     */
    @Transaction
    @Query("SELECT * FROM bookmark WHERE book_id = :bookId")
    fun getBookmarksByItemId(bookId: Int): Observable<List<BookmarkDbModel>>

    @Transaction
    @Query("SELECT * FROM bookmark WHERE book_id = :itemId AND id = :bookmarkId")
    fun getBookmarkById(itemId: Int, bookmarkId: Int): Single<List<BookmarkDbModel>>

    /**
     * Yields a one-element list with the largest id, or an empty list when the table has no rows.
     */
    @Transaction
    @Query("SELECT id FROM bookmark ORDER BY id DESC LIMIT 1")
    fun getLastId(): Single<List<Int>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bookmarkModel: BookmarkDbModel) : Long

    @Update
    fun update(bookmarkModel: BookmarkDbModel) : Int

    /**
     * The subquery picks the bookmark id linked to serverId through synced_bookmarks.local_id;
     * when no bookmark is linked it yields NULL and nothing is deleted.
     */
    @Query("DELETE FROM bookmark WHERE id = (SELECT id FROM bookmark LEFT JOIN synced_bookmarks ON (bookmark.id=synced_bookmarks.local_id) WHERE synced_bookmarks.server_id=:serverId)")
    fun deleteByServerId(serverId: Int)

    @Query("DELETE FROM bookmark WHERE id = :id")
    fun deleteByLocalId(id: Int)

    @Transaction
    fun upsert(bookmarkModel: BookmarkDbModel) {
        if (insert(bookmarkModel) == -1L) {
            update(bookmarkModel)
        }
    }
}
