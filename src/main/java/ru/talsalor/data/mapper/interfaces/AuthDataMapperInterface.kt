/*
 * Builds one result from the auth input, offer id, both tokens and service name; the avatar URL
 * defaults to empty.
 */
package ru.talsalor.data.mapper.interfaces

interface AuthDataMapperInterface<T1, T2> {
    fun map(
        input: T1,
        offerId: Int,
        token: String,
        refreshToken: String,
        serviceName: String,
        facebookAvatarUrl: String? = ""
    ): T2
}
