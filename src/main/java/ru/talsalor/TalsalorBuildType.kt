package ru.talsalor

/**
 * Product line the app is built for; [BuildConfig.TALSALOR_BUILD_TYPE] holds the one of this build.
 */
enum class TalsalorBuildType {
    RETAIL,
    SAC,
    SINGLE_CORPORATE
}
