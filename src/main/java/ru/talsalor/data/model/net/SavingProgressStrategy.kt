/*
 * An abstract way to save an item's progress, with the result reported as an RxJava Completable.
 */
package ru.talsalor.data.model.net

import io.reactivex.rxjava3.core.Completable
import ru.talsalor.data.model.domain.ItemProgressModel

abstract class SavingProgressStrategy {
    abstract fun saveProgress(itemProgress: ItemProgressModel): Completable
}
