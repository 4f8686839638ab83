package io.jaldafen.android.core.util

import org.json.JSONObject

object JsonUtil {
    /**
     * The params as a JSON object literal, e.g. {"status":"loaded"}.
     */
    @JvmStatic
    fun createJsonParams(params: HashMap<String, String>): String = JSONObject(params as Map<*, *>).toString()
}
