/*
 * Holds a signed-in account's identity, tokens and sign-in method, and converts it to and from a
 * JSON string keyed by the FIELD_ constants. serialize and deSerialize must use the same keys.
 * JSONObject.put drops a null field, so that field reads back as 0 or an empty string rather than
 * as the constructor default. Equality and hashing cover all eight fields, so a user read back
 * equals the one written only if none of its fields was null. Extension functions choose the token
 * used for refreshing and map an auth type code to a label.
 */
package ru.talsalor.data.model.domain

import android.content.Context
import ru.talsalor.TalsalorApp
import java.io.File
import java.io.Serializable
import org.json.JSONObject

class AccountUser(
    var userId: Int? = -1,
    var email: String? = "",
    var offerId: Int? = -1,
    var token: String? = "",
    var iconUrl: String = " ",
    var name: String? = "",
    var authType: Int? = 0,
    var refreshToken : String? = ""
) : Serializable {

    companion object {
        const val FIELD_USER_ID = "FIELD_USER_ID"
        const val FIELD_OFFER = "FIELD_OFFER"
        const val FIELD_EMAIL = "FIELD_EMAIL"
        const val FIELD_TOKEN = "FIELD_TOKEN"
        const val FIELD_ICON_URL = "ICON_URL"
        const val FIELD_NAME = "FIELD_NAME"
        const val FIELD_AUTH_TYPE = "FIELD_AUTH_TYPE"
        const val FIELD_REFRESH_TOKEN = "FIELD_REFRESH_TOKEN"
        const val AUTH_TYPE_UNKNOWN = -1
        const val AUTH_TYPE_REGISTRATION = 0
        const val AUTH_TYPE_FACEBOOK = 1
        const val AUTH_TYPE_EXTERNAL = 2
        const val AUTH_TYPE_VK = 3
        const val AUTH_TYPE_GOOGLE = 4
        const val AUTH_TYPE_OAUTH = 5
        const val AUTH_TYPE_DEEPLINK = 6

        /**
         * Missing int keys give 0 and missing string keys give an empty string, so JSON without
         * FIELD_USER_ID yields userId 0 rather than the default -1. Malformed JSON makes the
         * JSONObject constructor throw JSONException.
         */
        fun deSerialize(json: String): AccountUser {
            val jsonObject = JSONObject(json)
            return AccountUser(
                jsonObject.optInt(FIELD_USER_ID),
                jsonObject.optString(FIELD_EMAIL),
                jsonObject.optInt(FIELD_OFFER),
                jsonObject.optString(FIELD_TOKEN, ""),
                jsonObject.optString(FIELD_ICON_URL),
                jsonObject.optString(FIELD_NAME),
                jsonObject.optInt(FIELD_AUTH_TYPE),
                jsonObject.optString(FIELD_REFRESH_TOKEN, "")
            )
        }

        /**
         * When external storage is unavailable, externalCacheDir is null and File then treats
         * "usericon" as a relative path.
         */
        fun getUserIconFile(context: Context = TalsalorApp.getInstance()): File {
            return File(context.externalCacheDir, "usericon")
        }
    }

    fun serialize(): String {
        val json = JSONObject()
        with(json) {
            put(FIELD_USER_ID, userId)
            put(FIELD_OFFER, offerId)
            put(FIELD_EMAIL, email)
            put(FIELD_TOKEN, token)
            put(FIELD_ICON_URL, iconUrl)
            put(FIELD_AUTH_TYPE, authType)
            put(FIELD_NAME, name)
            put(FIELD_REFRESH_TOKEN, refreshToken)
        }
        return json.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AccountUser

        if (userId != other.userId) return false
        if (email != other.email) return false
        if (offerId != other.offerId) return false
        if (token != other.token) return false
        if (iconUrl != other.iconUrl) return false
        if (name != other.name) return false
        if (authType != other.authType) return false
        if (refreshToken != other.refreshToken) return false

        return true
    }

    /**
     * Combines the same eight fields that equals compares, so equal users always hash alike; null
     * numbers count as 0.
     */
    override fun hashCode(): Int {
        var result = email?.hashCode() ?: 0
        result = 31 * result + (userId ?: 0)
        result = 31 * result + (offerId ?: 0)
        result = 31 * result + (token?.hashCode() ?: 0)
        result = 31 * result + iconUrl.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (authType ?: 0)
        result = 31 * result + (refreshToken?.hashCode() ?: 0)
        return result
    }

}

/**
 * Falls back to token only when refreshToken is null; an empty refreshToken, which deSerialize
 * yields when the key is absent, is returned as is.
 */
fun AccountUser.getRefreshToken() : String? {
    return if(this.refreshToken == null) {
        this.token
    } else {
        this.refreshToken
    }
}

/**
 * Uses only the argument, not the receiver's authType; AUTH_TYPE_EXTERNAL (2) and any other
 * unlisted code map to "unknown".
 */
fun AccountUser.getStringForAuthType(authType : Int) : String {
    return when(authType) {
        AccountUser.AUTH_TYPE_REGISTRATION -> "registration"
        AccountUser.AUTH_TYPE_FACEBOOK -> "facebook"
        AccountUser.AUTH_TYPE_VK -> "vk"
        AccountUser.AUTH_TYPE_GOOGLE -> "google"
        AccountUser.AUTH_TYPE_OAUTH -> "oauth"
        AccountUser.AUTH_TYPE_DEEPLINK -> "deeplink"
        else -> "unknown"
    }
}
