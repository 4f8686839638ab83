/*
 * Holds a navigation entry with its title, chapter path, play order and selection flag, plus an
 * optional link to its parent. Parceling walks upward: each item writes its own fields, then a 0/1
 * marker, followed by its parent's full data. createFromParcel reads in the same order and
 * recurses to rebuild the whole chain.
 */
package ru.talsalor.component.reader.engine.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Элемент навигации.
 *
 * @param id        идентификатор
 * @param playOrder порядок воспроизведения
 * @param title     название
 * @param filePath  путь к главе
 * @param isSelected признак активной главы
 * @param parent    родитель
 */
data class NavigationItem(
    var id: String? = null,
    var playOrder: Int = 0,
    var title: String? = null,
    var filePath: String? = null,
    var isSelected: Boolean = false,
    var parent: NavigationItem? = null,
): Parcelable {

    /**
     * Признак того, что элемент является корневым.
     */
    @Suppress("MemberVisibilityCanPrivate")
    val isTopLevel: Boolean
        get() = parent == null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(id)
            writeInt(playOrder)
            writeString(title)
            writeString(filePath)
            // The Boolean is stored as 1 or 0 and read back as true for any non-zero value.
            writeInt(if(isSelected)1 else 0)

            // A local copy allows the mutable property to be smart-cast to non-null.
            val parent = parent
            // For a child of a top-level root, the output is the child's fields, 1, the root's
            // fields, then 0, which ends the chain.
            if(parent != null) {
                writeInt(1)
                parent.writeToParcel(out, flags)
            } else {
                writeInt(0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<NavigationItem> {
        override fun createFromParcel(parcel: Parcel): NavigationItem {
            // Arguments are evaluated left to right, which matches the write order. The marker
            // read decides whether a recursive read for the parent follows.
            return NavigationItem(parcel.readString(), parcel.readInt(), parcel.readString(), parcel.readString(),
                    parcel.readInt() != 0, if(parcel.readInt() == 0) null else createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<NavigationItem?> {
            return arrayOfNulls(size)
        }
    }
}
