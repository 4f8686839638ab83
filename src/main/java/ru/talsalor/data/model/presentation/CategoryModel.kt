/*
 * Holds a category with its nested child categories and images, and makes it Parcelable by hand.
 * writeToParcel writes the fields in a fixed order, writing each list as its size followed by its
 * elements. createFromParcel reads them back in that same order, recursing into children. The two
 * methods must change together, or every later read is misaligned.
 */
package ru.talsalor.data.model.presentation

import android.os.Parcel
import android.os.Parcelable
import ru.talsalor.data.model.domain.ImageModel

data class CategoryModel(
    val id: Int = 0,
    val name: String = "",
    val color: String = "",
    val weight: Int = 0,
    val type: List<String> = mutableListOf(),
    var children: List<CategoryModel> = mutableListOf(),
    var parent: Int = -1,
    val isCompilation: Boolean = false,
    val count: Int = 0,
    val images: List<ImageModel> = listOf()
) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeInt(weight)
        parcel.writeStringList(type)
        // Children are written depth-first: a category with two children, the first having one
        // child, writes its fields, 2, child one's fields, 1, the grandchild, then child two.
        parcel.writeInt(children.size)
        for (e in children) {
            e.writeToParcel(parcel, flags)
        }
        parcel.writeInt(parent)
        parcel.writeInt(if (isCompilation) 1 else 0)
        parcel.writeInt(count)
        parcel.writeInt(images.size)
        for (e in images) {
            e.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<CategoryModel> {
        override fun createFromParcel(parcel: Parcel): CategoryModel {
            val id = parcel.readInt()
            val name = parcel.readString()
            val color = parcel.readString()
            val weight = parcel.readInt()
            val type = parcel.createStringArrayList()
            val childrenSize = parcel.readInt()
            val childList: MutableList<CategoryModel> = mutableListOf()
            for (i in 0 until childrenSize) {
                // Each call consumes a child's whole subtree before the next child starts.
                childList.add(CREATOR.createFromParcel(parcel))
            }
            val parent = parcel.readInt()
            // The flag travels as an int, and any nonzero value reads back as true.
            val isCompilation = parcel.readInt() != 0
            val count = parcel.readInt()
            val imagesSize = parcel.readInt()
            val imageList: MutableList<ImageModel> = mutableListOf()
            for (i in 0 until imagesSize) {
                imageList.add(ImageModel.CREATOR.createFromParcel(parcel))
            }
            // The !! assertions throw if the parcel holds null at those positions.
            return CategoryModel(
                id,
                name!!,
                color!!,
                weight,
                type!!,
                childList,
                parent,
                isCompilation,
                count,
                imageList
            )
        }

        override fun newArray(size: Int): Array<CategoryModel?> {
            return arrayOfNulls(size)
        }
    }
}
