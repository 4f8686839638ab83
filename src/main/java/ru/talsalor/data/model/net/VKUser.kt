/*
 * Holds a VK user profile. It is filled from a VK JSON object by parse and can be passed through
 * Android Parcels. writeToParcel and CREATOR must read and write the same fields in the same order
 * and with the same types, or restored objects will get shifted values.
 */
package ru.talsalor.data.model.net

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * VK user
 */
data class VKUser(
        var id: Int = 0,
        var firstName: String = "",
        var lastName: String = "",
        var photo: String = "",
        var deactivated: Boolean = false,
        var photo_max: String = "",
        var sex: Int = 0,
        var email: String = ""
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order defines the parcel layout that createFromParcel reads back field by field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(photo)
        // Parcel has no boolean write here, so the flag is stored as 1 or 0 and read back as "not
        // equal to 0".
        dest.writeInt((if (deactivated) 1 else 0))
        dest.writeString(photo_max)
        dest.writeInt(sex)
        dest.writeString(email)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VKUser> = object : Parcelable.Creator<VKUser> {
            // Each string is written from a non-null property, so the non-null assertions hold for
            // parcels written by writeToParcel.
            override fun createFromParcel(source: Parcel): VKUser = VKUser(
                    source.readInt(),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readString()!!,
                    source.readInt(),
                    source.readString()!!
            )
            override fun newArray(size: Int): Array<VKUser?> = arrayOfNulls(size)
        }

        /**
         * Missing keys fall back to 0, an empty string or false, so a sparse JSON object still
         * yields a user. Note that photo is read from the photo_200 key.
         */
        fun parse(json: JSONObject): VKUser {
            val id = json.optInt("id", 0)
            val firstName = json.optString("first_name", "")
            val lastName = json.optString("last_name", "")
            val photo = json.optString("photo_200", "")
            val deactivated = json.optBoolean("deactivated", false)
            val photoMax = json.optString("photo_max", "")
            val sex = json.optInt("sex", 0)
            val email = json.optString("email", "")
            return VKUser(id, firstName, lastName, photo, deactivated, photoMax, sex, email)
        }
    }
}
