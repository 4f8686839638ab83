/*
 * Builds a local welcome message from the app settings JSON, one per settings item, with the fixed
 * id and type "welcome".
 */
package io.jaldafen.android.domain.use_cases.conversations.messages

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.zaldara.cqandroid_lib.network.responses.messages.MessageData
import io.jaldafen.android.domain.entities.Optional
import io.jaldafen.android.domain.entities.SettingsEntity
import io.reactivex.Observable
import org.json.JSONObject

/**
 * The greeting a new conversation opens with: the settings' "welcome_message" as a message from
 * the app, or an empty Optional when the settings have none.
 */
fun createWelcomeMessage(settings: Observable<SettingsEntity>): Observable<Optional<MessageData>> {
    return settings.map { entity ->
        val json = JsonParser.parseString(entity.sourceData) as? JsonObject
        // An object or array value counts as absent; a number value becomes its string form.
        val text = json?.get("welcome_message")?.takeIf { it.isJsonPrimitive }?.asString
        if (text.isNullOrEmpty()) {
            Optional<MessageData>(null)
        } else {
            // created is in Unix seconds: for example, 1234567 ms becomes "1234".
            val created = (System.currentTimeMillis() / 1000).toString()
            val message = MessageData().also {
                it.id = "welcome"
                it.type = "welcome"
                it.body = text
                it.created = created
                // The fields are mirrored into sourceJsonData, just as websocket messages keep
                // their JSON for the web view.
                it.sourceJsonData = JSONObject()
                    .put("id", it.id).put("type", it.type).put("body", text).put("created", created)
            }
            Optional(message)
        }
    }
}
