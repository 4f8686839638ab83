/*
 * Holds an offer's id, title, icon URL, confirmation flag and prefix, and flattens them into an
 * Android Parcel that CREATOR reads back in the same order.
 */
package ru.talsalor.data.model.presentation

import android.os.Parcel
import android.os.Parcelable

data class OfferPresentationModel(
        val id: Int = 0,
        val title: String = "",
        val iconUrl: String = "",
        val needRegistrationConfirmation: Boolean = true,
        val offerPrefix: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(iconUrl)
        // The flag is stored as an int, 1 for true and 0 for false; createFromParcel restores it
        // with != 0, so any nonzero value reads as true.
        parcel.writeInt(if (needRegistrationConfirmation) 1 else 0)
        parcel.writeString(offerPrefix)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OfferPresentationModel> = object : Parcelable.Creator<OfferPresentationModel> {
            override fun createFromParcel(parcel: Parcel): OfferPresentationModel {
                // Reads must follow writeToParcel's order; the !! on each string relies on all
                // three properties being non-null Strings.
                return OfferPresentationModel(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<OfferPresentationModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
