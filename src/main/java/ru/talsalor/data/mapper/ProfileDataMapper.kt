/*
 * Builds an AccountUser from a profile response together with session values the caller supplies.
 */
package ru.talsalor.data.mapper

import ru.talsalor.data.mapper.interfaces.AuthDataMapperInterface
import ru.talsalor.data.model.domain.AccountUser
import ru.talsalor.data.model.net.ProfileDataResponse

object ProfileDataMapper : AuthDataMapperInterface<ProfileDataResponse, AccountUser> {

    /**
     * The offer id is the first element of input.offer_id, or -1 when that list is empty. Unknown
     * service names get auth code 0, and refreshToken is passed last.
     */
    override fun map(
        input: ProfileDataResponse,
        offerId: Int,
        token: String,
        refreshToken: String,
        serviceName: String,
        facebookAvatarUrl: String?
    ) = AccountUser(
            input.id,
            input.email,
            input.offer_id.firstOrNull() ?: -1,
            token,
            if (serviceName == "facebook" && facebookAvatarUrl != null) {
                // Used only for "facebook" with a non-null URL; "google" with a URL still takes
                // input.avatar.
                facebookAvatarUrl
            } else {
                input.avatar
            },
            input.name,
            // numeric code of the auth method
            when (serviceName) {
                "deeplink" -> 6
                "google" -> 4
                "facebook" -> 1
                "vk" -> 3
                "oauth" -> 5
                else -> 0
            },
            refreshToken
        )
}
