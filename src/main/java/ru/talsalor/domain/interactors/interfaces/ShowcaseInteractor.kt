/*
 * Declares loading the showcase as a stream of group models, a synchronous banner flag, and
 * lookups by id that return either a list of models or a type string.
 */
package ru.talsalor.domain.interactors.interfaces

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

import ru.talsalor.data.model.domain.ItemModel
import ru.talsalor.data.model.presentation.AbstractGroupModel

interface ShowcaseInteractor {

	fun isBannersEnabled(): Boolean

	fun loadShowcase(): Observable<AbstractGroupModel>

	fun getItemById(id: Int): Single<List<ItemModel>>

	fun getItemType(itemId: Int): Single<String>
}
