package ru.talsalor.data.model.db

import com.squareup.moshi.JsonClass

import ru.talsalor.data.model.domain.FeatureModel

/**
 * Both fields are required when parsing JSON; see FeatureListDbModelJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class FeatureListDbModel(val offerId: Int, val featureToggleList: List<FeatureModel>)
