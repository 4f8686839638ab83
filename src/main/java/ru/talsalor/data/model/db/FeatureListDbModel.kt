/*
 * Room row and Moshi JSON shape for one offer's feature toggle list; offerId is stored in the
 * column named id.
 */
package ru.talsalor.data.model.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

import ru.talsalor.data.model.domain.FeatureModel

@Entity(tableName = "feature_toggle_list")
@JsonClass(generateAdapter = true)
data class FeatureListDbModel(@PrimaryKey @ColumnInfo(name = "id") val offerId: Int, val featureToggleList: List<FeatureModel>)
