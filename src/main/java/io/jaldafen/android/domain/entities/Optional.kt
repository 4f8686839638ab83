package io.jaldafen.android.domain.entities

/**
 * A value that may be absent, for Rx streams that cannot carry null.
 */
class Optional<out T>(val value: T?)
