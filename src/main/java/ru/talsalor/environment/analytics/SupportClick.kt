package ru.talsalor.environment.analytics

/**
 * Screen codes for support clicks, in the same order as the SUPPORT_ events in AppEvents.
 */
enum class SupportClick(val value: Int) {
    FROM_AUTHORIZATION(0),
    FROM_REGISTRATION(1),
    FROM_PASSWORD_RECOVERY(2),
    FROM_PROFILE(3),
    FROM_VOTE(4)
}
