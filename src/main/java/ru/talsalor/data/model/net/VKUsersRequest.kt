/*
 * Builds a users.get call for the given user ids, asking for the sex and photo_max fields. An
 * access token is added only when one is given. parse turns the response array into a list of
 * users.
 */
package ru.talsalor.data.model.net

import com.vk.api.sdk.requests.VKRequest
import org.json.JSONObject

class VKUsersRequest(uids: IntArray = intArrayOf(), accessToken: String? = null) : VKRequest<List<VKUser>>("users.get") {

    init {
        // With no ids the user_ids parameter is left out entirely, and the request then relies on
        // how users.get behaves without it.
        if (uids.isNotEmpty()) {
            // For example, ids 1, 2 and 3 become "1,2,3".
            addParam("user_ids", uids.joinToString(","))
        }

        addParam("fields", "sex, photo_max")

        accessToken?.let { addParam("access_token", accessToken) }
    }

    override fun parse(r: JSONObject): List<VKUser> {
        val arr = r.getJSONArray("response")
        val list = mutableListOf<VKUser>()

        val length = arr.length()
        // An empty array returns an empty list, and each element is parsed in array order.
        if (length > 0) {
            (0 until length).mapTo(list) { VKUser.parse(arr.getJSONObject(it)) }
        }

        return list
    }
}
