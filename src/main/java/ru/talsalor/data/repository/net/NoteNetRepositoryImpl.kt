/*
 * Fetches, adds and deletes notes through the API. It turns server responses into NoteModel
 * through NotesResponseMapper, which is given a Moshi instance with KotlinJsonAdapterFactory that
 * each call builds for itself. The two reads and the add run on the io scheduler, while delete
 * sets no scheduler. Errors are passed to DebugUtil.printStackTrace and still reach the
 * subscriber.
 */
package ru.talsalor.data.repository.net

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import ru.talsalor.data.mapper.NotesResponseMapper
import ru.talsalor.data.model.domain.NoteModel
import ru.talsalor.domain.repository.interfaces.net.NoteNetRepository
import ru.talsalor.environment.net.api.TalsalorApiInterface
import ru.talsalor.other.util.DebugUtil

class NoteNetRepositoryImpl(
    private val talsalorApi: TalsalorApiInterface
) : NoteNetRepository {

    override fun deleteNote(
        bookmarkId: Int
    ): Completable {
        // The Completable carries no value; it only signals whether the server accepted the delete
        // of this id.
        return talsalorApi.deleteNote(
            id = bookmarkId
        )
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
    }

    override fun getNotesForUser(): Single<List<NoteModel>> {
        // This instance is captured by the map lambda below and handed to the mapper for each
        // response item.
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        return talsalorApi.getNotesForUser()
            .subscribeOn(Schedulers.io())
            .doOnError {
                // This sits before the mapping step, so an exception thrown while mapping an item
                // is not logged here, though it still fails the Single.
                DebugUtil.printStackTrace(it, object {})
            }
            .map { list ->
                list.map { itemResponse ->
                    val noteModel = NotesResponseMapper.mapFromNetModel(moshi, itemResponse)
                    // The output has one NoteModel per response item in the same order, and an
                    // empty response gives an empty list.
                    noteModel
                }
            }
    }

    override fun getNotesForItem(itemId: Int): Single<List<NoteModel>> {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        // The item id is sent to the book-notes endpoint and handled the same way as in
        // getNotesForUser.
        return talsalorApi.getNotesForBook(itemId)
            .subscribeOn(Schedulers.io())
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
            .map { list ->
                list.map { itemResponse ->
                    val noteModel = NotesResponseMapper.mapFromNetModel(moshi, itemResponse)
                    noteModel
                }
            }
    }

    override fun addNote(noteModel: NoteModel): Single<Int> {
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        // Position and style are serialized into separate JSON strings before the request and sent
        // as their own parameters.
        val positionJsonString = NotesResponseMapper.mapToNetModelPosition(moshi, noteModel)
        val styleJsonString = NotesResponseMapper.mapToNetModelStyle(moshi, noteModel)
        return talsalorApi.addNote(
            noteModel.itemId,
            noteModel.text,
            positionJsonString,
            styleJsonString,
            // The note's title, which the server answers back under "name".
            noteModel.name
        )
            .subscribeOn(Schedulers.io())
            .doOnError {
                DebugUtil.printStackTrace(it, object {})
            }
            .map {
                // The new id is read from the first element of the response list, so [id=42, …]
                // gives 42 and an empty list gives -1.
                it.firstOrNull()?.id ?: -1
            }
    }
}
