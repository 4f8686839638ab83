package io.zaldara.cqandroid_lib.wss.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One websocket frame: the tag and time echoed back on reconnect.
 */
public class WssResponse {
    private String tag = "";
    private String time = "";

    public static WssResponse fromJson(JsonElement element) {
        WssResponse response = new WssResponse();
        if (element != null && element.isJsonObject()) {
            JsonObject json = element.getAsJsonObject();
            response.tag = readString(json, "tag");
            response.time = readString(json, "time");
        }
        return response;
    }

    private static String readString(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public String getTag() {
        return tag;
    }

    public String getTime() {
        return time;
    }
}
