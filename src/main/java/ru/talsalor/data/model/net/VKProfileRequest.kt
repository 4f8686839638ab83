/*
 * Builds an account.getProfileInfo call that asks for the sex, photo_max and email fields. An
 * access token is added only when one is given.
 */
package ru.talsalor.data.model.net

import com.vk.api.sdk.requests.VKRequest
import org.json.JSONObject

class VKProfileRequest(accessToken: String? = null) : VKRequest<List<VKUser>>("account.getProfileInfo") {

    init {
        addParam("fields", "sex, photo_max, email")
        accessToken?.let { addParam("access_token", accessToken) }
    }

    /**
     * The response holds one object, not an array, so it is wrapped in a one-element list to fit
     * the VKRequest result type.
     */
    override fun parse(r: JSONObject): List<VKUser> {
        val list: MutableList<VKUser> = ArrayList<VKUser>()
        val response = r.getJSONObject("response")
        list.add(VKUser.parse(response))
        return list
    }
}
