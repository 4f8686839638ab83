package io.zaldara.cqandroid_lib.wss.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One websocket frame: the channel it came on, its data, and the tag and time echoed back on
 * reconnect.
 */
public class WssResponse {
    private String channel = "";
    private JsonElement data;
    private String tag = "";
    private String time = "";

    public static WssResponse fromJson(JsonElement element) {
        WssResponse response = new WssResponse();
        if (element != null && element.isJsonObject()) {
            JsonObject json = element.getAsJsonObject();
            response.channel = readString(json, "channel");
            response.data = json.get("data");
            response.tag = readString(json, "tag");
            response.time = readString(json, "time");
        }
        return response;
    }

    private static String readString(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * The channel's name without its app id and params, e.g. "conversation_reply".
     */
    public String getChannelName() {
        int dot = channel.indexOf('.');
        return dot < 0 ? channel : channel.substring(0, dot);
    }

    public JsonElement getData() {
        return data;
    }

    public String getTag() {
        return tag;
    }

    public String getTime() {
        return time;
    }
}
