/*
 * Holds an offer id and its list of feature toggles, read from JSON through a Moshi adapter and
 * passed between Android components as a Parcel. In the parcel, offerId comes first, then the list
 * size, then each model in its own parcel form. createFromParcel must read these back in the same
 * order.
 */
package ru.talsalor.data.model.domain

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import ru.talsalor.domain.common.FeatureType

@JsonClass(generateAdapter = true)
data class FeatureToggleList(
    val offerId: Int = -1,
    val toggleList: List<FeatureModel> = DEFAULT_FEATURE_TOGGLE_LIST
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(offerId)
            writeInt(toggleList.size)
            // Each FeatureModel writes its own fields, and reading depends on FeatureModel.CREATOR
            // consuming exactly what was written here.
            toggleList.forEach { it.writeToParcel(this, flags) }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeatureToggleList> =
            object : Parcelable.Creator<FeatureToggleList> {
                override fun createFromParcel(parcel: Parcel): FeatureToggleList {
                    val id = parcel.readInt()
                    val size = parcel.readInt()

                    val list = mutableListOf<FeatureModel>()

                    // An empty list was written with size 0, so no models are read.
                    repeat(size) { list.add(FeatureModel.CREATOR.createFromParcel(parcel)) }

                    return FeatureToggleList(id, list)
                }

                override fun newArray(size: Int): Array<FeatureToggleList?> {
                    return arrayOfNulls(size)
                }

            }

        /**
         * This is the default toggleList, used when none is given. It holds a single entry copied
         * from FeatureType.CARROT_ENABLED.
         */
        val DEFAULT_FEATURE_TOGGLE_LIST = listOf(
            FeatureModel(
                featureId = FeatureType.CARROT_ENABLED.featureId,
                featureKey = FeatureType.CARROT_ENABLED.featureKey,
                enabled = FeatureType.CARROT_ENABLED.enabled,
            )
        )
    }
}
