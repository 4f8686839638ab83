/*
 * Builds a JSON Web Token from the given JSON object, signed with HS256 using a key made by
 * joining two string resources.
 */
package ru.talsalor.other.util

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import org.json.JSONObject
import ru.talsalor.TalsalorApp
import ru.talsalor.R

object JwtsUtils {

    fun generatePayload(payloadJSON: JSONObject): String {
        // toByteArray encodes the joined text as UTF-8 for the HMAC key.
        val key = TalsalorApp.getInstance().applicationContext.getString(R.string.pipets) + TalsalorApp.getInstance().applicationContext.getString(R.string.pizdets)

        val jwt = Jwts.builder()
            .setPayload(payloadJSON.toString())
            .signWith(SignatureAlgorithm.HS256, key.toByteArray())
            .compact()

        return jwt
    }
}
