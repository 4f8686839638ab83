package ru.talsalor.environment.net.api

/**
 * Filled in after construction; while talsalorApi is null, TalsalorAuthenticator returns null and no
 * retry is made.
 */
data class TalsalorApiHolder(
    var talsalorApi: TalsalorApiInterface? = null
)
