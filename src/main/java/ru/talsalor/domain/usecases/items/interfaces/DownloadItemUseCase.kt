/*
 * Declares downloading an item by id as a Flowable of Int, Float and String triples.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Flowable

interface DownloadItemUseCase {

    fun downloadItem(itemId: Int): Flowable<Triple<Int, Float, String>>

}
