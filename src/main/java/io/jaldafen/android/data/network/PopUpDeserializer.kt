/*
 * Turns a pop-up JSON object into a PopUpMessage. It walks "blocks" as a list of rows, reads
 * optional expiration_time and params.backgroundColor, and keeps the whole raw JSON as the body.
 * It returns null when the input is null or has no "blocks" key. For example,
 * {"id":"a","blocks":[[[{"type":"text"}]]]} gives one Row with one block of type "text", an empty
 * background image, expiration 0 and an empty color.
 */
package io.jaldafen.android.data.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import io.jaldafen.android.data.network.wss_responses.BlockPopUpNet
import io.jaldafen.android.data.network.wss_responses.PopUpMessage
import io.jaldafen.android.data.network.wss_responses.Row
import java.lang.reflect.Type

class PopUpDeserializer :
    JsonDeserializer<PopUpMessage> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PopUpMessage? {
        val jsonObject = json?.asJsonObject
        var popUpMessage: PopUpMessage? = null
        // The "blocks" key decides the outcome: without it the result stays null.
        if (jsonObject != null && jsonObject.has("blocks")) {
            val blocks = jsonObject["blocks"].asJsonArray
            if (blocks != null) {
                val rows = mutableListOf<Row>()
                blocks.forEach { rowValue ->
                    val row = rowValue.asJsonArray
                    if (row != null) {
                        // Only the first element of each row is read, and it must itself be an
                        // array of block objects. An empty row throws here.
                        val blockValue = row[0]
                        val primitiveBlocks = blockValue.asJsonArray
                        val blocksList = mutableListOf<BlockPopUpNet>()
                        // A missing "type" or "params.backgroundImage" becomes an empty string,
                        // not an error.
                        primitiveBlocks?.forEach { value ->
                            blocksList.add(
                                BlockPopUpNet(
                                    type = if (value.asJsonObject.has("type")) value.asJsonObject["type"].asString else "",
                                    backgroundImageLink = if (value.asJsonObject.has("params")) {
                                        val param = value.asJsonObject["params"].asJsonObject
                                        if (param != null && param.has("backgroundImage")) {
                                            param["backgroundImage"].asString
                                        } else {
                                            ""
                                        }
                                    } else {
                                        ""
                                    }
                                )
                            )
                        }
                        rows.add(
                            Row(
                                blocksList
                            )
                        )
                    }
                }
                // A missing or JSON-null expiration_time both become 0L. A number or numeric
                // string is read as a Long.
                val expirationTimeValue = if (jsonObject.has("expiration_time")) {
                    if (!jsonObject["expiration_time"].isJsonNull) {
                        jsonObject["expiration_time"].asLong
                    } else {
                        0L
                    }
                } else {
                    0L
                }
                // If "params" is present it must be an object. A missing backgroundColor becomes
                // "".
                val colorValue = if (jsonObject.has("params")) {
                    val param = jsonObject["params"].asJsonObject
                    if (param.has("backgroundColor")) {
                        param["backgroundColor"].asString
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                // "id" must be present; without it, jsonObject["id"] is null and the call fails.
                // The body holds the entire input JSON, not only the blocks.
                popUpMessage = PopUpMessage(
                    id = jsonObject["id"].asString,
                    body = json.toString(),
                    blocks = rows,
                    expirationDate = expirationTimeValue,
                    backgroundColor = colorValue
                )
            }
        }
        return popUpMessage
    }

}
