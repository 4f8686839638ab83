/*
 * Gson deserializer for error bodies: it reads the nested "meta" object as the ErrorResponse.
 */
package io.jaldafen.android.data.network

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class ErrorDeserializer : JsonDeserializer<ErrorResponse> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ErrorResponse {
        try {
            // If the body is not a JSON object, asJsonObject throws IllegalStateException, which
            // is handled below.
            val element = json.asJsonObject.get("meta")
            // A separate Gson is used, so this deserializer is not applied again to "meta".
            return Gson().fromJson(
                element,
                ErrorResponse::class.java
            )
        } catch (e: IllegalStateException) {
            // Both catch branches return the same result: an ErrorResponse with the exception text
            // and status 400.
            return ErrorResponse().apply {
                error = e.toString()
                status = 400
            }
        } catch (e: Exception) {
            return ErrorResponse().apply {
                error = e.toString()
                status = 400
            }
        }
    }
}
