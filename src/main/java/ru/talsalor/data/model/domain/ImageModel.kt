/*
 * Image reference with a url, pixel size and mime type that can cross a Parcel. writeToParcel and
 * createFromParcel must keep the same order: url, width, height, mime.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable

data class ImageModel(
    val url: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val mime: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(mime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageModel> {
        /**
         * The !! throws if the parcel holds a null string where url or mime is expected.
         */
        override fun createFromParcel(parcel: Parcel): ImageModel {
            return ImageModel(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ImageModel?> {
            return arrayOfNulls(size)
        }
    }
}
