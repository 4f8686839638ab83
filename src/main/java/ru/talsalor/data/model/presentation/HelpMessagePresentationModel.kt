/*
 * Carries one message's text, icon URL or drawable id, sender and action, and writes all six
 * fields to an Android Parcel that CREATOR reads back in the same order to rebuild an equal
 * instance.
 */
package ru.talsalor.data.model.presentation

import android.os.Parcel
import android.os.Parcelable

data class HelpMessagePresentationModel(
        val id: Int = 0,
        val text: String = "",
        val iconUrl: String = "",
        val drawableId: Int = -1,
        val sender: Sender = Sender.CLIENT,
        val action: Action = Action.NO_ACTION
) : Parcelable {

    /**
     * Field order here is the format: createFromParcel reads int, string, string, int, string,
     * string in this sequence, so reordering either side shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(text)
        parcel.writeString(iconUrl)
        parcel.writeInt(drawableId)
        // Enums are stored by constant name and restored with valueOf, so their numeric id values
        // play no part in parceling.
        parcel.writeString(sender.name)
        parcel.writeString(action.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    enum class Sender(val id: Int) {
        CLIENT(10), SERVER(11)
    }

    enum class Action(val id: Int) {
        NO_ACTION(20), OPEN_SUPPORT(21)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HelpMessagePresentationModel> = object : Parcelable.Creator<HelpMessagePresentationModel> {
            override fun createFromParcel(parcel: Parcel): HelpMessagePresentationModel {
                // The !! holds because every string was written from a non-null property.
                return HelpMessagePresentationModel(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        Sender.valueOf(parcel.readString()!!),
                        Action.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<HelpMessagePresentationModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
