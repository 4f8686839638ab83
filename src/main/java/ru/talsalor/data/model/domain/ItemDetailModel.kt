/*
 * Bundles an optional item view model with its category and progress lists, and writes them to a
 * Parcel by hand. The layout is a flag, then the item if present, then each list as a count
 * followed by its elements. createFromParcel reads the values back in exactly that order.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import ru.talsalor.data.model.presentation.CategoryModel
import ru.talsalor.data.model.presentation.ItemViewModel

data class ItemDetailModel(
    val itemModel: ItemViewModel?,
    val itemCategories: List<CategoryModel>,
    val itemProgress: List<ItemProgressModel>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag lets the reader tell a missing item from a present one: 1 means an
        // ItemViewModel follows, 0 means nothing does.
        itemModel?.let {
            parcel.writeInt(1)
            itemModel.writeToParcel(parcel, flags)
        }?: parcel.writeInt(0)

        // The count goes before the elements so the reader knows how many to rebuild. For example,
        // two categories write 2 and then two entries, and an empty list writes only 0.
        itemCategories.size.let { parcel.writeInt(it) }
        itemCategories.forEach { it.writeToParcel(parcel, flags) }
        itemProgress.size.let { parcel.writeInt(it) }
        itemProgress.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemDetailModel> {
        override fun createFromParcel(parcel: Parcel): ItemDetailModel {
            return ItemDetailModel(
                parcel.readInt().run {
                    if(this == 0) null else ItemViewModel.CREATOR.createFromParcel(parcel)
                },
                mutableListOf<CategoryModel>().apply {
                    repeat(parcel.readInt()) { this.add(CategoryModel.CREATOR.createFromParcel(parcel)) }
                },
                mutableListOf<ItemProgressModel>().apply {
                    // Progress entries are rebuilt with the parcelize creator, while categories
                    // use CategoryModel.CREATOR. Each must read exactly what the element's own
                    // writeToParcel wrote, or every later value in the parcel shifts.
                    repeat(parcel.readInt()) { this.add(parcelableCreator<ItemProgressModel>().createFromParcel(parcel)) }
                }
            )
        }

        override fun newArray(size: Int): Array<ItemDetailModel?> {
            return arrayOfNulls(size)
        }
    }
}
