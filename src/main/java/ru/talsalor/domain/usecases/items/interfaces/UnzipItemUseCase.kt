/*
 * Declares unzipping an item by id, returning the same Int, Float and String triple Flowable as
 * the download contract.
 */
package ru.talsalor.domain.usecases.items.interfaces

import io.reactivex.rxjava3.core.Flowable

interface UnzipItemUseCase {

    fun execute(itemId: Int): Flowable<Triple<Int, Float, String>>
}
