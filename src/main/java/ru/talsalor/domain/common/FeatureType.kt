/*
 * Maps numeric feature ids to feature flags, each with a string key and a fixed enabled value; a
 * null or unknown id gives UNKNOWN.
 */
package ru.talsalor.domain.common

enum class FeatureType private constructor(
    val featureId: Int,
    val featureKey: String,
    val enabled: Boolean,
) {

    CARROT_ENABLED(1, "zaldara", false),
    UNKNOWN(-1, "", false);

    companion object {
        fun getEnumFromFeatureId(featureId: Int?): FeatureType {
            return FeatureType.values().firstOrNull {
                it.featureId == featureId
            } ?: UNKNOWN
        }
    }
}
