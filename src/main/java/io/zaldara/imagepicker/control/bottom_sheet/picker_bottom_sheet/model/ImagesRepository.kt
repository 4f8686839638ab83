/*
 * Queries the MediaStore for images, newest first by date taken, and turns each row into a file
 * path. The paths are published as lists through a BehaviorSubject. loadImages fills allImages and
 * a working list together, sends a snapshot when the working list reaches 100 entries and sends a
 * full copy at the end. getDataColumn runs a second query per image to read its DATA column.
 */
package io.zaldara.imagepicker.control.bottom_sheet.picker_bottom_sheet.model

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class ImagesRepository {
    private val allImages = ArrayList<ImageEntity>()
    private val imagesObservable = BehaviorSubject.create<ArrayList<ImageEntity>>()
    /**
     * protection is the projection for the main query: the id to build each image URI, plus the
     * date used for sorting.
     */
    private val protection: Array<String> = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.DATE_TAKEN
    )

    /**
     * Runs every query on the calling thread; if the resolver returns a null cursor, nothing is
     * emitted and allImages stays empty.
     */
    fun loadImages(context: Context) {
        allImages.clear()
        val projection = protection

        val cursor = context
            .contentResolver
            .query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC"
            )

        val list = ArrayList<ImageEntity>()

        cursor?.let {
            if (it.moveToFirst()) {
                do {
                    val id = it.getLong(it.getColumnIndex(MediaStore.Images.Media._ID))

                    val uri: Uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )

                    // Rows whose path comes back null are skipped and count toward neither list.
                    val path = getDataColumn(context, uri)

                    if (path != null) {
                        val imageEntity = ImageEntity(
                            path = path
                        )

                        allImages.add(imageEntity)

                        list.add(imageEntity)

                        // The list is never cleared inside the loop, so this fires once, on the
                        // 100th path found, giving subscribers an early partial batch; the copy
                        // keeps that emitted value from growing.
                        if (list.size == 100) {
                            imagesObservable.onNext(ArrayList(list))
                        }
                    }

                } while (it.moveToNext())
            }

            it.close()
            list.clear()
            // This emits a copy, so the next loadImages clearing allImages does not empty lists
            // that subscribers already hold.
            imagesObservable.onNext(ArrayList(allImages))
        }
    }

    /**
     * Returns the DATA value of the first row at uri, or null when there is no row. The cursor is
     * closed on each path, and any query error is rethrown after closing.
     */
    private fun getDataColumn(context: Context, uri: Uri): String? {
        var cursor: Cursor? = null
        val column = MediaStore.Images.Media.DATA

        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver
                .query(uri, projection, null, null, null)

            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex: Int = cursor.getColumnIndexOrThrow(column)
                val id = cursor.getString(columnIndex)

                cursor.close()
                return id
            }
        } catch (e: Throwable) {
            cursor?.close()
            throw e
        }

        cursor?.close()

        return null
    }

    /**
     * Returns the live internal list, not a copy, so it changes during the next loadImages.
     */
    fun getAllImagesPath(): ArrayList<ImageEntity> {
        return allImages
    }

    fun getAddImagesObservable(): Observable<ArrayList<ImageEntity>> {
        return imagesObservable
    }
}
